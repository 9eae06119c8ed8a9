/*
 * Builds Services listings from JSON answers and serves them to the shared Listing screens.
 * convertFromJsonResponse unwraps a list answer and hands each entry to convertFromJson, which
 * reads fields with key fallbacks and gathers photos. When a detail answer's meta is given,
 * convertFromJson also takes the review and coupon counts from it, and needsExtraPopulate records
 * whether meta was passed. The class is a Realm model, so persisted state is plain fields with
 * accessors, while the distance is kept out of storage. Several Listing methods give fixed
 * answers: null, false, 0 or nothing.
 */
package com.dranovan.classifieds.model;

import android.content.Context;
import android.text.TextUtils;

import com.dranovan.classifieds.helper.DateHelper;
import com.dranovan.classifieds.helper.JsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * A business of the Services vertical: name, categories, address (which the business may hide),
 * hours, rating and reviews, coupons, and how far it is from the searched place. Read from the
 * services API's listings and detail answers.
 */
public class ServiceListing extends RealmObject implements Listing {

    /**
     * Realm's primary key; convertFromJson returns null for an object without an id, so every
     * parsed listing has one.
     */
    @PrimaryKey
    private String id;
    private String memberId;
    private String name;
    private String description;
    private String price;
    private String email;
    private String phone;
    private String cellPhone;
    private String city;
    private String state;
    private String zip;
    private String contactName;
    private String url;
    private String video;
    private String extraName;
    private String defaultImageUrl;
    private String billingCardNumber;
    private String billingSecurityCode;
    private String billingFirstName;
    private String billingLastName;
    private String billingAddress1;
    private String billingAddress2;
    private String billingCity;
    private String billingZip;
    private String billingPhone;
    private BaseOption billingExpirationMonth;
    private BaseOption billingExpirationYear;
    private BaseOption billingState;
    private Date createdDate;
    private Date postedDate;
    private Date expireDate;
    private Date memberSinceDate;
    private int numViews;
    private int numFavorites;
    private boolean favorite;
    private boolean sold;
    private boolean noBilling;

    /**
     * Filled by convertFromJson from "images"; its first entry also sets defaultImageUrl, which
     * getThumbnailUrl returns.
     */
    private RealmList<Photo> photos;
    private RealmList<Date> featuredDates;
    /**
     * Holds a Phase ordinal rather than the enum. getPhase indexes Phase.values() with it, so
     * reordering Phase changes what stored values mean, and the default 0 reads as Phase's first
     * constant.
     */
    private int phase;
    /**
     * True for a listing parsed without meta (a list answer) and false when a detail answer's meta
     * was passed.
     */
    private boolean needsExtraPopulate;
    private boolean featured;
    /**
     * Read from "hideAddress"; among the methods here only getListingDetailSubtitle consults it.
     */
    private boolean hideAddress;
    private String address;
    private String address2;
    private String businessLicense;
    private String formattedHours;
    private String primaryCategory;
    private String secondaryCategory;
    private String subscription;
    private String status;
    /**
     * Read with 0 as the fallback, so 0 also stands for an unrated business; toJson writes it
     * back.
     */
    private double rating;
    private int numRatings;
    private int numCoupons;
    /**
     * Set from the "lat" and "lon" keys with 0 as the fallback, so 0,0 also stands for no
     * position.
     */
    private double latitude;
    private double longitude;

    /** How far the business is from the searched place, as the search answer words it. */
    @Ignore
    private String distance;

    /**
     * The businesses of a listings answer ({"data": [...]} or a plain list); entries that are not
     * objects are skipped.
     */
    public static List<ServiceListing> convertFromJsonResponse(Realm realm, JsonElement element) {
        // A JSON object is unwrapped to its "data" member and any other element is taken as the
        // list itself; a missing or non-array result gives an empty list.
        List<ServiceListing> listings = new ArrayList<>();
        JsonElement data = element != null && element.isJsonObject() ? element.getAsJsonObject().get("data") : element;
        if (data == null || !data.isJsonArray()) {
            return listings;
        }
        for (JsonElement item : data.getAsJsonArray()) {
            // No meta is passed, so every listing from a list answer is marked needsExtraPopulate;
            // entries that convertFromJson rejects (non-objects, no id) are left out.
            ServiceListing listing = convertFromJson(realm, item, null);
            if (listing != null) {
                listings.add(listing);
            }
        }
        return listings;
    }

    /**
     * One business; meta, when given (the detail answer), adds its review and coupon counts. Null
     * for anything but an object with an id.
     */
    public static ServiceListing convertFromJson(Realm realm, JsonElement element, JsonElement meta) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonObject o = element.getAsJsonObject();
        ServiceListing l = new ServiceListing();
        // A missing id returns null before any other field is read, and convertFromJsonResponse
        // then skips the entry.
        l.id = JsonHelper.getStringFromObject(o, "id", null);
        if (l.id == null) {
            return null;
        }
        l.memberId = JsonHelper.getStringFromObject(o, "memberId", null);
        l.name = JsonHelper.getStringFromObject(o, "name", null);
        l.description = JsonHelper.getStringFromObject(o, "description", null);
        l.email = JsonHelper.getStringFromObject(o, "email", null);
        l.phone = JsonHelper.getStringFromObject(o, "phone", null);
        l.cellPhone = JsonHelper.getStringFromObject(o, "cellPhone", null);
        // The value of "url" is passed as the fallback for "website", so "website" wins when both
        // are present.
        l.url = JsonHelper.getStringFromObject(o, "website", JsonHelper.getStringFromObject(o, "url", null));
        l.video = JsonHelper.getStringFromObject(o, "video", null);
        // The same pattern: "address" first, then "address1".
        l.address = JsonHelper.getStringFromObject(o, "address", JsonHelper.getStringFromObject(o, "address1", null));
        l.address2 = JsonHelper.getStringFromObject(o, "address2", null);
        l.city = JsonHelper.getStringFromObject(o, "city", null);
        l.state = JsonHelper.getStringFromObject(o, "state", null);
        l.zip = JsonHelper.getStringFromObject(o, "zip", null);
        l.hideAddress = JsonHelper.getBooleanFromObject(o, "hideAddress", false);
        l.businessLicense = JsonHelper.getStringFromObject(o, "businessLicense", null);
        l.formattedHours = JsonHelper.getStringFromObject(o, "hours", null);
        l.subscription = JsonHelper.getStringFromObject(o, "subscription", null);
        l.status = JsonHelper.getStringFromObject(o, "status", null);
        l.featured = JsonHelper.getBooleanFromObject(o, "featured", false);
        l.rating = JsonHelper.getDoubleFromObject(o, "rating", 0);
        l.numRatings = JsonHelper.getIntFromObject(o, "numRatings", 0);
        l.numCoupons = JsonHelper.getIntFromObject(o, "numCoupons", 0);
        l.latitude = JsonHelper.getDoubleFromObject(o, "lat", 0);
        l.longitude = JsonHelper.getDoubleFromObject(o, "lon", 0);
        // The view count comes from "pageviews"; numFavorites is not read from the answer and
        // stays 0.
        l.numViews = JsonHelper.getIntFromObject(o, "pageviews", 0);
        // Likewise "category" comes before "primaryCategory"; toJson writes the former, so its
        // output reads back the same way.
        l.primaryCategory = JsonHelper.getStringFromObject(o, "category", JsonHelper.getStringFromObject(o, "primaryCategory", null));
        l.secondaryCategory = JsonHelper.getStringFromObject(o, "secondaryCategory", null);
        // The distance field is marked @Ignore, so Realm does not store it and a copy read back
        // from Realm has no distance.
        String distance = JsonHelper.getStringFromObject(o, "distance", null);
        l.distance = distance;
        // The "" fallback is handed to DateHelper when "displayTime" is absent. postedDate then
        // gets the same Date object, not a copy.
        l.createdDate = DateHelper.dateFromGmtOrEpochFormats(JsonHelper.getStringFromObject(o, "displayTime", ""));
        l.postedDate = l.createdDate;
        // Always a fresh, non-null list, even when "images" is missing.
        l.photos = new RealmList<>();
        JsonElement images = o.get("images");
        if (images != null && images.isJsonArray()) {
            for (JsonElement image : images.getAsJsonArray()) {
                // An image is either a URL string or an object carrying "url"; anything else
                // yields null, and the check below drops null or empty URLs.
                String imageUrl = image.isJsonPrimitive() ? image.getAsString()
                        : image.isJsonObject() ? JsonHelper.getStringFromObject(image.getAsJsonObject(), "url", null) : null;
                if (!TextUtils.isEmpty(imageUrl)) {
                    l.photos.add(Photo.photoWithUrl(imageUrl));
                }
            }
        }
        // The first kept photo becomes the default image; with none, defaultImageUrl stays null
        // and so does getThumbnailUrl.
        if (!l.photos.isEmpty()) {
            l.defaultImageUrl = l.photos.get(0).getUrl();
        }
        if (meta != null && meta.isJsonObject()) {
            // Meta counts override the listing's own, which are passed as fallbacks. With
            // numRatings 3 in the listing and "reviews": 5 in meta the result is 5; without
            // "reviews" it stays 3.
            l.numRatings = JsonHelper.getIntFromObject(meta.getAsJsonObject(), "reviews", l.numRatings);
            l.numCoupons = JsonHelper.getIntFromObject(meta.getAsJsonObject(), "coupons", l.numCoupons);
        }
        // Only a Java null meta marks the listing for extra populating. A JSON null or other
        // non-object meta clears the flag even though no counts were read from it.
        l.needsExtraPopulate = meta == null;
        return l;
    }

    @Override
    public String getId() {
        return id;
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
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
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
    public String getPrice() {
        return price;
    }

    @Override
    public void setPrice(String price) {
        this.price = price;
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

    @Override
    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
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
    public String getZip() {
        return zip;
    }

    @Override
    public void setZip(String zip) {
        this.zip = zip;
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
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getVideo() {
        return video;
    }

    @Override
    public void setVideo(String video) {
        this.video = video;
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
    public String getDefaultImageUrl() {
        return defaultImageUrl;
    }

    @Override
    public void setDefaultImageUrl(String defaultImageUrl) {
        this.defaultImageUrl = defaultImageUrl;
    }

    @Override
    public String getBillingCardNumber() {
        return billingCardNumber;
    }

    @Override
    public void setBillingCardNumber(String billingCardNumber) {
        this.billingCardNumber = billingCardNumber;
    }

    @Override
    public String getBillingSecurityCode() {
        return billingSecurityCode;
    }

    @Override
    public void setBillingSecurityCode(String billingSecurityCode) {
        this.billingSecurityCode = billingSecurityCode;
    }

    @Override
    public String getBillingFirstName() {
        return billingFirstName;
    }

    @Override
    public void setBillingFirstName(String billingFirstName) {
        this.billingFirstName = billingFirstName;
    }

    @Override
    public String getBillingLastName() {
        return billingLastName;
    }

    @Override
    public void setBillingLastName(String billingLastName) {
        this.billingLastName = billingLastName;
    }

    @Override
    public String getBillingAddress1() {
        return billingAddress1;
    }

    @Override
    public void setBillingAddress1(String billingAddress1) {
        this.billingAddress1 = billingAddress1;
    }

    @Override
    public String getBillingAddress2() {
        return billingAddress2;
    }

    @Override
    public void setBillingAddress2(String billingAddress2) {
        this.billingAddress2 = billingAddress2;
    }

    @Override
    public String getBillingCity() {
        return billingCity;
    }

    @Override
    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    @Override
    public String getBillingZip() {
        return billingZip;
    }

    @Override
    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    @Override
    public String getBillingPhone() {
        return billingPhone;
    }

    @Override
    public void setBillingPhone(String billingPhone) {
        this.billingPhone = billingPhone;
    }

    @Override
    public BaseOption getBillingExpirationMonth() {
        return billingExpirationMonth;
    }

    @Override
    public void setBillingExpirationMonth(BaseOption billingExpirationMonth) {
        this.billingExpirationMonth = billingExpirationMonth;
    }

    @Override
    public BaseOption getBillingExpirationYear() {
        return billingExpirationYear;
    }

    @Override
    public void setBillingExpirationYear(BaseOption billingExpirationYear) {
        this.billingExpirationYear = billingExpirationYear;
    }

    @Override
    public BaseOption getBillingState() {
        return billingState;
    }

    @Override
    public void setBillingState(BaseOption billingState) {
        this.billingState = billingState;
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    @Override
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public Date getPostedDate() {
        return postedDate;
    }

    @Override
    public void setPostedDate(Date postedDate) {
        this.postedDate = postedDate;
    }

    @Override
    public Date getExpireDate() {
        return expireDate;
    }

    @Override
    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    @Override
    public Date getMemberSinceDate() {
        return memberSinceDate;
    }

    @Override
    public void setMemberSinceDate(Date memberSinceDate) {
        this.memberSinceDate = memberSinceDate;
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
    public boolean getFavorite() {
        return favorite;
    }

    @Override
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public boolean getSold() {
        return sold;
    }

    @Override
    public void setSold(boolean sold) {
        this.sold = sold;
    }

    @Override
    public boolean getNoBilling() {
        return noBilling;
    }

    @Override
    public void setNoBilling(boolean noBilling) {
        this.noBilling = noBilling;
    }

    @Override
    public RealmList<Photo> getPhotos() {
        return photos;
    }

    @Override
    public void setPhotos(RealmList<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public RealmList<Date> getFeaturedDates() {
        return featuredDates;
    }

    @Override
    public void setFeaturedDates(RealmList<Date> featuredDates) {
        this.featuredDates = featuredDates;
    }

    @Override
    public Vertical getVertical() {
        return Vertical.Services;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean isSold() {
        return sold;
    }

    @Override
    public boolean isNoBilling() {
        return noBilling;
    }

    @Override
    public boolean isFeatured() {
        return featured;
    }

    /** A business listing is never a stub. */
    @Override
    public boolean isStub() {
        return false;
    }

    @Override
    public String getBusinessName() {
        return name;
    }

    @Override
    public String getActiveCellPhone() {
        return cellPhone;
    }

    @Override
    public String getContactFirstName() {
        // A whitespace-only name passes this check; trimming leaves "", whose split yields one
        // empty string, so the result is "" rather than null.
        if (TextUtils.isEmpty(contactName)) {
            return null;
        }
        // Gives the first whitespace-separated word: " first middle last " gives "first".
        return contactName.trim().split("\\s+")[0];
    }

    /** Businesses have no ad or job type. */
    @Override
    public String getAdJobTypeName() {
        return null;
    }

    @Override
    public String getMainCategoryName() {
        return primaryCategory;
    }

    @Override
    public String getSubCategoryName() {
        return secondaryCategory;
    }

    /** Businesses have no seller type. */
    @Override
    public String getSellerTypeName() {
        return null;
    }

    @Override
    public String getCreatedTimeAgo() {
        // A listing without a parsed date gives null without calling DateHelper.
        return createdDate != null ? DateHelper.timeAgoFromDate(createdDate) : null;
    }

    /** "City, ST", or whichever of the two is known. */
    @Override
    public String getFormattedCityState() {
        // With both parts the result is "City, ST" and with only the city it is the city.
        // Otherwise the stored state is returned, which may be null or empty.
        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(state)) {
            return city + ", " + state;
        }
        return !TextUtils.isEmpty(city) ? city : state;
    }

    @Override
    public String getThumbnailUrl() {
        return defaultImageUrl;
    }

    /** Businesses without a photo show no placeholder image. */
    @Override
    public int getPlaceholderImageId() {
        return 0;
    }

    @Override
    public String getShareText() {
        return name;
    }

    @Override
    public String getListingUrl() {
        // The share address is the services site's listing path followed by the raw id, with no
        // encoding.
        return "https://services.classifieds.example/listing/" + id;
    }

    @Override
    public String getIdForDetailCall() {
        return id;
    }

    @Override
    public String getListingDetailTitle() {
        return name;
    }

    /** The category and, unless the business hides its address, where it is. */
    @Override
    public String getListingDetailSubtitle() {
        // A category "Plumbing" with a shown place gives "Plumbing  |  City, ST", with hideAddress
        // only "Plumbing", and with neither "", never null.
        StringBuilder subtitle = new StringBuilder();
        if (!TextUtils.isEmpty(primaryCategory)) {
            subtitle.append(primaryCategory);
        }
        String place = hideAddress ? null : getFormattedCityState();
        if (!TextUtils.isEmpty(place)) {
            if (subtitle.length() > 0) {
                subtitle.append("  |  ");
            }
            subtitle.append(place);
        }
        return subtitle.toString();
    }

    @Override
    public String getListingDetailSubSubtitle() {
        return secondaryCategory;
    }

    @Override
    public String getListingDetailFooter() {
        return null;
    }

    @Override
    public ArrayList<SpecItem> getSpecifications() {
        // At most three rows, in the order Category, Business License, Hours. Each is added only
        // when its value is non-empty, so the list can be empty.
        ArrayList<SpecItem> specs = new ArrayList<>(3);
        if (!TextUtils.isEmpty(primaryCategory)) {
            specs.add(SpecItem.build("Category", primaryCategory));
        }
        if (!TextUtils.isEmpty(businessLicense)) {
            specs.add(SpecItem.build("Business License", businessLicense));
        }
        if (!TextUtils.isEmpty(formattedHours)) {
            specs.add(SpecItem.build("Hours", formattedHours));
        }
        return specs;
    }

    @Override
    public ArrayList<SpecItems> getFooterSpecifications() {
        ArrayList<SpecItem> items = new ArrayList<>(1);
        // A single section holding one "Ad Number" row with the listing id.
        items.add(SpecItem.build("Ad Number", id));
        ArrayList<SpecItems> sections = new ArrayList<>(1);
        sections.add(SpecItems.build(items));
        return sections;
    }

    @Override
    public Phase getPhase() {
        // The stored ordinal must lie within Phase.values(); any other number makes this indexing
        // throw.
        return Phase.values()[phase];
    }

    @Override
    public void setPhase(Phase phase) {
        // Null is stored as DEFAULT's ordinal, so a phase set through here always reads back
        // non-null.
        this.phase = phase != null ? phase.ordinal() : Phase.DEFAULT.ordinal();
    }

    /** A business has no price wording to add. */
    @Override
    public String getPrice(boolean includeModifiers) {
        return price;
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
    public boolean callingAvailable() {
        // Either number allows calling, while texting below needs the cell number.
        return !TextUtils.isEmpty(phone) || !TextUtils.isEmpty(cellPhone);
    }

    @Override
    public boolean textingAvailable() {
        return !TextUtils.isEmpty(cellPhone);
    }

    @Override
    public boolean emailingAvailable() {
        return !TextUtils.isEmpty(email);
    }

    @Override
    public boolean websiteAvailable() {
        return !TextUtils.isEmpty(url);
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
    public boolean hasAnyContactInfo() {
        // Texting is not checked separately because it needs a cell number, which already makes
        // callingAvailable true.
        return callingAvailable() || emailingAvailable() || websiteAvailable();
    }

    /** Businesses are not placed through the app, so they have no drafts. */
    @Override
    public boolean hasDraftListingId() {
        return false;
    }

    /**
     * Nothing to do, since hasDraftListingId always returns false.
     */
    @Override
    public void populateWithDraftId() {
    }

    @Override
    public boolean hasActiveFeaturedDate(boolean todayOnly) {
        // Answers from the featured flag alone; todayOnly and featuredDates are not consulted.
        return featured;
    }

    @Override
    public LegalDisclaimer getLegalDisclaimer(Context context) {
        return null;
    }

    @Override
    public JsonElement toJson() {
        // Writes key names that convertFromJson reads ("website", "category", "address", "images"
        // as URL strings), so the result can be parsed back. Fields such as cellPhone, hours,
        // license, position and counts are not written and come back empty.
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("memberId", memberId);
        json.addProperty("name", name);
        json.addProperty("description", description);
        json.addProperty("category", primaryCategory);
        json.addProperty("secondaryCategory", secondaryCategory);
        json.addProperty("phone", phone);
        json.addProperty("email", email);
        json.addProperty("website", url);
        json.addProperty("address", address);
        json.addProperty("city", city);
        json.addProperty("state", state);
        json.addProperty("zip", zip);
        json.addProperty("rating", rating);
        JsonArray images = new JsonArray();
        // A listing built directly rather than parsed may have null photos; an empty array is
        // written then.
        if (photos != null) {
            for (Photo photo : photos) {
                images.add(photo.getUrl());
            }
        }
        json.add("images", images);
        return json;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isHideAddress() {
        return hideAddress;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress2() {
        return address2;
    }

    /** The street address, city, state and zip on one line. */
    public String getFullAddress() {
        StringBuilder full = new StringBuilder();
        // Empty parts are skipped and the rest are joined with ", ". Address "A", no address2,
        // "City, ST" and zip "Z" give "A, City, ST, Z". hideAddress is not consulted here.
        for (String part : new String[]{address, address2, getFormattedCityState(), zip}) {
            if (!TextUtils.isEmpty(part)) {
                if (full.length() > 0) {
                    full.append(", ");
                }
                full.append(part);
            }
        }
        return full.toString();
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public String getFormattedHours() {
        return formattedHours;
    }

    public String getPrimaryCategory() {
        return primaryCategory;
    }

    public String getSecondaryCategory() {
        return secondaryCategory;
    }

    public String getSubscription() {
        return subscription;
    }

    public double getRating() {
        return rating;
    }

    public int getNumRatings() {
        return numRatings;
    }

    public int getNumCoupons() {
        return numCoupons;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // used by feature/mylistings/viewmodels/ManageListingViewModel.kt
    public String getStatus() {
        // There is no setter, so only convertFromJson sets this from "status"; it is null when
        // that key is absent.
        return status;
    }
}
