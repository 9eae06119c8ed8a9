/*
 * Holds one home-builder community as a Realm-stored object behind the shared Listing interface,
 * and converts JSON into it and reads stored copies back. JSON enters through
 * convertFromJsonResponse, which walks an "edges" array and hands each "node" object to
 * convertFromJson; convertFromFavoriteJson wraps the same parser for a favorite record and then
 * derives a display price. Many Listing members return fixed values or discard their argument,
 * because this listing carries no billing, featured dates, posted or expire dates, or category
 * names. The queryListings overloads read stored listings by phase, using the ordinal kept in the
 * phase field.
 */
package com.dranovan.classifieds.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.helper.DateHelper;
import com.dranovan.classifieds.helper.FormatHelper;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.helper.ListingHelper;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Realm fields below are the persisted state; members that return null, false or a constant do
 * so without touching any field.
 */
public class CommunityListing extends RealmObject implements Listing {

    /**
     * Realm requires a non-null value here; convertFromJson supplies a default when "id" is
     * absent, and populateWithDraftId can later replace it with the draft id.
     */
    @Required
    @PrimaryKey
    private String id;

    private String memberId;
    private String name;
    private String slug;

    private String headline;

    private String address1;
    private String city;
    private String state;
    private String zip;

    /**
     * Stores the ordinal of Phase instead of the enum, so getPhase and the "phase" filter in
     * queryListings both depend on the declaration order of Phase constants.
     */
    private int phase;
    private boolean sold;
    private boolean favorite;

    private String contactName;
    private String phone;
    private String cellPhone;
    private String email;

    /**
     * Filled by ListingHelper.setPhotosFromJson during convertFromJson, and passed by toJson to
     * convertToJsonForPost.
     */
    private RealmList<Photo> photos;
    private String defaultImageUrl;
    private String videoUrl;

    private int numViews;
    private int numFavorites;

    private Date createdDate;

    private String agentAgency;
    private String logoUrl;
    private double lat;
    private double lon;

    /**
     * The ranges stay as the raw strings read from JSON; generateDisplayPrice formats only the two
     * price bounds.
     */
    private String minPrice;
    private String maxPrice;

    private String minSqft;
    private String maxSqft;

    private String minBeds;
    private String maxBeds;

    private String minBaths;
    private String maxBaths;
    private String description;

    private String modelHours;
    private RealmList<BaseOption> propertyTypes;

    /**
     * Backing field for setPrice and both getPrice overloads; no other price field exists.
     */
    private String displayPrice;
    /**
     * Set to true for listings built by convertFromFavoriteJson.
     */
    private boolean needsExtraPopulate;

    private String url;
    private boolean hasMoveInReady;
    private String extraName;

    @Override
    public String getId() {
        return id;
    }

    /**
     * Detail lookups are keyed by slug rather than id, the same value getListingUrl appends to its
     * path.
     */
    @Override
    public String getIdForDetailCall() {
        return getSlug();
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getMemberId() {
        return memberId;
    }

    @Override
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    @Override
    public String getZip() {
        return zip;
    }

    @Override
    public void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String getContactName() {
        return contactName;
    }

    @Override
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String getCellPhone() {
        return cellPhone;
    }

    /**
     * textingAvailable tests this value, so a text number depends only on the cell phone field.
     */
    @Override
    public String getActiveCellPhone() {
        return getCellPhone();
    }

    @Override
    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDefaultImageUrl() {
        return defaultImageUrl;
    }

    @Override
    public void setDefaultImageUrl(String defaultImageUrl) {
        this.defaultImageUrl = defaultImageUrl;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    /**
     * Video is not kept through this pair; the value parsed from "videoUrl" lives in videoUrl
     * instead.
     */
    @Override
    public String getVideo() { return null; }

    @Override
    public void setVideo(String video) { }

    @Override
    public RealmList<Photo> getPhotos() {
        return photos;
    }

    @Override
    public void setPhotos(RealmList<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    @Override
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getAgentAgency() {
        return agentAgency;
    }

    public void setAgentAgency(String agentAgency) {
        this.agentAgency = agentAgency;
    }

    /**
     * The posted, expire and member-since dates are not stored: getters return null and setters
     * drop the value, leaving createdDate as the only date.
     */
    @Override
    public Date getPostedDate() {
        return null;
    }

    @Override
    public void setPostedDate(Date postedDate) { }

    @Override
    public Date getExpireDate() {
        return null;
    }

    @Override
    public void setExpireDate(Date expireDate) { }

    @Override
    public Date getMemberSinceDate() {
        return null;
    }

    @Override
    public void setMemberSinceDate(Date memberSinceDate) { }

    /**
     * convertFromJson fills phone from "contactText" when "contactPhone" is missing or empty, so
     * one text number can back both calling and texting.
     */
    @Override
    public boolean callingAvailable() {
        return getPhone() != null && getPhone().length() > 0;
    }

    @Override
    public boolean emailingAvailable() {
        return getEmail() != null && getEmail().length() > 0;
    }

    @Override
    public boolean websiteAvailable() {
        String url = getUrl();
        return url != null && !url.isEmpty();
    }

    @Override
    public boolean hasAnyContactInfo() {
        // The website is left out, so a listing with only a url reports no contact info.
        return callingAvailable() || emailingAvailable() || textingAvailable();
    }

    @Override
    public boolean facebookAvailable() {
        return false;
    }

    @Override
    public boolean usingBandwidthPhone() {
        return false;
    }

    @Override
    public String getSellerTypeName() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getMinSqft() {
        return minSqft;
    }

    public void setMinSqft(String minSqft) {
        this.minSqft = minSqft;
    }

    public String getMaxSqft() {
        return maxSqft;
    }

    public void setMaxSqft(String maxSqft) {
        this.maxSqft = maxSqft;
    }

    public String getMinBeds() {
        return minBeds;
    }

    public void setMinBeds(String minBeds) {
        this.minBeds = minBeds;
    }

    public String getMaxBeds() {
        return maxBeds;
    }

    public void setMaxBeds(String maxBeds) {
        this.maxBeds = maxBeds;
    }

    public String getMinBaths() {
        return minBaths;
    }

    public void setMinBaths(String minBaths) {
        this.minBaths = minBaths;
    }

    public String getMaxBaths() {
        return maxBaths;
    }

    public void setMaxBaths(String maxBaths) {
        this.maxBaths = maxBaths;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    public String getModelHours() {
        return modelHours;
    }

    public void setModelHours(String modelHours) {
        this.modelHours = modelHours;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * Writes displayPrice, which convertFromJson fills from "displayPrice" and
     * convertFromFavoriteJson may replace with a generated range.
     */
    @Override
    public void setPrice(String price) {
        displayPrice = price;
    }

    /**
     * Skips each null or empty part and adds a separator only when text already precedes it.
     * Example: address1 "12 Main", city "Provo", state "UT", zip "84601" gives "12 Main\nProvo, UT
     * 84601", while city "Provo" with zip "84601" alone gives "Provo 84601". When every part is
     * empty the result is "".
     */
    public String getFullAddress() {
        StringBuilder stringBuilder = new StringBuilder(30);

        if (getAddress1() != null && getAddress1().length() > 0) {
            stringBuilder.append(getAddress1());
        }

        if (getCity() != null && getCity().length() > 0) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("\n");
            }
            stringBuilder.append(getCity());
        }

        if (getState() != null && getState().length() > 0) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(getState());
        }

        if (getZip() != null && getZip().length() > 0) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(getZip());
        }

        return stringBuilder.toString();
    }

    public RealmList<BaseOption> getPropertyTypes() {
        return propertyTypes;
    }

    public void setPropertyTypes(RealmList<BaseOption> propertyTypes) {
        this.propertyTypes = propertyTypes;
    }

    @Override
    public String getExtraName() {
        return extraName;
    }

    @Override
    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    @Override
    public String getPrice() {
        return getPrice(true);
    }

    /**
     * The flag is ignored, so both overloads return the same stored displayPrice.
     */
    @Override
    public String getPrice(boolean allowMarketingTextOverride) {
        return displayPrice;
    }

    @Override
    public String getMainCategoryName() {
        return null;
    }

    @Override
    public String getSubCategoryName() {
        return null;
    }

    @Override
    public String getAdJobTypeName() {
        return null;
    }

    @Override
    public int getNumViews() {
        return numViews;
    }

    @Override
    public void setNumViews(int numViews) {
        this.numViews = numViews;
    }

    @Override
    public int getNumFavorites() {
        return numFavorites;
    }

    @Override
    public void setNumFavorites(int numFavorites) {
        this.numFavorites = numFavorites;
    }

    @Override
    public boolean isFeatured() {
        return false;
    }

    @Override
    public boolean needsExtraPopulate() {
        return needsExtraPopulate;
    }

    @Override
    public void setNeedsExtraPopulate(boolean needsExtraPopulate) {
        this.needsExtraPopulate = needsExtraPopulate;
    }

    @Override
    public String getBusinessName() {
        return null;
    }

    @Override
    public Vertical getVertical() {
        return Vertical.Communities;
    }

    @Override
    public RealmList<Date> getFeaturedDates() {
        return null;
    }

    @Override
    public boolean hasActiveFeaturedDate(boolean updateLastShown) {
        return false;
    }

    @Override
    public void setFeaturedDates(RealmList<Date> featuredDates) { }

    /**
     * Reports no billing as fixed true; setNoBilling discards its input and getNoBilling delegates
     * here, so the value never changes.
     */
    @Override
    public boolean isNoBilling() {
        return true;
    }

    @Override
    public int getPlaceholderImageId() {
        return R.drawable.noimage_home;
    }

    @Override
    public boolean isStub() {
        return false;
    }

    @Override
    public String getListingUrl() {
        return "https://homes.classifieds.example/community/" + getSlug();
    }

    @Override
    public LegalDisclaimer getLegalDisclaimer(Context context) {
        return null;
    }

    @Override
    public void setNoBilling(boolean noBilling) { }

    @Override
    public boolean getSold() {
        return sold;
    }

    @Override
    public boolean getNoBilling() {
        return isNoBilling();
    }


    @Override
    public ArrayList<SpecItem> getSpecifications() {
        // Empty detail specifications, unlike the footer below, which still holds one group.
        return new ArrayList<>(0);
    }

    /**
     * Always yields a one-element list whose single SpecItems is built from an empty item list.
     */
    @Override
    public ArrayList<SpecItems> getFooterSpecifications() {
        ArrayList<SpecItem> specItems = new ArrayList<>(0);
        ArrayList<SpecItems> footerSpecifications = new ArrayList<>(1);
        footerSpecifications.add(SpecItems.build(specItems));
        return footerSpecifications;
    }

    @Override
    public String getShareText() {
        return getListingDetailTitle();
    }

    @Override
    public String getListingDetailTitle() {
        return getName();
    }

    @Override
    public String getListingDetailSubtitle() {
        // Returns null for a null or empty contact name; otherwise prefixes it, so "Ann Lee"
        // becomes "Agent: Ann Lee".
        if (TextUtils.isEmpty(getContactName())) return null;
        return "Agent: " + getContactName();
    }

    @Override
    public String getListingDetailSubSubtitle() {
        return getAgentAgency();
    }

    @Override
    public String getListingDetailFooter() {
        // The footer shows the office hours that convertFromJson reads into modelHours.
        return getModelHours();
    }

    @Override
    public String getCreatedTimeAgo() {
        return DateHelper.timeAgoFromDate(getCreatedDate());
    }

    @Override
    public String getContactFirstName() {
        return FormatHelper.getFirstName(getContactName());
    }

    @Override
    public boolean textingAvailable() {
        // True exactly when the active cell phone is neither null nor empty.
        return TextUtils.isEmpty(getActiveCellPhone()) ? false : true;
    }

    @Override
    public void populateWithDraftId() {
        // The id comes from ListingHelper, and hasDraftListingId asks the same helper whether the
        // current id is a draft id.
        this.setId(ListingHelper.getDraftListingId());
    }

    @Override
    public boolean hasDraftListingId() {
        return ListingHelper.hasDraftListingId(this.getId());
    }

    /**
     * Every billing setter below discards its value and every billing getter returns null.
     */
    @Override
    public void setBillingFirstName(String firstName) { }

    @Override
    public void setBillingLastName(String lastName) { }

    @Override
    public void setBillingPhone(String phone) { }

    @Override
    public void setBillingAddress1(String address1) { }

    @Override
    public void setBillingAddress2(String address2) { }

    @Override
    public void setBillingCity(String city) { }

    @Override
    public void setBillingState(BaseOption state) { }

    @Override
    public void setBillingZip(String zip) { }

    @Override
    public void setBillingCardNumber(String cardNumber) { }

    @Override
    public void setBillingSecurityCode(String securityCode) { }

    @Override
    public void setBillingExpirationYear(BaseOption expirationYear) { }

    @Override
    public void setBillingExpirationMonth(BaseOption expirationMonth) { }

    @Override
    public String getBillingFirstName() {
        return null;
    }

    @Override
    public String getBillingLastName() {
        return null;
    }

    @Override
    public String getBillingPhone() {
        return null;
    }

    @Override
    public String getBillingAddress1() {
        return null;
    }

    @Override
    public String getBillingAddress2() {
        return null;
    }

    @Override
    public String getBillingCity() {
        return null;
    }

    @Override
    public BaseOption getBillingState() {
        return null;
    }

    @Override
    public String getBillingZip() {
        return null;
    }

    @Override
    public String getBillingCardNumber() {
        return null;
    }

    @Override
    public String getBillingSecurityCode() {
        return null;
    }

    @Override
    public BaseOption getBillingExpirationYear() {
        return null;
    }

    @Override
    public BaseOption getBillingExpirationMonth() {
        return null;
    }

    @Override
    public String getFormattedCityState() {
        return FormatHelper.getCityState(city, state);
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public void setSold(boolean sold) {
        this.sold = sold;
    }

    /**
     * Keeps the ordinal, and getPhase maps it back through Phase.values(); a stored int outside
     * that array's bounds throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void setPhase(Phase phase) {
        this.phase = phase.ordinal();
    }

    @Override
    public Phase getPhase() {
        return Phase.values()[phase];
    }

    public boolean hasMoveInReady() {
        return hasMoveInReady;
    }

    public void setHasMoveInReady(boolean hasMoveInReady) {
        this.hasMoveInReady = hasMoveInReady;
    }

    @Override
    public boolean getFavorite() {
        return favorite;
    }

    @Override
    public boolean isSold() {
        return sold;
    }

    @Override
    public JsonElement toJson() {
        // Serializes through convertToJsonForPost with this listing's photos.
        return convertToJsonForPost(this, getPhotos());
    }


    /**
     * Uses "edges" as the array member that holds the listings.
     */
    public static List<CommunityListing> convertFromJsonResponse(Realm realm, JsonElement jsonElement) {
        return convertListingsFromJsonResponse(realm, jsonElement, "edges");
    }

    /**
     * A null element returns null, a missing array returns an empty list, and each entry's "node"
     * object goes to convertFromJson; entries for which it returns null are skipped. Example: an
     * "edges" array with one node object and one null node yields a one-element list.
     */
    public static List<CommunityListing> convertListingsFromJsonResponse(Realm realm, JsonElement jsonElement, String memberName) {
        if (jsonElement == null) return null;

        List<CommunityListing> listings = new ArrayList<>();
        JsonArray jsonArray = JsonHelper.getJsonArrayUnderElement(jsonElement, memberName);
        if (jsonArray == null) return listings;

        for (JsonElement element : jsonArray) {
            CommunityListing listing = convertFromJson(realm, JsonHelper.getJsonObjectUnderElement(element, "node"));
            if (listing != null) {
                listings.add(listing);
            }
        }

        return listings;
    }

    /**
     * Expects an object with an outer "id" and an "attributes" object. The outer id overwrites
     * whatever convertFromJson read, and the image comes from the nested "primaryImage" object's
     * "ksl_url" string, whereas convertFromJson reads "primaryImage" as a plain string.
     */
    public static CommunityListing convertFromFavoriteJson(JsonObject communityJson) {

        JsonObject community = JsonHelper.getJsonObjectUnderObject(communityJson, "attributes");
        CommunityListing listing = convertFromJson(DataStore.Companion.getRealm(), community);
        listing.setId(JsonHelper.getStringFromObject(communityJson, "id", ""));
        listing.setDefaultImageUrl(JsonHelper.getStringFromObject(JsonHelper.getJsonObjectUnderObject(community, "primaryImage"), "ksl_url", ""));
        // Must run after convertFromJson, because generateDisplayPrice keeps any nonempty price
        // that parser already stored from "displayPrice".
        listing.setPrice(generateDisplayPrice(listing));
        listing.setNeedsExtraPopulate(true);

        return listing;
    }

    /**
     * Keeps an existing nonempty price. Otherwise it formats min and max through
     * FormatHelper.getPriceOrNull and returns "" when no minimum formats. With only a minimum the
     * result is "From <min>", and with both it is "From <min> - <max>". The exact number format
     * comes from FormatHelper.
     */
    private static String generateDisplayPrice(CommunityListing listing) {
        if (!TextUtils.isEmpty(listing.getPrice())) return listing.getPrice();

        String minPrice = FormatHelper.getPriceOrNull(listing.getMinPrice(), false);
        String maxPrice = FormatHelper.getPriceOrNull(listing.getMaxPrice(), false);

        if (minPrice == null) return "";

        String displayPrice = "From " + minPrice;
        if (maxPrice != null) {
            displayPrice = displayPrice + " - " + maxPrice;
        }

        return displayPrice;
    }

    public static CommunityListing convertFromJson(Realm realm, JsonElement jsonResponse) {
        // Built with new, so the instance is unmanaged until a caller stores it; the realm is used
        // here only to look up property-type options.
        CommunityListing communityDetail = new CommunityListing();
        Vertical currentVertical = Vertical.Communities;

        JsonObject responseObject = JsonHelper.jsonObjectFromElement(jsonResponse);
        if (responseObject == null) return null;

        // String fields use a default when their key is missing, so the setters receive that
        // default instead of null.
        communityDetail.setId(JsonHelper.getStringFromObject(responseObject, "id", ""));
        communityDetail.setName(JsonHelper.getStringFromObject(responseObject, "name", ""));
        communityDetail.setHeadline(JsonHelper.getStringFromObject(responseObject, "headline", ""));
        communityDetail.setSlug(JsonHelper.getStringFromObject(responseObject, "slug", ""));

        communityDetail.setAddress1(JsonHelper.getStringFromObject(responseObject, "address", ""));
        communityDetail.setCity(JsonHelper.getStringFromObject(responseObject, "city", ""));
        communityDetail.setState(JsonHelper.getStringFromObject(responseObject, "state", ""));
        communityDetail.setZip(JsonHelper.getStringFromObject(responseObject, "zip", ""));

        // Missing coordinates default to 0.0.
        communityDetail.setLat(JsonHelper.getDoubleFromElement(responseObject, "lat", 0.0));
        communityDetail.setLon(JsonHelper.getDoubleFromElement(responseObject, "lon", 0.0));

        communityDetail.setMinPrice(JsonHelper.getStringFromObject(responseObject, "minPrice", ""));
        communityDetail.setMaxPrice(JsonHelper.getStringFromObject(responseObject, "maxPrice", ""));

        // The JSON keys are "minSqfeet" and "maxSqfeet", while the fields are minSqft and maxSqft.
        communityDetail.setMinSqft(JsonHelper.getStringFromObject(responseObject, "minSqfeet", ""));
        communityDetail.setMaxSqft(JsonHelper.getStringFromObject(responseObject, "maxSqfeet", ""));

        communityDetail.setMinBeds(JsonHelper.getStringFromObject(responseObject, "minBeds", ""));
        communityDetail.setMaxBeds(JsonHelper.getStringFromObject(responseObject, "maxBeds", ""));

        communityDetail.setMinBaths(JsonHelper.getStringFromObject(responseObject, "minBaths", ""));
        communityDetail.setMaxBaths(JsonHelper.getStringFromObject(responseObject, "maxBaths", ""));

        // The server's display price goes through setPrice into displayPrice.
        communityDetail.setPrice(JsonHelper.getStringFromObject(responseObject, "displayPrice", ""));
        communityDetail.setDescription(JsonHelper.getStringFromObject(responseObject, "description", ""));

        // Office hours are stored as modelHours and surface as the detail footer.
        communityDetail.setModelHours(JsonHelper.getStringFromObject(responseObject, "officeHours", ""));

        communityDetail.setContactName(JsonHelper.getStringFromObject(responseObject, "contactName", ""));

        // Uses "contactPhone" and falls back to "contactText" when it is null or empty; the cell
        // phone below always comes from "contactText". Both pass through
        // FormatHelper.getPhoneNumber before storage.
        String phone = JsonHelper.getStringFromObject(responseObject, "contactPhone", null);
        phone = (phone == null || phone.length() == 0) ? JsonHelper.getStringFromObject(responseObject, "contactText", null) : phone;
        communityDetail.setPhone(FormatHelper.getPhoneNumber(phone));

        String cellPhone = JsonHelper.getStringFromObject(responseObject, "contactText", "");
        communityDetail.setCellPhone(FormatHelper.getPhoneNumber(cellPhone));

        communityDetail.setEmail(JsonHelper.getStringFromObject(responseObject, "contactEmail", ""));
        communityDetail.setVideoUrl(JsonHelper.getStringFromObject(responseObject, "videoUrl", ""));
        communityDetail.setUrl(JsonHelper.getStringFromObject(responseObject, "url", ""));

        String primaryImage = JsonHelper.getStringFromObject(responseObject, "primaryImage", "");
        communityDetail.setDefaultImageUrl(primaryImage);

        // Options are resolved against the realm for the Communities vertical under the
        // "propertyType" name.
        communityDetail.setPropertyTypes(BaseOption.queryOptionsFromJson(realm, currentVertical, "propertyType", JsonHelper.getJsonArrayUnderObject(responseObject, "propertyTypes")));

        communityDetail.setFavorite(JsonHelper.getBooleanFromObject(responseObject, "isFavorite", false));

        // Only the first entry's "favoriteCount" is read; with no entries numFavorites keeps its
        // int default of 0.
        JsonArray favoriteList = JsonHelper.getJsonArrayUnderObject(responseObject, "favorites");
        if (favoriteList != null && favoriteList.size() > 0) {
            communityDetail.setNumFavorites(JsonHelper.getIntFromElement(favoriteList.get(0), "favoriteCount", 0));
        }

        // The builder object supplies agency name, logo and memberId; when it is absent or not an
        // object, those fields keep their null defaults.
        JsonElement builderElement = responseObject.get("builder");
        if (builderElement != null && builderElement.isJsonObject()) {
            JsonObject builder = builderElement.getAsJsonObject();
            communityDetail.setAgentAgency(JsonHelper.getStringFromObject(builder, "name", ""));
            communityDetail.setLogoUrl(JsonHelper.getStringFromObject(builder, "logo", ""));
            communityDetail.setMemberId(JsonHelper.getStringFromObject(builder, "memberId", ""));
        }

        JsonElement moveInReadysElement = responseObject.get("moveinready");
        // Set to true only for a non-empty "moveinready" array; a missing key, a non-array or an
        // empty array all give false.
        if (moveInReadysElement != null && moveInReadysElement.isJsonArray() && moveInReadysElement.getAsJsonArray().size() > 0) {
            communityDetail.setHasMoveInReady(true);
        } else {
            communityDetail.setHasMoveInReady(false);
        }

        // The helper reads photo data from the same response object and attaches it to this
        // listing.
        ListingHelper.setPhotosFromJson(communityDetail, responseObject);

        Date displayTime = null;
        // An object form carries seconds in "sec", multiplied by 1000 for a Date in milliseconds,
        // e.g. sec 60 gives 60000 ms. The long literal keeps that product from overflowing int. A
        // zero or missing "sec" leaves the date null.
        JsonObject dateObject = JsonHelper.getJsonObjectUnderObject(responseObject, "displayTime");
        if (dateObject != null) {
            long unixSeconds = JsonHelper.getIntFromElement(dateObject, "sec", 0);
            if (unixSeconds != 0l) {
                displayTime = new Date(unixSeconds * 1000l);
            }
        } else {
            // Try to extract as a GMT or epoch format
            String gmtDate = JsonHelper.getStringFromObject(responseObject, "displayTime", "");
            displayTime = DateHelper.dateFromGmtOrEpochFormats(gmtDate);
        }
        communityDetail.setCreatedDate(displayTime);

        return communityDetail;
    }

    public static JsonObject convertToJsonForPost(CommunityListing communityDetail, List<Photo> photos) {
        JsonObject jsonObjectParams = new JsonObject();

        return jsonObjectParams;
    }

    /**
     * Both shorter overloads take the realm from DataStore; this one also returns live results
     * instead of a snapshot.
     */
    public static List<?> queryListings(Phase phase) {
        return queryListings(DataStore.Companion.getRealm(), phase, false);
    }

    public static List<?> queryListings(Phase phase, boolean makeCopy) {
        return queryListings(DataStore.Companion.getRealm(), phase, makeCopy);
    }

    /**
     * Filters on the stored phase ordinal. DRAFT results sort newest createdDate first and every
     * other phase oldest first.
     */
    public static List<?> queryListings(Realm realm, Phase phase, boolean makeCopy) {
        RealmResults<CommunityListing> statusOnlyPending = realm.where(CommunityListing.class)
                .equalTo("phase", phase.ordinal())
                .findAll();

        // sort() returns new results rather than sorting in place
        statusOnlyPending = statusOnlyPending.sort("createdDate", phase == Phase.DRAFT ? Sort.DESCENDING : Sort.ASCENDING);

        // A snapshot stays fixed as stored objects change, while the plain RealmResults returned
        // otherwise updates live.
        if (makeCopy) {
            return statusOnlyPending.createSnapshot();
        } else {
            return statusOnlyPending;
        }
    }

    @Override
    public String getThumbnailUrl() {
        // The thumbnail is derived by ListingHelper from this listing.
        return ListingHelper.getThumbnailUrl(this);
    }
}
