/*
 * Turns a community request into the two strings a GraphQL call needs: the query text and its
 * variables as JSON. Each constructor records an operation code plus whatever inputs it has, then
 * fills variablesJson and queryJson once; the getters only return those stored strings. getQuery
 * picks one fixed query or mutation text by operation, while getVariables builds either a flat
 * slug object for single-community lookups or a filter with paging, sort and seed for searches.
 * The favorite constructors skip getVariables and write an input object directly.
 */
package com.dranovan.classifieds.api.model;

import android.util.Log;

import com.google.gson.JsonObject;
import com.dranovan.classifieds.api.event.CommunityRequestEvents;
import com.dranovan.classifieds.model.FormItemValue;
import com.dranovan.classifieds.model.RefineConverter;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.ListingTypeMeta;

public class CommunityGraphQlParams {

    /**
     * Computed once at construction; later changes to the other fields are not reflected unless a
     * setup method runs again.
     */
    protected String variablesJson;
    protected String queryJson;
    protected String memberId;
    protected RefineOptions refineOptions;
    protected String sort;
    /**
     * Selects both the query text and the shape of the variables; defaults to a listings search.
     */
    protected int operation = OPERATION_LISTINGS;
    protected int limit;
    protected int page;
    protected String seed;
    protected String slug;

    /**
     * Operation codes matched in getQuery and getVariables; a code outside this set gets an empty
     * query string.
     */
    public static final int OPERATION_LISTINGS = 0;
    public static final int OPERATION_LISTINGS_LOCATIONS = 1;
    public static final int OPERATION_LISTING_DETAILS = 2;
    public static final int OPERATION_LISTING_FLOOR_PLANS = 3;
    public static final int OPERATION_LISTING_MOVE_IN_READYS = 4;
    public static final int OPERATION_BUILDERS = 5;
    public static final int OPERATION_ADD_FAVORITE_FLOOR_PLAN = 6;
    public static final int OPERATION_REMOVE_FAVORITE_FLOOR_PLAN = 7;
    public static final int OPERATION_LISTING_FLOOR_PLAN = 8;
    public static final int OPERATION_ADD_FAVORITE = 9;
    public static final int OPERATION_REMOVE_FAVORITE = 10;

    /**
     * Paged community search that returns the total count, the page count and card-level fields
     * for each community, including favorite counts and builder info; it takes filter, sort and
     * seed variables.
     */
    private static String queryListings = "query ($filter: BuilderCommunitiesFilterInputType!, $sort: String, $seed: String) {" +
            "  builderCommunities(filter: $filter, sort: $sort, seed: $seed) {" +
            "    count" +
            "    numberOfPages" +
            "    edges {" +
            "        node {" +
            "            id" +
            "            name" +
            "            slug" +
            "            address" +
            "            city" +
            "            state" +
            "            zip" +
            "            lat" +
            "            lon" +
            "            contactName" +
            "            contactPhone" +
            "            contactText" +
            "            contactEmail" +
            "            primaryImage" +
            "            minPrice" +
            "            maxPrice" +
            "            minSqfeet" +
            "            maxSqfeet" +
            "            minBaths" +
            "            maxBaths" +
            "            minBeds" +
            "            maxBeds" +
            "            displayPrice" +
            "            propertyTypes" +
            "            isFavorite" +
            "            favorites {" +
            "                communityId" +
            "                favoriteCount" +
            "            }" +
            "            builder {" +
            "                name" +
            "                logo" +
            "                memberId" +
            "            }" +
            "        }" +
            "    }" +
            "  }" +
            "}";


    /**
     * The same search, but fetching only slug and coordinates per community; it declares only the
     * filter and sort variables.
     */
    private static String queryListingsLocations = "query ($filter: BuilderCommunitiesFilterInputType!, $sort: String) {" +
            "  builderCommunities(filter: $filter, sort: $sort) {" +
            "    count" +
            "    numberOfPages" +
            "    edges {" +
            "        node {" +
            "            slug" +
            "            lat" +
            "            lon" +
            "        }" +
            "    }" +
            "  }" +
            "}";

    /**
     * Full detail of one community looked up by slug, asking for the description with length 5000
     * and for the ids of its move-in-ready homes.
     */
    private static String queryListingDetails = "query($slug: String!){" +
            "  builderCommunity(slug: $slug) {" +
            "    id" +
            "    name" +
            "    headline" +
            "    description(length: 5000)" +
            "    address" +
            "    city" +
            "    state" +
            "    zip" +
            "    lat" +
            "    lon" +
            "    officeHours" +
            "    contactName" +
            "    contactPhone" +
            "    contactText" +
            "    contactEmail" +
            "    images" +
            "    videoUrl" +
            "    slug" +
            "    url" +
            "    minPrice" +
            "    maxPrice" +
            "    minSqfeet" +
            "    maxSqfeet" +
            "    minBaths" +
            "    maxBaths" +
            "    minBeds" +
            "    maxBeds" +
            "    displayPrice" +
            "    propertyTypes" +
            "    isFavorite" +
            "    favorites {" +
            "        communityId" +
            "        favoriteCount" +
            "    }" +
            "    builder {" +
            "        name" +
            "        logo" +
            "        memberId" +
            "    }" +
            "    moveinready {" +
            "       id" +
            "    }" +
            "  }" +
            "}";

    /**
     * One floor plan by slug, sent with incrementView: true on every fetch, along with member
     * favorites and builder info.
     */
    private static String queryListingFloorPlan = "query($slug: String!){" +
            "  floorPlan(slug: $slug, incrementView: true) {" +
            "    id" +
            "    minPrice" +
            "    maxPrice" +
            "    slug" +
            "    url" +
            "    name" +
            "    description(length: 5000)" +
            "    minBeds" +
            "    maxBeds" +
            "    minBaths" +
            "    maxBaths" +
            "    minSqfeet" +
            "    maxSqfeet" +
            "    minGarage" +
            "    maxGarage" +
            "    images" +
            "    primaryImage" +
            "    communities" +
            "    propertyType" +
            "    minPriceType" +
            "    communityIds" +
            "    tour3DUrl" +
            "    createTime" +
            "    views" +
            "    memberFavorites {" +
            "      memberId" +
            "    }" +
            "    favorites {" +
            "      communityId" +
            "      favoriteCount" +
            "    }" +
            "    builder {" +
            "      name" +
            "      logo" +
            "      memberId" +
            "    }" +
            "  }" +
            "}";


    /**
     * One community by slug with its contact and builder fields, plus the full field set of each
     * of its floor plans.
     */
    private static String queryListingFloorPlans = "query($slug: String!){" +
            "  builderCommunity(slug: $slug) {" +
            "    id" +
            "    name" +
            "    slug" +
            "    city" +
            "    state" +
            "    zip" +
            "    contactName" +
            "    contactPhone" +
            "    contactText" +
            "    contactEmail" +
            "    builder {" +
            "      name" +
            "      logo" +
            "      memberId" +
            "    }" +
            "    floorplans {" +
            "       id" +
            "       minPrice" +
            "       maxPrice" +
            "       slug" +
            "       url" +
            "       name" +
            "       description(length: 5000)" +
            "       minBeds" +
            "       maxBeds" +
            "       minBaths" +
            "       maxBaths" +
            "       minSqfeet" +
            "       maxSqfeet" +
            "       minGarage" +
            "       maxGarage" +
            "       images" +
            "       primaryImage" +
            "       communities" +
            "       propertyType" +
            "       minPriceType" +
            "       communityIds" +
            "       tour3DUrl" +
            "       createTime" +
            "       views" +
            "       memberFavorites {" +
            "           memberId" +
            "       }" +
            "       favorites {" +
            "         communityId" +
            "         favoriteCount" +
            "       }" +
            "    }" +
            "  }" +
            "}";

    /**
     * Only the move-in-ready homes of the community with the given slug.
     */
    private static String queryListingMoveIns = "query($slug: String!){" +
            "  builderCommunity(slug: $slug) {" +
            "   moveinready {" +
            "       id" +
            "       listingId" +
            "       address" +
            "       city" +
            "       state" +
            "       zip" +
            "       url" +
            "       price" +
            "       beds" +
            "       baths" +
            "       squareFeet" +
            "       primaryImage" +
            "       likes" +
            "       views" +
            "       tour3DUrl" +
            "   }" +
            "  }" +
            "}";


    /**
     * Declares no variables and asks for the builders list with id, name, logo and member id.
     */
    private static String queryBuilders = "query {" +
            "builders {" +
            "    list {" +
            "        _id" +
            "        name" +
            "        logo" +
            "        memberId" +
            "    }" +
            "   }" +
            "}";


    /**
     * The four favorite mutations each take one $input object, which the favorite constructors
     * fill under the matching "input" key; each returns the updated id and favorite counts.
     */
    private static String queryAddFloorPlanFavorite = "mutation addFloorPlanFavorite($input: FavoriteFloorPlanInput!){" +
            "  addFloorPlanFavorite(input: $input) {" +
            "   id" +
            "   favorites {" +
            "    communityId" +
            "    favoriteCount" +
            "   }" +
            "  }" +
            "}";

    private static String queryRemoveFloorPlanFavorite = "mutation removeFloorPlanFavorite($input: FavoriteFloorPlanInput!){" +
            "  removeFloorPlanFavorite(input: $input) {" +
            "   id" +
            "   favorites {" +
            "    communityId" +
            "    favoriteCount" +
            "   }" +
            "  }" +
            "}";

    private static String queryAddCommunityFavorite = "mutation addCommunityFavorite($input: FavoriteCommunityInput!){" +
            "  addCommunityFavorite(input: $input) {" +
            "   id" +
            "   favorites {" +
            "    communityId" +
            "    favoriteCount" +
            "   }" +
            "  }" +
            "}";

    private static String queryRemoveCommunityFavorite = "mutation removeCommunityFavorite($input: FavoriteCommunityInput!){" +
            "  removeCommunityFavorite(input: $input) {" +
            "   id" +
            "   favorites {" +
            "    communityId" +
            "    favoriteCount" +
            "   }" +
            "  }" +
            "}";

    /**
     * Copies the search fields from the event before the setup calls, because getVariables reads
     * them; reordering these steps would build the variables from default values.
     */
    public CommunityGraphQlParams(CommunityRequestEvents.ListingsSearch event, int operation) {
        this.operation = operation;
        memberId = event.memberId;
        sort = event.sort;
        refineOptions = event.refineOptions;
        limit = event.perPage;
        page = event.pageNum;
        seed = event.seed;
        setupVariablesJson();
        setupQueryJson();
    }

    /**
     * Sets nothing, so both strings stay null until a subclass fills the fields and calls
     * setupVariablesJson and setupQueryJson itself.
     */
    protected CommunityGraphQlParams() {

    }

    /**
     * For operations with no inputs, such as builders; refineOptions, sort, slug and paging keep
     * their defaults of null and zero when the variables are built.
     */
    public CommunityGraphQlParams(int operation) {
        this.operation = operation;
        setupVariablesJson();
        setupQueryJson();
    }

    /**
     * For the slug-based operations, whose variables are the converted filter with the slug added
     * at top level instead of nested under a filter key.
     */
    public CommunityGraphQlParams(String slug, int operation) {
        this.operation = operation;
        this.slug = slug;
        setupVariablesJson();
        setupQueryJson();
    }


    /**
     * Builds the variables directly instead of through getVariables, giving
     * {"input":{"memberId":…,"floorPlanId":…,"communityId":…}}; with a null listing only memberId
     * is sent.
     */
    public CommunityGraphQlParams(CommunityRequestEvents.AddFavoriteFloorPlan event) {
        this.operation = OPERATION_ADD_FAVORITE_FLOOR_PLAN;
        this.memberId = event.memberId;
        JsonObject params = new JsonObject();
        JsonObject obj = new JsonObject();
        params.add("input", obj);

        obj.addProperty("memberId", memberId);

        if (event.listing != null) {
            obj.addProperty("floorPlanId", event.listing.getId());
            obj.addProperty("communityId", event.listing.getCommunityId());
        }

        variablesJson = params.toString();
        setupQueryJson();
    }

    /**
     * Mirrors the add constructor; only the operation code, and therefore the mutation text,
     * differs.
     */
    public CommunityGraphQlParams(CommunityRequestEvents.RemoveFavoriteFloorPlan event) {
        this.operation = OPERATION_REMOVE_FAVORITE_FLOOR_PLAN;
        this.memberId = event.memberId;
        JsonObject params = new JsonObject();
        JsonObject obj = new JsonObject();
        params.add("input", obj);

        obj.addProperty("memberId", memberId);

        if (event.listing != null) {
            obj.addProperty("floorPlanId", event.listing.getId());
            obj.addProperty("communityId", event.listing.getCommunityId());
        }

        variablesJson = params.toString();
        setupQueryJson();
    }

    public CommunityGraphQlParams(CommunityRequestEvents.AddFavorite event) {
        this.operation = OPERATION_ADD_FAVORITE;
        this.memberId = event.memberId;
        JsonObject params = new JsonObject();
        JsonObject obj = new JsonObject();
        params.add("input", obj);

        obj.addProperty("memberId", memberId);

        // The listing is dereferenced without a null check, so this event must carry one; its id
        // is sent as the community id, and no floor plan id is included.
        obj.addProperty("communityId", event.listing.getId());

        variablesJson = params.toString();
        setupQueryJson();
    }

    public CommunityGraphQlParams(CommunityRequestEvents.RemoveFavorite event) {
        this.operation = OPERATION_REMOVE_FAVORITE;
        this.memberId = event.memberId;
        JsonObject params = new JsonObject();
        JsonObject obj = new JsonObject();
        params.add("input", obj);

        obj.addProperty("memberId", memberId);
        obj.addProperty("communityId", event.listing.getId());

        variablesJson = params.toString();
        setupQueryJson();
    }

    public String getVariablesJson() {
        return variablesJson;
    }

    public String getQueryJson() {
        return queryJson;
    }

    /**
     * Serialises getVariables, so every field it reads must already be set.
     */
    protected void setupVariablesJson() {
        variablesJson = getVariables().toString();
    }

    protected void setupQueryJson() {
        queryJson = getQuery();
    }

    protected JsonObject getVariables() {
        RefineConverter converter = RefineConverter.Companion.create(refineOptions);
        JsonObject filter = converter == null ? new JsonObject() : converter.toJson();

        // Sort is removed from the converted filter because it travels as a separate top-level
        // variable, or is not sent at all for slug lookups.
        filter.remove("sort");

        JsonObject request = new JsonObject();

        // Slug lookups send the filter itself as the variables, with no paging, sort or seed.
        if (operation == OPERATION_LISTING_DETAILS ||
                operation == OPERATION_LISTING_FLOOR_PLANS ||
                operation == OPERATION_LISTING_FLOOR_PLAN ||
                operation == OPERATION_LISTING_MOVE_IN_READYS) {

            filter.addProperty("slug", slug);

            request = filter;
        } else {

            if (refineOptions != null) {
                Log.d("MAPTEST", "search params: " + refineOptions.toJson().toString());
            }
            // In this search branch the filter, with limit and page added, is nested under
            // "filter" and sort sits beside it; for example, limit 20 and page 0 give
            // {"filter":{…,"limit":20,"page":0},"sort":…}.
            addPagingParams(filter, request);

            // Add the sort
            request.addProperty("sort", getSortFilter());

            // A seed is sent only when the validated sort key is "SORTBY", so any other sort
            // leaves the event's seed out.
            if ("SORTBY".equals(getSortFilter())) {
                request.addProperty("seed", seed);
            }

        }

        return request;
    }

    protected void addPagingParams(JsonObject filter, JsonObject request) {

        // A limit of zero or less is left out, while page 0 is kept, since only negative pages are
        // skipped.
        if (limit > 0) {
            filter.addProperty("limit", limit);
        }

        if (page >= 0) {
            filter.addProperty("page", page);
        }

        request.add("filter", filter);
    }


    protected String getQuery() {

        String query = "";
        switch (operation) {
            case OPERATION_LISTINGS:
                query = queryListings;
                break;
            case OPERATION_LISTINGS_LOCATIONS:
                query = queryListingsLocations;
                break;
            case OPERATION_LISTING_DETAILS:
                query = queryListingDetails;
                break;
            case OPERATION_LISTING_FLOOR_PLANS:
                query = queryListingFloorPlans;
                break;
            case OPERATION_LISTING_FLOOR_PLAN:
                query = queryListingFloorPlan;
                break;
            case OPERATION_LISTING_MOVE_IN_READYS:
                query = queryListingMoveIns;
                break;
            case OPERATION_BUILDERS:
                query = queryBuilders;
                break;
            case OPERATION_ADD_FAVORITE_FLOOR_PLAN:
                query = queryAddFloorPlanFavorite;
                break;
            case OPERATION_REMOVE_FAVORITE_FLOOR_PLAN:
                query = queryRemoveFloorPlanFavorite;
                break;
            case OPERATION_ADD_FAVORITE:
                query = queryAddCommunityFavorite;
                break;
            case OPERATION_REMOVE_FAVORITE:
                query = queryRemoveCommunityFavorite;
                break;
            default:
                query = "";
                break;

        }

        return query;
    }

    private String getSortFilter() {

        // Delegates to ListingTypeMeta with the Communities vertical; the result is what gets sent
        // as the sort variable.
        return ListingTypeMeta.validateSortKeyOrDefault(Vertical.Communities, sort);
    }


    /**
     * Returns the single value stored for key in the refine options, or an empty string when there
     * are no options or no value for that key.
     */
    private String getSingleValueForKey(String key) {

        if (refineOptions != null) {
            FormItemValue val = refineOptions.getValueWithKey(key);

            if (val != null) {
                return val.getSingleValue();
            }
        }

        return "";
    }
}
