/*
 * Stand-in for the app's HTTP back end (the classifieds API, the services API, the homes and rent
 * GraphQL endpoints, my-account and the geocoder), which can't be had. StubBackend.start() runs it
 * in this JVM on 127.0.0.1 on a free port and sets the system property "classifieds.backend" to its
 * base URL, which the app's API classes use in place of every base URL. It answers from the data
 * in stubs/server/data.json, loaded once and changed in memory: search with the request's filters,
 * sort and paging, details, categories and options, sign-in and the member's data, listings placed,
 * edited, renewed and deleted, favourites, saved searches and alerts, messages, reviews, coupons.
 * Payments answer unpaid unless a test calls setPaymentsApproved(true).
 *
 * Requests are routed by the action name in the path (the last path segment that names an action,
 * e.g. /classifieds/cars/search/search, /x/y/getListingDetail/123), whatever prefix the client
 * puts before it; the vertical comes from a path segment (general, cars, homes, rentals, jobs,
 * services, communities) or a "vertical" parameter. Any path ending in "graphql" is GraphQL.
 */
package com.dranovan.classifieds.stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class StubBackend {

    public static final String PROPERTY = "classifieds.backend";

    private static HttpServer server;
    private static String baseUrl;
    private static Store store;
    private static volatile boolean paymentsApproved;
    /** Uploaded photos by the path they are served at. */
    private static final Map<String, byte[]> photos = new java.util.concurrent.ConcurrentHashMap<>();

    private StubBackend() {
    }

    /** Starts the server once (later calls return the same URL) and sets the base-URL property. */
    public static synchronized String start() {
        if (baseUrl != null) {
            return baseUrl;
        }
        try {
            store = Store.load(dataFile());
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StubBackend::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("stub backend could not start", e);
        }
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PROPERTY, baseUrl);
        return baseUrl;
    }

    /** Lets a test's own call approve payments; all payments answer unpaid otherwise. */
    public static void setPaymentsApproved(boolean approved) {
        paymentsApproved = approved;
    }

    private static Path dataFile() {
        String configured = System.getProperty(PROPERTY + ".data");
        if (configured != null) {
            return Paths.get(configured);
        }
        Path here = Paths.get("stubs/server/data.json");
        if (Files.exists(here)) {
            return here;
        }
        throw new IllegalStateException("stubs/server/data.json not found from " + Paths.get("").toAbsolutePath());
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    /** One request with its parameters gathered from the query, form, multipart or JSON body. */
    static final class Request {
        String method;
        String path;
        List<String> segments = new ArrayList<>();
        Map<String, List<String>> params = new LinkedHashMap<>();
        JsonElement json;
        Map<String, List<String>> headers = new LinkedHashMap<>();
        String vertical;
        String action;
        List<String> pathArgs = new ArrayList<>();

        String param(String... names) {
            for (String n : names) {
                List<String> v = params.get(n);
                if (v != null && !v.isEmpty()) {
                    return v.get(0);
                }
            }
            if (json != null && json.isJsonObject()) {
                for (String n : names) {
                    String s = Store.str(json.getAsJsonObject(), n);
                    if (s != null) {
                        return s;
                    }
                }
            }
            return null;
        }

        String pathArg() {
            return pathArgs.isEmpty() ? null : pathArgs.get(0);
        }

        String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** A parameter that carries JSON text (form fields such as data=, body=, variables=). */
        JsonElement jsonParam(String... names) {
            String s = param(names);
            if (s == null) {
                if (json != null && json.isJsonObject()) {
                    for (String n : names) {
                        JsonElement e = json.getAsJsonObject().get(n);
                        if (e != null && !e.isJsonPrimitive()) {
                            return e;
                        }
                    }
                }
                return null;
            }
            try {
                return JsonParser.parseString(s);
            } catch (RuntimeException e) {
                return new JsonPrimitive(s);
            }
        }
    }

    /** An answer: status and JSON body. */
    static final class Answer {
        final int status;
        final JsonElement body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] photo = photos.get(exchange.getRequestURI().getRawPath());
        if (photo != null) {
            exchange.sendResponseHeaders(200, photo.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(photo);
            }
            return;
        }
        Answer answer;
        try {
            Request request = read(exchange);
            delayFavorites(request);
            synchronized (store) {
                answer = envelope(request, dispatch(request));
            }
        } catch (Failure f) {
            answer = error(f.status, f.getMessage());
            if (f.getMessage().startsWith("No such endpoint")) {
                // a path no client of the app should send: shown so that the caller can be found
                System.err.println("stub backend: " + f.getMessage());
            }
        } catch (RuntimeException e) {
            answer = error(500, e.toString());
            e.printStackTrace();
        }
        byte[] bytes = new GsonBuilder().serializeNulls().create().toJson(answer.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        for (Map.Entry<String, String> h : answer.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Answer error(int status, String message) {
        JsonObject body = new JsonObject();
        JsonArray errors = new JsonArray();
        JsonObject e = new JsonObject();
        e.addProperty("status", status);
        e.addProperty("message", message);
        e.addProperty("detail", message);
        errors.add(e);
        body.add("errors", errors);
        return new Answer(status, body);
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getRawPath();
        for (String s : r.path.split("/")) {
            if (!s.isEmpty()) {
                r.segments.add(decode(s));
            }
        }
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey(), h.getValue());
        }
        parseForm(exchange.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase(Locale.US);
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text, r.params);
        } else if (type.startsWith("multipart/")) {
            parseMultipart(body, type, r);
        } else if (!text.trim().isEmpty()) {
            try {
                r.json = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                parseForm(text, r.params);
            }
        }
        route(r);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** Keeps an uploaded photo (its bytes as ISO-8859-1 text) and gives the address under which this server serves it. */
    static String keepPhoto(String listingId, Request r) {
        String path = "/photos/" + listingId + "/" + r.params.get("_files").get(0);
        photos.put(path, r.params.get("_fileBytes").get(0).getBytes(StandardCharsets.ISO_8859_1));
        return baseUrl + path;
    }

    /** Text parts become parameters; file parts are named by their part name, their bytes kept in _fileBytes. */
    private static void parseMultipart(byte[] body, String type, Request r) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) {
                continue;
            }
            String name = m.group(1);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                // the part's own name when it names the file (photo_<id>.jpg), else the file's name
                r.params.computeIfAbsent("_files", x -> new ArrayList<>())
                        .add(name.contains(".") || file.group(1).isEmpty() ? name : file.group(1));
                r.params.computeIfAbsent("_fileBytes", x -> new ArrayList<>()).add(value);
            } else {
                String text = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                r.params.computeIfAbsent(name, x -> new ArrayList<>()).add(text);
            }
        }
    }

    private static final Set<String> ACTIONS = new HashSet<>(Arrays.asList(
            // catalogue
            "getCategories", "categories", "getBaseCarOptions", "getBaseOptions", "getOptions",
            "getFilteredStates", "getMakes", "getModelsForMake", "getTrimsForMakeModel", "getTrimDetail",
            // search and details
            "search", "listingsForSearch", "getListings", "getFeaturedListings", "getAd",
            "getListingDetail", "getListing", "getVdpViewsByAd", "getListingRecordStats",
            // placing and managing
            "editListingJSON", "editListing", "editListingWithExtra", "postListing", "createListing",
            "deleteListing", "renewAd", "renewListing", "createStub", "createListingStub", "markAsSold",
            "storeListingImage", "deleteListingImage",
            // favourites
            "getFavoritesForUser", "getFavoriteListingsForUser", "getListingFavoriteMap", "addFavorite",
            "removeFavorite", "removeFavoriteJob",
            // saved searches and alerts
            "getSavedSearch", "getSavedSearchesForUser", "getSavedSearches", "addSavedSearch",
            "removeSavedSearch", "updateSavedSearch", "getAlertsForSavedSearch", "setAlert", "removeAlert",
            "batchUpdateViewedAlerts", "updateViewedAlerts", "updatePushToken", "unThrottlePushNotifications",
            // contact and moderation
            "reportAbuse", "flagListing", "sendEmailToAdOwner", "emailSellerOfListing", "emailSeller",
            "getMessages", "sendMessage", "trackLead",
            // members
            "login", "register", "update", "updatePassword", "resendActivation", "forgotPassword",
            "checkAccessTokenUsingRefreshToken", "refresh", "getAnonymousAuthToken", "getAuthToken",
            "getMember", "getDealers", "getDealer",
            // places
            "locationDataForZip", "getCities", "getLocations", "getLocationsByZip",
            // reviews, coupons, payment
            "getReviews", "createReview", "getCoupons", "validatePromoCode", "applyCoupon",
            "purchaseFeaturedDates", "charge", "checkout",
            // ads
            "isAdamaticActive", "getAdamaticStatus"));

    /** Path words that name an action under another word: {previous segment, word, action}. */
    private static final String[][] ALIASES = {
            {null, "removeJobFavorite", "removeFavoriteJob"},
            {null, "getLocationDataForZip", "locationDataForZip"},
            {"auth", "anonymous", "getAnonymousAuthToken"},
            {"auth", "token", "getAuthToken"},
            {"stats", "record", "getListingRecordStats"},
            {null, "model", "callModel"},
            {null, "sendEmailToBuilder", "emailSeller"},
            {null, "submitApplication", "submitApplication"},
            {null, "refreshToken", "checkAccessTokenUsingRefreshToken"},
    };

    private static String action(List<String> segments, int i) {
        String word = segments.get(i);
        if (ACTIONS.contains(word)) {
            return word;
        }
        for (String[] alias : ALIASES) {
            if (alias[1].equals(word) && (alias[0] == null || i > 0 && alias[0].equals(segments.get(i - 1)))) {
                return alias[2];
            }
        }
        return null;
    }

    /**
     * Paths of the APIs that have no action word: the services API (/listings, /reviews, /coupons,
     * /categories, /locations, /leads), my-account (/listings/{id}/sold, /favorites/...,
     * /member/..., /members/{id}, /messages/...), CAPI (/locations/zip/{zip}), the geocoder
     * (/geocode/...), /rates/interest, and the stand-ins for the pin-sharing (/v1/...),
     * install-attribution (/track/json) and retargeting (/pixel) services. Returns false when the path is none of them.
     */
    private static boolean routeRootPath(Request r) {
        List<String> s = r.segments;
        if (s.isEmpty()) {
            r.segments.add("");
            return false;
        }
        boolean get = r.method.equals("GET");
        switch (s.get(0)) {
            case "listings":
                if (s.size() == 3 && s.get(2).equals("sold")) {
                    r.action = "markAsSold";
                    r.pathArgs.add(s.get(1));
                    return true;
                }
                r.vertical = "services";
                r.action = s.size() == 1 ? "getListings" : "getListing";
                r.pathArgs.addAll(s.subList(1, s.size()));
                // the services API counts its pages from 1 (ListingTypeMeta.getFirstListingPageNumber); 0 is the first too
                r.params.computeIfPresent("page", (k, v) -> new ArrayList<>(List.of(Integer.toString(Math.max(0, Integer.parseInt(v.get(0)) - 1)))));
                return true;
            case "reviews":
                r.vertical = "services";
                r.action = get ? "getReviews" : "createReview";
                return true;
            case "coupons":
                r.vertical = "services";
                r.action = "getCoupons";
                return true;
            case "categories":
                r.vertical = "services";
                r.action = "getCategories";
                return true;
            case "locations":
                if (s.size() == 1) {
                    r.vertical = "services";
                    r.action = "searchLocations";
                    return true;
                }
                r.action = "getCities";
                r.pathArgs.add(s.get(s.size() - 1));
                return true;
            case "leads":
                r.vertical = "services";
                r.action = s.size() > 1 && s.get(1).equals("email") ? "emailSeller" : "trackLead";
                return true;
            case "favorites":
                if (s.size() > 1 && s.get(1).equals("settings")) {
                    r.action = get ? "getFavoriteSettings" : "setFavoriteSettings";
                    return true;
                }
                r.vertical = "communities";
                r.action = "getFavoritesForUser";
                return true;
            case "messages":
                r.action = s.size() > 1 && s.get(1).equals("token") ? "messagesToken"
                        : s.size() > 3 && s.get(1).equals("conversations") && s.get(3).equals("delete") ? "deleteConversation"
                        : s.size() > 1 && s.get(1).equals("conversations") ? "conversations"
                        : s.size() > 3 && s.get(1).equals("users") ? (s.get(3).equals("block") ? "blockMember" : "reportMember")
                        : s.size() > 2 && s.get(1).equals("users") ? "messagesUser"
                        : get ? "getMessages" : "sendMessage";
                r.pathArgs.addAll(s.subList(Math.min(2, s.size()), s.size()));
                return true;
            case "member": case "members":
                // the account API: a member by id (public), the signed-in member and their data
                if (s.get(0).equals("members") && s.size() > 1 && get) {
                    r.action = "publicMember";
                    r.pathArgs.add(s.get(1));
                } else if (s.size() > 1 && s.get(0).equals("member")) {
                    r.action = "memberData";
                    r.pathArgs.add(s.get(1));
                } else {
                    r.action = get ? "getMember" : "update";
                }
                return true;
            case "v1": // the pin-sharing service's API: a plain stand-in
                r.action = s.contains("oauth") ? "pinToken" : s.contains("boards") ? "pinBoards" : "pinCreate";
                return true;
            case "track": // the install-attribution service: a plain stand-in that keeps the events
            case "pixel": // the retargeting service's pixel (listing views): kept the same way
                r.action = "trackLead";
                return true;
            case "rates":
                r.action = "interestRates";
                return true;
            case "rentals": // the item-rental scheduler: an owner's reservations; reserving an item
                r.action = s.size() > 1 && !s.get(1).equals("reservations") ? "rental:" + s.get(1) : "rentalReservations";
                return true;
            case "geocode":
                r.action = s.size() > 1 && s.get(1).equals("reverse") ? "reverseGeocode" : "geocode";
                return true;
            default:
                return false;
        }
    }

    private static void route(Request r) {
        for (String s : r.segments) {
            String v = Store.vertical(s);
            if (v != null) {
                r.vertical = v;
                break;
            }
        }
        String v = Store.vertical(r.param("vertical"));
        if (v != null) {
            r.vertical = v;
        }
        if (r.vertical == null) {
            r.vertical = "general";
        }
        if (isGraphQl(r.param("query")) || r.params.containsKey("operations")) {
            r.action = "graphql";
            return;
        }
        if (routeRootPath(r)) {
            return;
        }
        if (r.segments.get(r.segments.size() - 1).equals("preferences")) {
            r.action = r.method.equals("GET") ? "getPreferences" : "setPreferences";
            return;
        }
        for (int i = r.segments.size() - 1; i >= 0; i--) {
            if (r.segments.get(i).toLowerCase(Locale.US).endsWith("graphql")) {
                r.action = "graphql";
                return;
            }
            String action = action(r.segments, i);
            if (action != null) {
                r.action = action;
                r.pathArgs.addAll(r.segments.subList(i + 1, r.segments.size()));
                return;
            }
        }
    }

    /** A GraphQL document, as against a keyword or a JSON search object sent as "query". */
    static boolean isGraphQl(String query) {
        if (query == null) {
            return false;
        }
        String q = query.trim();
        // a bare selection set starts with a field name: "{ existingHomes ...", never "{}" or "{\"key\""
        return q.contains("{") && (q.startsWith("query") || q.startsWith("mutation") || q.matches("(?s)\\{\\s*[A-Za-z_].*"));
    }

    /** The signed-in member the request speaks for, from its headers, token or parameters. */
    private static JsonObject member(Request r) {
        String auth = r.header("Authorization");
        if (auth != null) {
            JsonObject m = Members.fromToken(store, auth.replaceFirst("^Bearer\\s+", "").trim());
            if (m != null) {
                return m;
            }
        }
        // mylistings: the rent API's client sends its access token as the access_token_cookie cookie
        for (Map.Entry<String, List<String>> h : r.headers.entrySet()) {
            for (String cookies : h.getKey().equalsIgnoreCase("cookie") ? h.getValue() : new ArrayList<String>()) {
                for (String cookie : cookies.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    JsonObject m = pair.length == 2 && pair[0].equals("access_token_cookie") ? Members.fromToken(store, pair[1]) : null;
                    if (m != null) {
                        return m;
                    }
                }
            }
        }
        for (String key : new String[]{r.header("ksl-member-id"), r.header("x-member-id"),
                r.param("memberId", "member_id", "memberid"), r.header("ksl-member-persistent"),
                r.param("persistent")}) {
            JsonObject m = store.member(key);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    private static JsonObject requireMember(Request r) {
        JsonObject m = member(r);
        if (m == null) {
            throw new Failure(401, "Not signed in");
        }
        return m;
    }

    static Answer ok(JsonElement body) {
        return new Answer(200, body);
    }

    private static Answer dispatch(Request r) {
        if (r.action == null) {
            throw new Failure(404, "No such endpoint: " + r.method + " " + r.path);
        }
        switch (r.action) {
            case "graphql": return graphql(r);
            case "getCategories": case "categories": return ok(Catalog.categories(store, r.vertical));
            case "getBaseCarOptions": case "getBaseOptions": case "getOptions":
                return ok(Catalog.options(store, r.vertical));
            case "getFilteredStates": return ok(Catalog.states(store, r.vertical));
            case "getMakes": return ok(Catalog.makes(store));
            case "getModelsForMake": return ok(Catalog.models(store, r.param("make")));
            case "getTrimsForMakeModel": return ok(Catalog.trims(store, r.param("make"), r.param("model")));
            case "getTrimDetail": return ok(Catalog.vin(store, r.param("vin")));
            case "search": case "listingsForSearch": case "getListings": return ok(Listings.search(store, r, member(r), false));
            case "getFeaturedListings": return ok(Listings.search(store, r, member(r), true));
            case "getAd": case "getListingDetail": case "getListing": return ok(Listings.detail(store, r, member(r)));
            case "getVdpViewsByAd": case "getListingRecordStats": return ok(Listings.views(store, r));
            case "editListingJSON": case "editListing": case "editListingWithExtra": case "postListing":
            case "createListing":
                return ok(Listings.save(store, r, requireMember(r)));
            case "createStub": case "createListingStub": return ok(Listings.stub(store, r, requireMember(r)));
            case "deleteListing": return ok(Listings.setStatus(store, r, requireMember(r), "Deleted"));
            case "markAsSold":
                return ok(Listings.setStatus(store, r, requireMember(r), "false".equals(r.param("sold")) ? "Active" : "Sold"));
            case "renewAd": case "renewListing": return ok(Listings.renew(store, r, requireMember(r)));
            case "storeListingImage": return ok(Listings.addPhoto(store, r, requireMember(r)));
            case "deleteListingImage": return ok(Listings.removePhoto(store, r, requireMember(r)));
            case "getFavoritesForUser": case "getFavoriteListingsForUser":
                return ok("communities".equals(r.vertical) ? Members.communityFavorites(store, r, requireMember(r))
                        : Members.favorites(store, r, requireMember(r)));
            case "getListingFavoriteMap": return ok(Members.favoriteMap(store, r));
            case "addFavorite": return ok(Members.favorite(store, r, requireMember(r), true));
            case "removeFavorite": case "removeFavoriteJob": return ok(Members.favorite(store, r, requireMember(r), false));
            case "getSavedSearch": case "getSavedSearchesForUser": case "getSavedSearches":
            case "addSavedSearch": case "removeSavedSearch": case "updateSavedSearch":
            case "getAlertsForSavedSearch": case "setAlert": case "removeAlert": case "batchUpdateViewedAlerts":
            case "updateViewedAlerts": case "unThrottlePushNotifications":
                return ok(Members.savedSearches(store, r, requireMember(r)));
            case "updatePushToken": return ok(Members.pushToken(store, r));
            case "reportAbuse": case "flagListing": return ok(Members.flag(store, r, member(r)));
            case "sendEmailToAdOwner": case "emailSellerOfListing": case "emailSeller":
                return ok(Members.message(store, r, member(r)));
            case "sendMessage":
                return ok(r.segments.get(0).equals("messages") ? Messages.send(store, r, requireMember(r))
                        : Members.message(store, r, member(r)));
            case "getMessages": return ok(Messages.list(store, requireMember(r)));
            case "messagesToken": return ok(Messages.token(requireMember(r)));
            case "messagesUser": return ok(Messages.user(store, r.pathArg()));
            case "getFavoriteSettings": case "setFavoriteSettings": return ok(Messages.favoriteSettings(r, requireMember(r)));
            case "trackLead": return ok(Members.lead(store, r));
            case "login": case "register": case "update": case "updatePassword": case "resendActivation":
            case "forgotPassword": case "checkAccessTokenUsingRefreshToken": case "refresh":
            case "getAnonymousAuthToken": case "getAuthToken": case "getMember":
                return Members.account(store, r, member(r));
            case "getDealers": case "getDealer": return ok(Members.dealers(store, r));
            case "locationDataForZip": case "getCities": case "getLocations": case "getLocationsByZip":
                String zip = r.param("zip", "postalCode", "zipCode");
                zip = zip != null ? zip : r.pathArgs.isEmpty() ? null : r.pathArgs.get(r.pathArgs.size() - 1);
                return ok(r.action.equals("getCities") ? Catalog.citiesAndStates(store, zip) : Catalog.location(store, zip));
            case "getReviews": return ok(Members.reviews(store, r));
            case "rentalReservations": return ok(Rentals.reservations(store, requireMember(r)));
            case "createReview": return ok(Members.addReview(store, r, requireMember(r)));
            case "getCoupons": return ok(Members.coupons(store, r, member(r)));
            case "validatePromoCode": case "applyCoupon": return ok(Members.coupon(store, r));
            case "purchaseFeaturedDates": case "charge": case "checkout": return ok(payment(r));
            case "isAdamaticActive": case "getAdamaticStatus": return ok(Catalog.flag("active", false));
            case "callModel": return ok(Listings.model(store, r));
            case "submitApplication": return ok(Members.apply(store, r, member(r)));
            case "publicMember": return ok(Members.publicProfile(store, r.pathArg(), member(r)));
            case "memberData": return ok(Members.memberData(store, r.pathArg(), requireMember(r)));
            case "conversations": return ok(Messages.conversations(store, requireMember(r)));
            case "deleteConversation": return ok(Messages.deleteConversation(store, r.pathArg(), requireMember(r)));
            case "reportMember": case "blockMember":
                return ok(Messages.moderate(store, r, requireMember(r), r.action.equals("blockMember")));
            case "interestRates": return ok(Catalog.interestRates(store));
            case "pinToken": case "pinBoards": case "pinCreate": return ok(Messages.pins(store, r));
            case "geocode": return ok(Catalog.geocode(store, r.param("q", "query", "address")));
            case "reverseGeocode": return ok(Catalog.reverseGeocode(store, r.param("lat"), r.param("lon")));
            case "searchLocations": return ok(Catalog.searchLocations(store, r.param("query", "q", "search", "term")));
            case "getPreferences": case "setPreferences": return ok(Members.preferences(store, r, requireMember(r)));
            default:
                if (r.action.startsWith("rental:")) return rentalBooking(r); // rentals
                if (MYLISTINGS_ACTIONS.contains(r.action)) return myListings(r); // mylistings
                throw new Failure(404, "No such endpoint: " + r.path);
        }
    }

    /**
     * The classifieds API (paths under /classifieds/) hands its answer over as {"response": ...};
     * the GraphQL, services, CAPI and my-account answers go as they are, and so does the raw
     * answer of the jobs model calls.
     */
    private static Answer envelope(Request r, Answer answer) {
        if (answer.status >= 400 || r.segments.isEmpty() || !r.segments.get(0).equals("classifieds") || "graphql".equals(r.action)
                || "callModel".equals(r.action)) {
            return answer;
        }
        JsonObject wrapped = new JsonObject();
        wrapped.add("response", answer.body);
        Answer out = new Answer(answer.status, wrapped);
        out.headers.putAll(answer.headers);
        return out;
    }

    /** Payment gateways are not rebuilt: a charge is declined unless a test approved payments. */
    static JsonObject payment(Request r) {
        JsonObject o = new JsonObject();
        boolean approved = paymentsApproved;
        o.addProperty("gateway_response_code", approved ? 1 : 0);
        o.addProperty("gateway_response_desc", approved ? "Approved" : "Payment not taken");
        o.addProperty("paid", approved);
        o.addProperty("status", approved ? "paid" : "unpaid");
        o.addProperty("transactionId", approved ? UUID.randomUUID().toString() : null);
        return o;
    }

    static boolean paymentsApproved() {
        return paymentsApproved;
    }

    private static Answer graphql(Request r) {
        String query = r.param("query");
        JsonElement vars = r.jsonParam("variables");
        if (r.params.containsKey("operations")) {
            JsonElement ops = r.jsonParam("operations");
            if (ops != null && ops.isJsonObject()) {
                query = Store.str(ops.getAsJsonObject(), "query");
                vars = ops.getAsJsonObject().get("variables");
            }
        }
        if (query == null) {
            throw new Failure(400, "GraphQL request without a query");
        }
        JsonObject variables = vars != null && vars.isJsonObject() ? vars.getAsJsonObject() : new JsonObject();
        JsonObject member = member(r);
        return ok(GraphQl.execute(query, variables, (field, args) ->
                GraphResolvers.resolve(store, r, member, field, args)));
    }

    // rentals: reserving an owner's item (RentalBookings)
    private static Answer rentalBooking(Request r) {
        return ok(RentalBookings.answer(store, r, r.action.substring("rental:".length())));
    }

    // mylistings: a member's listing's subscription (cancelled from the manage screens' subscription screen) and
    // a services listing's cancellation (the cancel form: the member's reasons are kept with it)
    private static final Set<String> MYLISTINGS_ACTIONS = new HashSet<>(Arrays.asList("cancelSubscription", "cancelServiceListing"));

    static {
        ACTIONS.addAll(MYLISTINGS_ACTIONS);
    }

    private static Answer myListings(Request r) {
        String memberId = Store.str(requireMember(r), "memberId");
        String id = r.param("subscriptionId", "listingId", "id");
        JsonObject listing = null;
        for (String vertical : new String[]{"services", "general", "cars", "homes", "rentals", "jobs"}) {
            if (listing == null) {
                listing = store.listing(vertical, id);
            }
        }
        if (listing == null) {
            throw new Failure(404, "Listing " + id + " not found");
        }
        if (!memberId.equals(Store.str(listing, "memberId"))) {
            throw new Failure(403, "Listing " + id + " belongs to another member");
        }
        if (r.action.equals("cancelSubscription")) {
            listing.addProperty("subscriptionStatus", "canceled");
        } else {
            JsonObject request = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject().deepCopy() : new JsonObject();
            request.addProperty("listingId", id);
            request.addProperty("memberId", memberId);
            request.addProperty("time", Store.now());
            store.array("serviceCancellations").add(request);
            listing.addProperty("status", "Canceled");
        }
        return ok(listing);
    }

    // search: a test's own call makes the member's favourites answer late, after the search page that
    // was asked for with them (an order a slow network gives)
    private static volatile long favoritesDelayMillis;

    public static void setFavoritesDelay(long millis) {
        favoritesDelayMillis = millis;
    }

    private static void delayFavorites(Request request) {
        if (favoritesDelayMillis > 0 && ("getFavoritesForUser".equals(request.action) || "getFavoriteListingsForUser".equals(request.action))) {
            try {
                Thread.sleep(favoritesDelayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
