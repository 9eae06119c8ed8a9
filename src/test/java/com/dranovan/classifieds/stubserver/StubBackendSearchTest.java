/*
 * Exercises the stub back end's search endpoints over real HTTP. It starts the server once for the
 * class, POSTs JSON or form-encoded bodies and checks which listing ids come back. The cars API
 * takes a query/nav shape, and the general API takes an Elasticsearch-style body plus an extra
 * keyword field. The GraphQL endpoint returns only the fields the query selects. Every call shares
 * the base URL and expects status 200.
 */
package com.dranovan.classifieds.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The replacement back end's search rules: filters, sort and paging, over HTTP. */
public class StubBackendSearchTest {

    /**
     * Base URL of the running stub back end; every request path is appended to it.
     */
    private static String base;

    @BeforeClass
    public static void start() {
        base = StubBackend.start();
    }

    /** The classifieds API's answer, which it hands over as {"response": ...}. */
    private static JsonObject classifieds(String path, String type, String body) throws Exception {
        // Unwraps the classifieds API's outer "response" object.
        return post(path, type, body).getAsJsonObject("response");
    }

    /**
     * Sends the body as UTF-8 with the given content type. It fails the test on any status other
     * than 200 and parses the whole reply as one JSON object.
     */
    private static JsonObject post(String path, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // The request body is written and its stream closed before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return JsonParser.parseString(bytes.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Reads each item's "id", taken from the item itself when under is null and otherwise from its
     * nested object of that name, such as "_source".
     */
    private static List<String> ids(JsonArray items, String under) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            ids.add((under == null ? o : o.getAsJsonObject(under)).get("id").getAsString());
        }
        return ids;
    }

    @Test
    public void carsSearchFiltersSortsAndPages() throws Exception {
        String json = "application/json";
        // Only one Toyota is priced at 30,000 or less.
        JsonObject toyotas = classifieds("/classifieds/cars/search/search", json,
                "{\"query\":{\"make\":[\"toyota\"],\"priceTo\":30000},\"nav\":{\"page\":0,\"perPage\":12}}");
        assertEquals(1, toyotas.get("count").getAsInt());
        assertEquals(List.of("3001"), ids(toyotas.getAsJsonArray("items"), null));

        JsonObject page2 = classifieds("/classifieds/cars/search/search", json,
                "{\"sort\":\"price desc\",\"nav\":{\"page\":2,\"perPage\":2}}");
        // count is the total number of matches, not the size of the page returned.
        assertEquals(4, page2.get("count").getAsInt());
        // With four cars sorted by price descending and two per page, page 2 holds the third and
        // fourth, so pages count from one here.
        assertEquals(List.of("3002", "3001"), ids(page2.getAsJsonArray("items"), null));

        JsonObject near = classifieds("/classifieds/cars/search/search", json,
                "{\"zip\":\"84101\",\"miles\":10}");
        assertEquals(List.of("3002"), ids(near.getAsJsonArray("items"), null));
    }

    @Test
    public void generalSearchAppliesStatusTimeAndKeyword() throws Exception {
        // An active-status filter plus a display time within the last 30 days, sorted by price
        // ascending. The general endpoint receives this form-encoded in a "body" field.
        String body = "{\"query\":{\"bool\":{\"filter\":[{\"terms\":{\"status\":[\"Active\"]}},"
                + "{\"range\":{\"displayTime\":{\"gte\":\"now/m-30d\",\"lt\":\"now/m\"}}}]}},"
                + "\"sort\":{\"price\":{\"order\":\"asc\"}},\"size\":20,\"from\":0}";
        JsonObject active = classifieds("/classifieds/general/search/search", "application/x-www-form-urlencoded",
                "body=" + URLEncoder.encode(body, "UTF-8"));
        // The general API nests its hits under results.hits.hits, each with its fields in _source.
        JsonArray hits = active.getAsJsonObject("results").getAsJsonObject("hits").getAsJsonArray("hits");
        // sold (2005) and expired (2006) listings are left out; cheapest first (the free lanterns 2101-2113 after 2003)
        List<String> expected = new ArrayList<>(List.of("2003"));
        for (int i = 2101; i <= 2113; i++) expected.add(String.valueOf(i));
        expected.addAll(List.of("2001", "2002", "2004"));
        assertEquals(expected, ids(hits, "_source"));
        // The total is 1 + 13 + 3 = 17, the same as the ids listed.
        assertEquals(17, active.getAsJsonObject("listings-meta").get("listing_total").getAsInt());

        JsonObject bikes = classifieds("/classifieds/general/search/search", "application/x-www-form-urlencoded",
                "body=" + URLEncoder.encode(body, "UTF-8") + "&addlQueryCriteria="
                        + URLEncoder.encode("{\"keyword\":\"mountain bike\"}", "UTF-8"));
        hits = bikes.getAsJsonObject("results").getAsJsonObject("hits").getAsJsonArray("hits");
        assertEquals(List.of("2002"), ids(hits, "_source"));
    }

    @Test
    public void graphQlSearchReturnsTheSelectedFieldsOfOnePage() throws Exception {
        // The query selects only count and, for each home, its id and price.
        String query = "query ($filter: F!, $sort: String) { existingHomes(filter: $filter, sort: $sort) "
                + "{ count list { id price } } }";
        JsonObject vars = new JsonObject();
        JsonObject filter = new JsonObject();
        // One home per page, page 2, priced 300,000 or more, cheapest first. Of the three matches,
        // that gives the second-cheapest, 4001.
        filter.addProperty("limit", 1);
        filter.addProperty("page", 2);
        filter.addProperty("priceFrom", 300000);
        vars.add("filter", filter);
        vars.addProperty("sort", "PRICE_LOW_TO_HIGH");
        JsonObject request = new JsonObject();
        request.addProperty("query", query);
        request.add("variables", vars);
        JsonObject homes = post("/graphql", "application/json", request.toString())
                .getAsJsonObject("data").getAsJsonObject("existingHomes");
        assertEquals(3, homes.get("count").getAsInt());
        JsonObject only = homes.getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("4001", only.get("id").getAsString());
        // The listed home carries only the two fields the query selected.
        assertTrue(only.keySet().size() == 2 && only.has("price"));
    }
}
