/*
 * Models one home-for-sale listing as a Realm record that implements the app's Listing contract.
 * Static converters read server JSON into unmanaged instances. They resolve each option value to a
 * BaseOption row looked up in the given Realm under the Homes vertical. Further converters turn an
 * instance back into request bodies, one for saving the listing and one for buying featured days.
 * Each parking choice is kept in the parking list, and its count is kept in a SubOption whose base
 * option has the same name. Both getSpecifications and convertToJsonForPost rebuild the counts by
 * matching those names. Saved listings are grouped by the ordinal of their Phase and read back
 * through queryListings.
 */
package com.dranovan.classifieds.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.helper.BaseOptionHelper;
import com.dranovan.classifieds.helper.DateHelper;
import com.dranovan.classifieds.helper.FormatHelper;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.helper.ListingHelper;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.time.LocalDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HomeListing extends RealmObject implements Listing {

    /**
     * Together with the value below, this caps displayed and stored parking counts. Any count of 7
     * or more is recorded and shown as ">6", and ">6" is posted back as 7. For example, 9 carports
     * become ">6", then 7 on the next save.
     */
    public static final String MAX_PARKING_CAPACITY_NAME = ">6";
    public static final int MAX_PARKING_CAPACITY_VALUE = 1+6;

    @PrimaryKey
    @Required
    private String id;

    /**
     * Filled from the JSON "_id" field. It is separate from the id used for detail calls and the
     * ad number.
     */
    private String uid;
    private String memberId;

    private String zip;
    private String city;
    private String state;
    private String description;
    private String email;
    private String phone;
    private String cellPhone;
    /**
     * Read through its getter only; no converter here fills it.
     */
    private String defaultImageUrl;

    private String contactName;

    private String address1;
    private String address2;

    /**
     * Bedrooms and bathrooms go through setters that detach Realm-managed options. The other
     * single options below are stored exactly as passed.
     */
    private BaseOption bedrooms;
    private BaseOption bathrooms;
    private BaseOption schoolDistrict;
    private BaseOption sellerType;
    private BaseOption heating;
    private BaseOption cooling;
    private BaseOption propertyType;

    private String acre;
    private String buildYear;
    private String squareFoot;
    private String price;

    private String tourUrl;

    private String agentAgency;
    private String agentMls;

    private boolean phoneAcceptsTexts;

    /**
     * Each entry is a parking option row, and its count lives in subOptions. The entry and its
     * count are tied by the base option name, not by position, when read back.
     */
    private RealmList<BaseOption> parking;
    private RealmList<BaseOption> basementType;
    private RealmList<BaseOption> specialFeatures;
    private RealmList<BaseOption> appliances;
    private RealmList<BaseOption> floorCovering;
    private RealmList<BaseOption> exteriorMaterial;
    private RealmList<BaseOption> yard;

    /**
     * Holds the count for each parking option, as built by setParkingOption. The name is either a
     * decimal count or MAX_PARKING_CAPACITY_NAME.
     */
    private RealmList<SubOption> subOptions;

    /**
     * Each entry pairs a start and an end time on the same day. The list is rebuilt from scratch
     * on every full JSON conversion.
     */
    private RealmList<OpenHouse> openHouseDates;

    /**
     * When set, this makes isAgencyOrCommunityListing true. convertFromJson also replaces the
     * listing description with the community's description.
     */
    private HomeListingCommunity community;

    private RealmList<Photo> photos;

    private Date postedDate;
    /**
     * Parsed from the JSON "displayTime" or "display_time" values. It drives getCreatedTimeAgo and
     * the sort order in queryListings. Move-in-ready entries leave it null.
     */
    private Date createdDate;

    private int numViews;
    private int numFavorites;

    /**
     * Set to true only by convertFromMoveInReadyJson, whose payload carries a small subset of the
     * fields convertFromJson reads.
     */
    private boolean needsExtraPopulate;

    /**
     * Set when the JSON "status" equals "Sold", ignoring case. It is posted back as homeStatus
     * "Sold" or "Active".
     */
    private boolean sold;

    // billing info
    private boolean noBilling;
    /**
     * These billing fields are read only by convertToJsonForPurchaseFeaturedDates when it builds
     * the card object.
     */
    private String billingCardNumber;
    private String billingSecurityCode;
    private String billingFirstName;
    private String billingLastName;
    private String billingAddress1;
    private String billingAddress2;
    private String billingZip;
    private String billingCity;
    private String billingPhone;
    /**
     * The keys of these options are parsed as integers for the card expiry. A month key such as
     * "03" has its leading zeros stripped before parsing.
     */
    private BaseOption billingExpirationMonth;
    private BaseOption billingExpirationYear;
    private BaseOption billingState;

    private boolean favorite;

    /**
     * Holds Phase.ordinal() rather than the enum, because the enum is not stored directly.
     * Reordering the Phase constants would remap rows already on disk.
     */
    private int phase;

    @Ignore
    private boolean featured;
    /**
     * Read by hasActiveFeaturedDate. convertFromJson sorts the entries ascending.
     */
    private RealmList<Date> featuredDates;

    /**
     * Realm instantiates model classes through a public no-argument constructor, so this must
     * remain.
     */
    public HomeListing() {

    }

    @Override
    public String getId() { return id; }

    @Override
    public String getIdForDetailCall() {
        return getId();
    }

    @Override
    public void setId(String id) { this.id = id; }

    public void setMemberId(String id) { this.memberId = id; }
    public String getMemberId() { return memberId; }

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }

    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }

    public String getContactName() { return contactName; }
    public void setContactName(String contactName) { this.contactName = contactName; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }


    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getCellPhone() { return cellPhone; }

    /**
     * Texting availability is judged on the cell phone only, never on the main phone field.
     */
    public String getActiveCellPhone() {
        return getCellPhone();
    }

    public void setCellPhone(String cellPhone) { this.cellPhone = cellPhone; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getDefaultImageUrl() { return defaultImageUrl; }
    public void setDefaultImageUrl(String defaultImageUrl) { this.defaultImageUrl = defaultImageUrl; }

    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = address1; }

    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }

    public BaseOption getBedrooms() { return bedrooms; }
    /**
     * A managed option is copied out of Realm with copyFromRealm, so the listing holds a
     * standalone value that does not depend on the Realm instance it came from. Null, unmanaged or
     * no-longer-valid options skip the copy and are assigned directly. The isValid check comes
     * first so that copyFromRealm is never handed an invalid object.
     */
    public void setBedrooms(BaseOption option) {
        if(option != null && option.isValid() && option.isManaged()) {
            this.bedrooms = DataStore.Companion.getRealm().copyFromRealm(option);
        } else {
            this.bedrooms = option;
        }
    }

    public BaseOption getBathrooms() { return bathrooms; }
    /**
     * Follows the same copy-if-managed rule as setBedrooms.
     */
    public void setBathrooms(BaseOption option) {
        if(option != null && option.isValid() && option.isManaged()) {
            this.bathrooms = DataStore.Companion.getRealm().copyFromRealm(option);
        } else {
            this.bathrooms = option;
        }
    }

    public BaseOption getSchoolDistrict() { return schoolDistrict; }
    /**
     * Unlike bedrooms and bathrooms, this option and the ones below are kept as given, whether
     * managed or not.
     */
    public void setSchoolDistrict(BaseOption option) { this.schoolDistrict = option; }

    public BaseOption getSellerType() { return sellerType; }
    public void setSellerType(BaseOption option) { this.sellerType = option; }

    public BaseOption getHeating() { return heating; }
    public void setHeating(BaseOption option) { this.heating = option; }

    public BaseOption getCooling() { return cooling; }
    public void setCooling(BaseOption option) { this.cooling = option; }

    public BaseOption getPropertyType() { return propertyType; }
    public void setPropertyType(BaseOption option) { this.propertyType = option; }
    /**
     * Returns null when no property type is set. getExtraName reuses this value.
     */
    public String getPropertyTypeName() {
        BaseOption bo = getPropertyType();
        if (bo != null) {
            return bo.getName();
        } else {
            return null;
        }
    }

    public String getAcre() { return acre; }
    public void setAcre(String acre) { this.acre = acre; }

    public String getBuildYear() { return buildYear; }
    public void setBuildYear(String buildYear) { this.buildYear = buildYear; }

    public String getSquareFoot() { return squareFoot; }
    public void setSquareFoot(String squareFoot) { this.squareFoot = squareFoot; }

    @Override
    public String getPrice() { return getPrice(true); }

    @Override
    public String getPrice(boolean allStrictNumeric) {
        return price;
    }

    public void setPrice(String price) { this.price = price; }

    public boolean isPhoneAcceptsTexts() { return phoneAcceptsTexts; }
    public void setPhoneAcceptsTexts(boolean phoneAcceptsTexts) { this.phoneAcceptsTexts = phoneAcceptsTexts; }

    public RealmList<BaseOption> getParking() { return parking; }
    public void setParking(RealmList<BaseOption> parking) { this.parking = parking; }

    public RealmList<BaseOption> getSpecialFeatures() { return specialFeatures; }
    public void setSpecialFeatures(RealmList<BaseOption> specialFeatures) { this.specialFeatures = specialFeatures; }

    public RealmList<BaseOption> getBasementType() { return basementType; }
    public void setBasementType(RealmList<BaseOption> basementType) { this.basementType = basementType; }

    public RealmList<BaseOption> getAppliances() { return appliances; }
    public void setAppliances(RealmList<BaseOption> appliances) { this.appliances = appliances; }

    public RealmList<BaseOption> getFloorCovering() { return floorCovering; }
    public void setFloorCovering(RealmList<BaseOption> floorCovering) { this.floorCovering = floorCovering; }

    public RealmList<BaseOption> getExteriorMaterial() { return exteriorMaterial; }
    public void setExteriorMaterial(RealmList<BaseOption> exteriorMaterial) { this.exteriorMaterial = exteriorMaterial; }

    public RealmList<BaseOption> getYard() { return yard; }
    public void setYard(RealmList<BaseOption> yard) { this.yard = yard; }

    public RealmList<SubOption> getSubOptions() { return subOptions; }
    public void setSubOptions(RealmList<SubOption> subOptions) { this.subOptions = subOptions; }

    public RealmList<Photo> getPhotos() { return photos; }
    public void setPhotos(RealmList<Photo> photos) { this.photos = photos; }

    public Date getCreatedDate() { return createdDate; }
    public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }

    public Date getPostedDate() { return postedDate; }
    public void setPostedDate(Date postedDate) { this.postedDate = postedDate; }

    public RealmList<OpenHouse> getOpenHouseDates() { return openHouseDates; }
    public void setOpenHouseDates(RealmList<OpenHouse> openHouseDates) { this.openHouseDates = openHouseDates; }

    public String getAgentAgency() { return agentAgency; }
    public void setAgentAgency(String agentAgency) { this.agentAgency = agentAgency; }

    public String getAgentMls() { return agentMls; }
    public void setAgentMls(String mlsNumber) { this.agentMls = mlsNumber; }

    public HomeListingCommunity getCommunity() {
        return community;
    }

    public void setCommunity(HomeListingCommunity community) {
        this.community = community;
    }

    /**
     * True when any of three conditions holds: the seller type is the agent option according to
     * BaseOptionHelper, an agency name is present, or a community is attached.
     */
    public boolean isAgencyOrCommunityListing() {
        return BaseOptionHelper.isByAgentBaseOption(getSellerType()) || !TextUtils.isEmpty(getAgentAgency()) || getCommunity() != null;
    }

    @Override
    public int getNumViews() { return numViews; }

    @Override
    public void setNumViews(int numViews) { this.numViews = numViews; }

    @Override
    public int getNumFavorites() { return numFavorites; }

    @Override
    public void setNumFavorites(int numFavorites) { this.numFavorites = numFavorites; }

    @Override
    public boolean needsExtraPopulate() { return needsExtraPopulate; }

    @Override
    public void setNeedsExtraPopulate(boolean needsExtraPopulate) {
        this.needsExtraPopulate = needsExtraPopulate;
    }

    @Override
    public boolean getSold() { return sold; }

    @Override
    public boolean getNoBilling() {
        return noBilling;
    }

    @Override
    public boolean isNoBilling() {
        return noBilling;
    }

    @Override
    public void setNoBilling(boolean noBilling) {
        this.noBilling = noBilling;
    }

    @Override
    public String getBillingCardNumber() { return billingCardNumber; }

    @Override
    public void setBillingCardNumber(String billingCardNumber) { this.billingCardNumber = billingCardNumber; }

    @Override
    public String getBillingSecurityCode() { return billingSecurityCode; }

    @Override
    public void setBillingSecurityCode(String billingSecurityCode) { this.billingSecurityCode = billingSecurityCode; }

    @Override
    public String getBillingFirstName() { return billingFirstName; }

    @Override
    public void setBillingFirstName(String billingFirstName) { this.billingFirstName = billingFirstName; }

    @Override
    public String getBillingLastName() { return billingLastName; }

    @Override
    public void setBillingLastName(String billingLastName) { this.billingLastName = billingLastName; }

    @Override
    public String getBillingAddress1() { return billingAddress1; }

    @Override
    public void setBillingAddress1(String billingAddress1) { this.billingAddress1 = billingAddress1; }

    @Override
    public String getBillingAddress2() { return billingAddress2; }

    @Override
    public void setBillingAddress2(String billingAddress2) { this.billingAddress2 = billingAddress2; }

    @Override
    public String getBillingZip() { return billingZip; }

    @Override
    public void setBillingZip(String billingZip) { this.billingZip = billingZip; }

    @Override
    public String getBillingCity() { return billingCity; }

    @Override
    public void setBillingCity(String billingCity) { this.billingCity = billingCity; }

    @Override
    public String getBillingPhone() { return billingPhone; }

    @Override
    public void setBillingPhone(String billingPhone) { this.billingPhone = billingPhone; }

    @Override
    public BaseOption getBillingExpirationMonth() { return billingExpirationMonth; }

    @Override
    public void setBillingExpirationMonth(BaseOption billingExpirationMonth) { this.billingExpirationMonth = billingExpirationMonth; }

    @Override
    public BaseOption getBillingExpirationYear() { return billingExpirationYear; }

    @Override
    public void setBillingExpirationYear(BaseOption billingExpirationYear) { this.billingExpirationYear = billingExpirationYear; }

    @Override
    public BaseOption getBillingState() { return billingState; }

    @Override
    public void setBillingState(BaseOption billingState) { this.billingState = billingState; }

    @Override
    public Vertical getVertical() {
        return Vertical.Homes;
    }

    @Override
    public String getListingUrl() {
        return "https://homes.dranovan.com/listing/" + getId();
    }

    @Override
    public int getPlaceholderImageId() {
        return R.drawable.noimage_home;
    }

    @Override
    public String getShareText() {
        return getListingDetailTitle();
    }

    @Override
    public String getListingDetailTitle() {
        StringBuilder stringBuilder = new StringBuilder(30);

        if (getAddress1() != null && getAddress1().length() > 0) {
            stringBuilder.append(getAddress1());
        }

        if (getAddress2() != null && getAddress2().length() > 0) {
            if (stringBuilder.length() > 0) { stringBuilder.append(" "); }
            stringBuilder.append(getAddress2());
        }

        if (getCity() != null && getCity().length() > 0) {
            if (stringBuilder.length() > 0) { stringBuilder.append(" "); }
            stringBuilder.append(getCity());
        }

        if (getState() != null && getState().length() > 0) {
            if (stringBuilder.length() > 0) { stringBuilder.append(", "); }
            stringBuilder.append(getState());
        }

        if (getZip() != null && getZip().length() > 0) {
            if (stringBuilder.length() > 0) { stringBuilder.append(" "); }
            stringBuilder.append(getZip());
        }

        return stringBuilder.toString();
    }

    @Override
    public String getListingDetailSubtitle() {
        StringBuilder stringBuilder = new StringBuilder(ListingHelper.getHomesBedroomText(this));
        String subtitle = getCreatedTimeAgo();

        if(subtitle != null && subtitle.length() > 0) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("  |  ");
            }
            stringBuilder.append(subtitle);
        }

        return stringBuilder.toString();
    }

    @Override
    public String getListingDetailSubSubtitle() {
        StringBuilder stringBuilder = new StringBuilder(30);

        if(getPropertyType() != null) {
            stringBuilder.append(getPropertyType().getName());
        }

        if(getSellerType() != null) {
            if (stringBuilder.length() > 0) { stringBuilder.append(" "); }
            stringBuilder.append(getSellerType().getName());
        }

        return stringBuilder.toString();
    }

    @Override
    public String getCreatedTimeAgo() {
        return DateHelper.timeAgoFromDate(getCreatedDate());
    }

    @Override
    public String getContactFirstName() {
        return FormatHelper.getFirstName(getContactName());
    }

    /**
     * Facebook and the Bandwidth phone path are never offered for home listings. Texting depends
     * on a non-empty cell phone.
     */
    @Override
    public boolean facebookAvailable() {
        return false;
    }
    @Override
    public boolean textingAvailable() {
        return !TextUtils.isEmpty(getActiveCellPhone());
    }
    @Override
    public boolean usingBandwidthPhone() {
        return false;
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
        return "for sale";
    }

    @Override
    public String getThumbnailUrl() {
        return ListingHelper.getThumbnailUrl(this);
    }

    @Override
    public String getFormattedCityState() {
        return FormatHelper.getCityState(city, state);
    }

    @Override
    public Date getExpireDate() { return null; }

    @Override
    public void setExpireDate(Date expireDate) {
        /*
            Do nothing. Homes does not use expire date.
         */
    }

    @Override
    public boolean callingAvailable() { return getPhone() != null && getPhone().length() > 0; }

    @Override
    public boolean emailingAvailable() {
        return getEmail() != null && getEmail().length() > 0;
    }

    @Override
    public boolean hasAnyContactInfo() {
        return callingAvailable() || emailingAvailable() || textingAvailable();
    }

    @Override
    public Date getMemberSinceDate() {
        return null;
    }

    @Override
    public boolean websiteAvailable() {
        return false;
    }

    @Override
    public String getBusinessName() {
        return null;
    }

    @Override
    public boolean isStub() {
        return false;
    }

    @Override
    public ArrayList<SpecItems> getFooterSpecifications() {
        ArrayList<SpecItems> allItems = new ArrayList<>(1);
        ArrayList<SpecItem> specs = new ArrayList<>(1);
        SpecItem item = SpecItem.build("Ad Number", getId());
        specs.add(item);
        allItems.add(SpecItems.build(specs));
        return allItems;
    }

    @Override
    public ArrayList<SpecItem> getSpecifications() {
        ArrayList<SpecItem> specs = new ArrayList<>(15);
        SpecItem item;

        // "None Specified" survives only when the parking list is null. An empty list produces an
        // empty string instead.
        String parkingString = "None Specified";
        if (getParking() != null) {
            StringBuilder stringBuilder = new StringBuilder(30);

            for (BaseOption option : getParking()) {
                // A count of "1" is assumed when no sub-option's base option name matches this
                // parking option.
                String qty = "1";

                if (getSubOptions() != null) {
                    for (SubOption so : getSubOptions()) {
                        if (so.getBaseOption() != null) {
                            if (so.getBaseOption().getName() != null) {
                                // The first sub-option whose base option name equals this option's
                                // name supplies the count. Later matches are ignored because of
                                // the break.
                                if (so.getBaseOption().getName().equals(option.getName())) {
                                    qty = so.getName();

                                    // A numeric count of 7 or more is shown as ">6", so "8"
                                    // becomes ">6". A value that is already ">6", or is otherwise
                                    // non-numeric, makes parseInt throw, and the value is then
                                    // shown unchanged.
                                    try {
                                        if (Integer.parseInt(qty) >= MAX_PARKING_CAPACITY_VALUE) {
                                            qty = MAX_PARKING_CAPACITY_NAME;
                                        }
                                    }
                                    catch (Exception e) {
                                        // do nothing
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                if (stringBuilder.length() > 0) {
                    stringBuilder.append(", ");
                }

                // Only the attached-garage, detached-garage and carport keys get a count prefix. A
                // count of "2" on the attached garage renders as "2 Car " followed by the option
                // name, while driveway, street and the other keys render the name alone.
                if (option.getKey().equals("parkingAttachedGarage") || option.getKey().equals("parkingDetachedGarage") || option.getKey().equals("parkingCarport")) {
                    stringBuilder.append(qty + " Car " + option.getName());
                } else {
                    stringBuilder.append(option.getName());
                }
            }

            parkingString = stringBuilder.toString();
        }

        item = SpecItem.build("Property Type", FormatHelper.specOptionName(getPropertyType()));
        specs.add(item);

        item = SpecItem.build("Seller Type", FormatHelper.specOptionName(getSellerType()));
        specs.add(item);

        item = SpecItem.build("School District", FormatHelper.specOptionName(getSchoolDistrict()));
        specs.add(item);

        item = SpecItem.build("Bedrooms", FormatHelper.specOptionName(getBedrooms()));
        specs.add(item);

        item = SpecItem.build("Bathrooms", FormatHelper.specOptionName(getBathrooms()));
        specs.add(item);

        item = SpecItem.build("Year Built", getBuildYear());
        specs.add(item);

        item = SpecItem.build("Square Feet", getSquareFoot());
        specs.add(item);

        item = SpecItem.build("Acreage", getAcre());
        specs.add(item);

        item = SpecItem.build("Heating", FormatHelper.specOptionName(getHeating()));
        specs.add(item);

        item = SpecItem.build("Cooling", FormatHelper.specOptionName(getCooling()));
        specs.add(item);

        item = SpecItem.build("Garage/Parking", parkingString);
        specs.add(item);

        item = SpecItem.build("Yard", FormatHelper.specOptionNames(getYard()));
        specs.add(item);

        item = SpecItem.build("Appliances Included", FormatHelper.specOptionNames(getAppliances()));
        specs.add(item);

        item = SpecItem.build("Basement Type", FormatHelper.specBasementOptionNames(getBasementType()));
        specs.add(item);

        item = SpecItem.build("Floor Coverings", FormatHelper.specOptionNames(getFloorCovering()));
        specs.add(item);

        item = SpecItem.build("Exterior Material", FormatHelper.specOptionNames(getExteriorMaterial()));
        specs.add(item);

        item = SpecItem.build("Special Features", FormatHelper.specOptionNames(getSpecialFeatures()));
        specs.add(item);

        return specs;
    }

    @Override
    public void populateWithDraftId() {
        setId(ListingHelper.getDraftListingId());
    }


    @Override
    public boolean hasDraftListingId() {
        return ListingHelper.hasDraftListingId(getId());
    }



    @Override
    public void setPhase(Phase phase) {
        // Stores the ordinal. The reverse lookup in getPhase indexes Phase.values() with it.
        this.phase = phase.ordinal();
    }

    @Override
    public Phase getPhase() {
        // A never-set field is 0 and maps to the first Phase constant. A stored ordinal outside
        // the enum's range throws ArrayIndexOutOfBoundsException.
        return Phase.values()[phase];
    }

    @Override
    public boolean getFavorite() {
        return isFavorite();
    }
    @Override
    public boolean isFavorite() { return favorite; }
    @Override
    public void setFavorite(boolean favorite) { this.favorite = favorite; }

    @Override
    public boolean isSold() { return sold; }
    @Override
    public void setSold(boolean sold) { this.sold = sold; }


    @Override
    public String getSellerTypeName() {
        return getSellerType() != null ? getSellerType().getName() : null;
    }

    @Override
    public JsonElement toJson() {
        return convertToJsonForPost(this, getPhotos());
    }

    @Override
    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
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
    public String getExtraName() {
        // The property type name serves as the extra name. The matching setter ignores its
        // argument.
        return getPropertyTypeName();
    }

    @Override
    public void setExtraName(String extraName) {

    }

    @Override
    public boolean hasActiveFeaturedDate(boolean todayOnly) {
        boolean active = false;

        if (featuredDates != null) {
            LocalDate today = LocalDate.now();

            for(Date rawDate : featuredDates) {
                // The timestamp is rewrapped as java.sql.Date before DateHelper turns it into a
                // LocalDate. Only the calendar day is compared after that.
                LocalDate localDate = DateHelper.toLocalDate(new java.sql.Date(rawDate.getTime()));
                if(localDate.isEqual(today) || (!todayOnly && localDate.isAfter(today))) {
                    active = true;
                    break;
                }
            }
        }

        return active;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void setUrl(String url) {

    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public void setVideo(String url) {

    }

    @Override
    public LegalDisclaimer getLegalDisclaimer(Context context) {
        return null;
    }

    @Override
    public String getListingDetailFooter() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }

    @Override
    public void setMemberSinceDate(Date date) {

    }

    /**
     * Filled from "tour3DUrl" by the move-in-ready converter only.
     */
    public void setTourUrl(String url) { this.tourUrl = url; }
    public String getTourUrl() { return tourUrl; }

    /**
     * Finds the listing array under the first non-null key among "list", "items" and "ads", then
     * converts each element. Elements that are not JSON objects come back null and are dropped.
     * The Realm from DataStore is passed along for option lookups, and the returned listings are
     * unmanaged.
     */
    public static List<HomeListing> convertFromJsonResponse(Context context, JsonElement response) {
        Realm realm = DataStore.Companion.getRealm();
        List<HomeListing> listings = new ArrayList<>();


        JsonObject baseObject = JsonHelper.jsonObjectFromElement(response);
        JsonArray items = null;

        if(baseObject != null) {
            items = JsonHelper.getJsonArrayUnderObject(baseObject, "list");
        }

        if(items == null) {
            items = JsonHelper.getJsonArrayUnderObject(baseObject, "items");
        }

        if(items == null) {
            items = JsonHelper.getJsonArrayUnderObject(baseObject, "ads");
        }

        if(items != null) {
            for(JsonElement item : items) {
                HomeListing listing = convertFromJson(realm, item);
                if (listing != null) {
                    listings.add(listing);
                }
            }
        }

        return listings;
    }

    /**
     * Builds one unmanaged listing from a full listing object, or returns null when the element is
     * not an object. Option fields are matched against BaseOption rows already in the given Realm,
     * so those rows must be loaded first.
     */
    public static HomeListing convertFromJson(Realm realm, JsonElement element)
    {
        HomeListing listing = new HomeListing();
        JsonObject obj = JsonHelper.jsonObjectFromElement(element);
        final Vertical vertical = Vertical.Homes;
        Date createdDate;

        if(obj == null) {
            return null;
        }

        // The main phone falls back from homePhone to workPhone to cellPhone, taking the first
        // non-empty value. If all three are empty, it ends as "" before formatting.
        String phone = JsonHelper.getStringFromObject(obj, "homePhone", null);

        if(phone == null || phone.length() == 0) {
            phone = JsonHelper.getStringFromObject(obj, "workPhone", null);
        }

        if(phone == null || phone.length() == 0) {
            phone = JsonHelper.getStringFromObject(obj, "cellPhone", "");
        }

        String id = JsonHelper.getStringFromObject(obj, "id", "");
        // An empty "id" falls back to "sid". If both are missing, the id is "".
        listing.setId(id.isEmpty() ? JsonHelper.getStringFromObject(obj,"sid", "") : id);
        listing.setUid(JsonHelper.getStringFromObject(obj, "_id", ""));
        listing.setDescription(JsonHelper.getStringFromObject(obj, "description", ""));
        listing.setContactName(JsonHelper.getStringFromObject(obj, "name", ""));
        listing.setMemberId(JsonHelper.getStringFromObject(obj, "memberId", ""));
        listing.setPhone(FormatHelper.getPhoneNumber(phone));
        // The cell phone is also stored on its own, so texting can be offered even when the main
        // phone came from home or work.
        listing.setCellPhone(FormatHelper.getPhoneNumber(JsonHelper.getStringFromObject(obj, "cellPhone", "")));

        //  ORDERING IMPORTANT HERE.
        listing.setNumFavorites(JsonHelper.getIntFromObject(obj, "likes", 0));
        listing.setNumViews(JsonHelper.getIntFromElement(obj, "views", 0));

        // The statsAggregated values must run after the top-level likes and views because they
        // overwrite them. When that object is present but lacks favoriteCount or hdpViewCount, the
        // count becomes 0 rather than keeping the top-level value.
        JsonElement statsAggregatesElement = obj.get("statsAggregated");
        if (statsAggregatesElement!=null && statsAggregatesElement.isJsonObject()) {
            JsonObject statsAggregatedObject = statsAggregatesElement.getAsJsonObject();
            listing.setNumFavorites(JsonHelper.getIntFromObject(statsAggregatedObject, "favoriteCount", 0));
            listing.setNumViews(JsonHelper.getIntFromElement(statsAggregatedObject, "hdpViewCount", 0));
        }
        //  END ORDERING IMPORTANT HERE.

        listing.setEmail(JsonHelper.getStringFromObject(obj, "email", ""));
        // The JSON category string is resolved as a key of that option group, and the result is
        // stored as the property type.
        listing.setPropertyType(BaseOption.queryOptionWithKey(realm, vertical, "kslCategory", JsonHelper.getStringFromObject(obj, "category", "")));
        listing.setSellerType(BaseOption.queryOptionWithKey(realm, vertical, "sellerType", JsonHelper.getStringFromObject(obj, "sellerType", "")));
        listing.setBuildYear(JsonHelper.getStringFromObject(obj, "buildYear", ""));
        listing.setSquareFoot(JsonHelper.getStringFromObject(obj, "squareFoot", ""));
        listing.setAcre(JsonHelper.getStringFromObject(obj, "acre", ""));

        // A bed value of "0", "", or "false" maps to the "Studio" option. Any other value, such as
        // "3", is looked up by the raw string.
        String bedrooms = JsonHelper.getStringFromObject(obj, "bed", "");
        if (bedrooms.equals("0") || bedrooms.equals("") || bedrooms.equals("false")) {
            listing.setBedrooms(BaseOption.queryOptionWithKey(realm, vertical, "bed", "Studio"));
        } else {
            listing.setBedrooms(BaseOption.queryOptionWithKey(realm, vertical, "bed", JsonHelper.getStringFromObject(obj, "bed", "")));
        }

        listing.setBathrooms(BaseOption.queryOptionWithKey(realm, vertical, "bath", JsonHelper.getStringFromObject(obj, "bath", "")));

        listing.setAddress1(JsonHelper.getStringFromObject(obj, "address1", ""));
        listing.setAddress2(JsonHelper.getStringFromObject(obj, "address2", ""));

        // The price is reformatted once here. getPrice later returns this stored string without
        // further work.
        listing.setPrice(FormatHelper.getPrice(JsonHelper.getStringFromObject(obj, "price", ""), false));

        listing.setCity(JsonHelper.getStringFromObject(obj, "city", ""));
        listing.setState(JsonHelper.getStringFromObject(obj, "state", ""));
        listing.setZip(JsonHelper.getStringFromObject(obj, "zip", ""));
        listing.setAgentAgency(JsonHelper.getStringFromObject(obj, "agencyName", ""));
        listing.setAgentMls(JsonHelper.getStringFromObject(obj, "mlsNumber", ""));

        listing.setHeating(BaseOption.queryOptionWithKey(realm, vertical, "heating", JsonHelper.getStringFromObject(obj, "heating", "")));
        listing.setCooling(BaseOption.queryOptionWithKey(realm, vertical, "cooling", JsonHelper.getStringFromObject(obj, "cooling", "")));
        listing.setSchoolDistrict(BaseOption.queryOptionWithKey(realm, vertical, "schoolDistrict", JsonHelper.getStringFromObject(obj, "schoolDistrict", "")));

        // The favorite flag is written only when the key exists. A payload without it keeps the
        // default false.
        if(obj.get("isUserFavorite") != null) {
            listing.setFavorite(JsonHelper.getBooleanFromElement(obj, "isUserFavorite", false));
        }

        // The basement type may arrive as an array of keys or as an object. For an object, only
        // its primitive values are looked up, one by one. Nested values are skipped, lookups that
        // return null are dropped, and the object's own keys are ignored.
        JsonElement basementTypeElement = obj.get("basementType");
        if(basementTypeElement != null) {
            if (basementTypeElement.isJsonArray()) {
                listing.setBasementType(BaseOption.queryOptionsFromJson(
                        realm,
                        vertical,
                        "basementType",
                        JsonHelper.getJsonArrayUnderObject(obj, "basementType"))
                );
            } else if (basementTypeElement.isJsonObject()) {
                RealmList<BaseOption> basementOptions = new RealmList<>();
                for (Map.Entry<String, JsonElement> basementEntry : basementTypeElement.getAsJsonObject().entrySet()) {
                    if (basementEntry.getValue() == null || !basementEntry.getValue().isJsonPrimitive()) {
                        continue;
                    }
                    BaseOption basementOption = BaseOption.queryOptionWithKey(
                            realm,
                            vertical,
                            "basementType",
                            basementEntry.getValue().getAsString());
                    if (basementOption != null) {
                        basementOptions.add(basementOption);
                    }
                }

                listing.setBasementType(basementOptions);
            }
        }

        // The parking option rows are fetched once and shared by every setParkingOption call
        // below.
        List<BaseOption> parkingOptions = BaseOption.queryOptions(realm, vertical, "parkingType");

        // Each parking key is read as an integer count, and a missing key reads as 0, which adds
        // nothing. The order of these calls sets the order of the parking list and of the
        // specification text.
        setParkingOption(realm, listing, parkingOptions, "parkingAttachedGarage", JsonHelper.getIntFromObject(obj, "parkingAttachedGarage", 0));
        setParkingOption(realm, listing, parkingOptions, "parkingCarport", JsonHelper.getIntFromObject(obj, "parkingCarport", 0));
        setParkingOption(realm, listing, parkingOptions, "parkingDetachedGarage", JsonHelper.getIntFromObject(obj, "parkingDetachedGarage", 0));
        setParkingOption(realm, listing, parkingOptions, "parkingDriveway", JsonHelper.getIntFromObject(obj, "parkingDriveway", 0));
        setParkingOption(realm, listing, parkingOptions, "parkingNone", JsonHelper.getIntFromObject(obj, "parkingNone", 0));
        setParkingOption(realm, listing, parkingOptions, "parkingOther", JsonHelper.getIntFromObject(obj, "parkingOther", 0));
        setParkingOption(realm, listing, parkingOptions, "parkingStreet", JsonHelper.getIntFromObject(obj, "parkingStreet", 0));

        listing.setYard(BaseOption.queryOptionsFromJson(
                realm,
                vertical,
                "yard",
                JsonHelper.getJsonArrayUnderObject(obj, "yard"))
        );

        listing.setAppliances(
                BaseOption.queryOptionsFromJson(
                        realm,
                        vertical,
                        "includedAppliance",
                        JsonHelper.getJsonArrayUnderObject(obj, "includedAppliance"))
        );

        listing.setFloorCovering(BaseOption.queryOptionsFromJson(
                realm,
                vertical,
                "floorCovering",
                JsonHelper.getJsonArrayUnderObject(obj, "floorCovering"))
        );

        listing.setExteriorMaterial(
                BaseOption.queryOptionsFromJson(
                        realm,
                        vertical,
                        "exteriorMaterial",
                        JsonHelper.getJsonArrayUnderObject(obj, "exteriorMaterial"))
        );

        listing.setSpecialFeatures(
                BaseOption.queryOptionsFromJson(
                        realm,
                        vertical,
                        "specialFeature",
                        JsonHelper.getJsonArrayUnderObject(obj, "specialFeature"))
        );

        // Matching ignores case, so "SOLD" or "sold" also mark the listing sold. Any other status
        // clears the flag.
        String status = JsonHelper.getStringFromObject(obj, "status", "");
        if (status != null && status.equalsIgnoreCase("Sold")) {
            listing.setSold(true);
        } else {
            listing.setSold(false);
        }

        // The list is replaced even when the payload has no open-house array, so it is never null
        // after this conversion.
        listing.setOpenHouseDates(new RealmList<>());
        JsonArray ohDates = JsonHelper.getJsonArrayUnderObject(obj, "openHouseDate");
        if(ohDates != null) {
            for (JsonElement ohDate : ohDates) {
                // An entry may be a JSON object encoded inside a string. It is parsed first, and
                // entries that fail to parse are skipped.
                if(ohDate.isJsonPrimitive()) {
                    JsonParser parser = new JsonParser();
                    try {
                        ohDate = parser.parse(ohDate.getAsString());
                    }
                    catch(Exception ex) {
                        continue;
                    }
                }

                if (ohDate.isJsonObject()) {
                    JsonObject ohObj = ohDate.getAsJsonObject();

                    String dateString = JsonHelper.getStringFromObject(ohObj, "date", null);
                    String fromString = JsonHelper.getStringFromObject(ohObj, "from", null);
                    String toString = JsonHelper.getStringFromObject(ohObj, "to", null);

                    // An entry is kept only when date, from and to are all present. Start and end
                    // both reuse the same date string combined with their own time.
                    if (dateString != null && fromString != null && toString != null) {
                        Date startDate = DateHelper.dateFrom(dateString, fromString);
                        Date endDate = DateHelper.dateFrom(dateString, toString);

                        listing.getOpenHouseDates().add(OpenHouse.build(startDate, endDate));
                    }
                }
            }
        }

        // Featured days arrive either as objects carrying a "sec" epoch-seconds field or as bare
        // epoch strings. Entries with zero, missing or unparseable values are skipped.
        JsonArray standardFeaturedDates = JsonHelper.getJsonArrayUnderObject(obj, "standardFeaturedDates");
        if(standardFeaturedDates != null) {
            if (listing.getFeaturedDates() == null) {
                listing.setFeaturedDates(new RealmList<>());
            }

            for (JsonElement fd : standardFeaturedDates) {
                JsonObject fdObj = JsonHelper.jsonObjectFromElement(fd);

                if(fdObj != null) {
                    // The int result is widened to long, and the multiplication uses 1000L, so
                    // seconds convert to milliseconds without int overflow. For example, 60
                    // seconds becomes new Date(60000).
                    long epochSeconds = JsonHelper.getIntFromObject(fdObj, "sec", 0);

                    if (epochSeconds > 0) {
                        listing.getFeaturedDates().add(new Date(epochSeconds * 1000L));
                    }
                }
                else if(fd.isJsonPrimitive() && fd.getAsString() != null) {
                    Date epochDate = DateHelper.dateFromTimeEpoch(fd.getAsString(), true);
                    if(epochDate != null) {
                        listing.getFeaturedDates().add(epochDate);
                    }
                }
            }

            // Sorted ascending, so the earliest featured day comes first no matter how the payload
            // ordered them.
            Collections.sort(listing.getFeaturedDates(), Date::compareTo);
        }

        ListingHelper.setPhotosFromJson(listing, obj);

        // displayTime = "1631122687600";
        // displayTime = { “usec” : 0,  “sec” : 1631122687600};
        JsonObject displayTimeObject = JsonHelper.getJsonObjectUnderObject(obj, "displayTime");
        // An object form reads "sec" as epoch seconds, and 0 leaves the date null. A string form
        // tries an epoch parse, then the GMT or epoch formats, then the same formats on the
        // "display_time" key. The first non-null result wins.
        if (displayTimeObject != null) {
            long millis = JsonHelper.getIntFromElement(displayTimeObject, "sec", 0);
            createdDate = millis == 0 ? null : new Date(millis * 1000L);
        } else {
            String displayTimeString = JsonHelper.getStringFromObject(obj, "displayTime", "");
            createdDate = DateHelper.dateFromTimeEpoch(displayTimeString, true);
            if(createdDate == null) {
                createdDate = DateHelper.dateFromGmtOrEpochFormats(displayTimeString);
            }
            if(createdDate == null) {
                String displayTime = JsonHelper.getStringFromObject(obj, "display_time", "");
                createdDate = DateHelper.dateFromGmtOrEpochFormats(displayTime);
            }
        }

        listing.setCreatedDate(createdDate);

        // The community comes from the nested "community" object. A null result leaves both the
        // community and the listing's own description untouched.
        HomeListingCommunity community = HomeListingCommunity.Companion.buildFromJson(
                JsonHelper.getJsonObjectUnderObject(obj, "community")
        );

        if (community != null) {
            listing.setCommunity(community);
            // if there is a community assigned we'll prioritize its
            // description over the listing's own description
            listing.setDescription(community.getDescription());
        }

        return listing;
    }

    /**
     * Builds a partial listing from the smaller move-in-ready payload, whose field names differ
     * ("listingId", "address", "squareFeet", "beds", "baths"). needsExtraPopulate is set to true
     * to mark the fields this payload does not carry. Non-object input returns null.
     */
    public static HomeListing convertFromMoveInReadyJson(Realm realm, JsonElement element) {
        HomeListing listing = new HomeListing();
        final Vertical vertical = Vertical.Homes;
        JsonObject obj = JsonHelper.jsonObjectFromElement(element);

        if(obj == null) {
            return null;
        }

        listing.setNeedsExtraPopulate(true);
        listing.setCreatedDate(null);

        listing.setId(JsonHelper.getStringFromObject(obj, "listingId", ""));

        listing.setAddress1(JsonHelper.getStringFromObject(obj, "address", ""));

        listing.setCity(JsonHelper.getStringFromObject(obj, "city", ""));
        listing.setState(JsonHelper.getStringFromObject(obj, "state", ""));
        listing.setZip(JsonHelper.getStringFromObject(obj, "zip", ""));

        listing.setPrice(FormatHelper.getPrice(JsonHelper.getStringFromObject(obj, "price", ""), false));
        listing.setSquareFoot(JsonHelper.getStringFromObject(obj, "squareFeet", ""));

        listing.setNumFavorites(JsonHelper.getIntFromObject(obj, "likes", 0));
        listing.setNumViews(JsonHelper.getIntFromObject(obj, "views", 0));

        listing.setTourUrl(JsonHelper.getStringFromObject(obj, "tour3DUrl", ""));

        listing.setBedrooms(BaseOption.queryOptionWithKey(realm, vertical, "bed", JsonHelper.getStringFromObject(obj, "beds", "")));
        listing.setBathrooms(BaseOption.queryOptionWithKey(realm, vertical, "bath", JsonHelper.getStringFromObject(obj, "baths", "")));

        ListingHelper.setPhotosFromJson(listing, obj);

        return listing;
    }


    /**
     * Adds one parking entry and its count for every row in parkingOptions whose key equals
     * optionName. A count of 0 adds nothing, and any other value, negative ones included, is
     * recorded. Counts of 7 or more are recorded as ">6", so 2 stays "2" and 9 becomes ">6". Both
     * lists are created on first use.
     */
    public static void setParkingOption(Realm realm, HomeListing listing, List<BaseOption> parkingOptions, String optionName, int number) {
        if (number == 0) {
            return;
        }

        for(BaseOption option : parkingOptions) {
            if(option.getKey().equals(optionName)) {
                String numberString = Integer.toString(number);

                if (number >= MAX_PARKING_CAPACITY_VALUE) {
                    numberString = MAX_PARKING_CAPACITY_NAME;
                }

                // SubOption.getForBaseOption supplies the count record tied to this option.
                // Readers later find it again by the base option's name.
                SubOption subOption = SubOption.getForBaseOption(realm, option, numberString);

                if(listing.getSubOptions() == null) {
                    listing.setSubOptions(new RealmList<>());
                }

                if (listing.getParking() == null) {
                    listing.setParking(new RealmList<>());
                }

                // The option and its count are appended together. The readers do not rely on index
                // pairing, though, and match by name instead.
                listing.getParking().add(option);
                listing.getSubOptions().add(subOption);
            }
        }
    }

    /**
     * Builds the save body from the listing's stored fields. Option fields are reduced through
     * ListingBase helpers, parking counts become one property per option key, and open houses
     * become date and time strings. An id and a photo order are added only for listings that
     * already have a real id.
     */
    public static JsonObject convertToJsonForPost(HomeListing listing, List<Photo> photos) {
        String price = listing.getPrice();
        if (price != null) {
            // Removes dollar signs, commas and dots, so "$250,000" is posted as "250000".
            price = price.toString().replaceAll("[$,.]", "");
        }

        String bedrooms = ListingBase.optionToJsonForPost(listing.getBedrooms());

        // Bedroom choices ">10" and "10+" are posted as "11".
        if (bedrooms != null && (bedrooms.equals(">10") || bedrooms.equals("10+")))
        {
            bedrooms = "11";
        }

        JsonObject postObject = new JsonObject();
        postObject.addProperty("name", listing.getContactName());
        postObject.addProperty("address1", listing.getAddress1());
        postObject.addProperty("address2", listing.getAddress2());
        postObject.addProperty("zip", listing.getZip());
        postObject.addProperty("city", listing.getCity());
        postObject.addProperty("state", listing.getState());
        postObject.addProperty("email", listing.getEmail());
        postObject.addProperty("cellPhone", listing.getCellPhone());
        postObject.addProperty("homePhone", listing.getPhone());
        postObject.addProperty("description", listing.getDescription());
        postObject.addProperty("price", price);
        postObject.addProperty("acre", listing.getAcre());
        // The square footage is stripped of number formatting before posting, while the other
        // numeric fields go out as stored.
        postObject.addProperty("squareFoot", FormatHelper.stripNumberFormatting(listing.getSquareFoot()));
        postObject.addProperty("buildYear", listing.getBuildYear());
        postObject.addProperty("bed", bedrooms);
        postObject.addProperty("bath", ListingBase.optionToJsonForPost(listing.getBathrooms()));
        postObject.addProperty("schoolDistrict", ListingBase.optionToJsonForPost(listing.getSchoolDistrict()));
        postObject.addProperty("sellerType", ListingBase.optionToJsonForPost(listing.getSellerType()));
        postObject.addProperty("heating", ListingBase.optionToJsonForPost(listing.getHeating()));
        postObject.addProperty("cooling", ListingBase.optionToJsonForPost(listing.getCooling()));
        postObject.addProperty("category", ListingBase.optionToJsonForPost(listing.getPropertyType()));
        postObject.addProperty("agencyName", listing.getAgentAgency());
        postObject.addProperty("mlsNumber", listing.getAgentMls());

        postObject.add("basementType", ListingBase.optionsToJsonForPost(listing.getBasementType()));
        postObject.add("specialFeature", ListingBase.optionsToJsonForPost(listing.getSpecialFeatures()));
        postObject.add("includedAppliance", ListingBase.optionsToJsonForPost(listing.getAppliances()));
        postObject.add("floorCovering", ListingBase.optionsToJsonForPost(listing.getFloorCovering()));
        postObject.add("exteriorMaterial", ListingBase.optionsToJsonForPost(listing.getExteriorMaterial()));
        postObject.add("yard", ListingBase.optionsToJsonForPost(listing.getYard()));

        // Each parking option is posted under its own key with its count. The count defaults to
        // "1" when no sub-option name matches, and ">6" is turned back into "7". A count of 9
        // therefore round-trips as 7.
        if (listing.getParking() != null) {
            for (BaseOption parkingOption : listing.getParking()) {
                String qty = "1";

                if (listing.getSubOptions() != null) {
                    for (SubOption so : listing.getSubOptions()) {
                        if (so.getBaseOption() != null) {
                            if (so.getBaseOption().getName() != null) {
                                if (so.getBaseOption().getName().equals(parkingOption.getName())) {
                                    qty = so.getName();

                                    if(qty.equals(MAX_PARKING_CAPACITY_NAME)) {
                                        qty = Integer.toString(MAX_PARKING_CAPACITY_VALUE);
                                    }

                                    break;
                                }
                            }
                        }
                    }
                }

                postObject.addProperty(parkingOption.getKey(), qty);
            }
        }

        // Each window is posted as a day in yyyy-MM-dd form plus from and to times in HH:mm form.
        // The formatters use Locale.US and the device's default time zone. A window with no start
        // still adds an object, just without date and from.
        if (listing.getOpenHouseDates() != null && listing.getOpenHouseDates().size() > 0) {
            JsonArray openHouseDatesArray = new JsonArray();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

            for (OpenHouse oh : listing.getOpenHouseDates()) {
                JsonObject ohObj = new JsonObject();

                if (oh.getStartDate() != null) {
                    ohObj.addProperty("date", dateFormat.format(oh.getStartDate()));
                    ohObj.addProperty("from", timeFormat.format(oh.getStartDate()));
                }

                if (oh.getEndDate() != null) { ohObj.addProperty("to", timeFormat.format(oh.getEndDate())); }
                openHouseDatesArray.add(ohObj);
            }

            if (openHouseDatesArray.size() > 0) {
                postObject.add("openHouseDate", openHouseDatesArray);
            }
        }

        // The status is derived from the sold flag, not from the homeStatus field declared at the
        // end of the class.
        if(listing.isSold()) {
            postObject.addProperty("homeStatus", "Sold");
        }
        else {
            postObject.addProperty("homeStatus", "Active");
        }

        if(listing.getId() != null && !listing.hasDraftListingId()) {
            //  do not include ids when submitting new ads
            postObject.addProperty("id", listing.getId());

            // photoOrder joins, with commas and in list order, the URLs of photos not flagged as
            // local. It is omitted when no such photo exists.
            StringBuilder photoBuilder = new StringBuilder();
            boolean firstPhotoUrl = true;
            if (photos != null && photos.size() > 0) {
                for (Photo photo : photos) {
                    if(!photo.isLocal()) {
                        if (!firstPhotoUrl) { photoBuilder.append(","); }
                        photoBuilder.append(photo.getUrl());
                        firstPhotoUrl = false;
                    }
                }
            }

            if (photoBuilder.length() > 0) {
                postObject.addProperty("photoOrder", photoBuilder.toString());
            }
        }

        // The finished body goes into the Crashlytics log, so it is attached to any later crash
        // report from the session.
        FirebaseCrashlytics.getInstance().log("HomeListing.convertToJsonForPost: " + postObject.toString());
        return postObject;
    }

    /**
     * Builds the purchase body. Expiry month, expiry year and zip are converted to integers, and
     * each chosen day becomes year, month and day integers in the device time zone. The top-level
     * properties are added only after the card and the dates succeed. Any exception, such as a
     * null expiry option or a non-numeric zip, is printed and leaves the returned object empty.
     */
    public static JsonObject convertToJsonForPurchaseFeaturedDates(HomeListing listing, List<Date> dates) {
        JsonObject obj = new JsonObject();

        try {
            JsonObject cardObject = new JsonObject();
            cardObject.addProperty("number", listing.getBillingCardNumber());
            // Leading zeros are stripped from the month key before Integer.valueOf, so "03" is
            // sent as 3.
            cardObject.addProperty("exp_month", Integer.valueOf(StringUtils.stripStart(listing.getBillingExpirationMonth().getKey(),"0")));
            cardObject.addProperty("exp_year", Integer.valueOf(listing.getBillingExpirationYear().getKey()));
            cardObject.addProperty("cvc", listing.getBillingSecurityCode());
            cardObject.addProperty("address_zip", Integer.valueOf(listing.getBillingZip()));

            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.US);
            SimpleDateFormat monthFormat = new SimpleDateFormat("M", Locale.US);
            SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.US);

            JsonArray datesArray = new JsonArray();
            for (Date d : dates) {
                JsonObject featuredObj = new JsonObject();
                featuredObj.addProperty("year", Integer.valueOf(yearFormat.format(d)));
                featuredObj.addProperty("month", Integer.valueOf(monthFormat.format(d)));
                featuredObj.addProperty("day", Integer.valueOf(dayFormat.format(d)));
                datesArray.add(featuredObj);
            }

            obj.addProperty("listingId", listing.getId());
            obj.addProperty("vertical", "buy");
            obj.addProperty("purchase", "featureddates");
            obj.add("card", cardObject);
            obj.add("selectedDates", datesArray);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return obj;
    }


    /**
     * Uses the DataStore Realm and returns live results that are not snapshotted.
     */
    public static List<?> queryListings(Phase phase) {
        return queryListings(phase, false);
    }

    public static List<?> queryListings(Phase phase, boolean createSnapshot) {
        Realm realm = DataStore.Companion.getRealm();

        return queryListings(realm, phase, createSnapshot);
    }

    /**
     * Filters on the stored phase ordinal. Drafts sort by createdDate newest first, and every
     * other phase sorts oldest first. RealmResults update live as the database changes. The
     * snapshot option freezes the collection, so callers can iterate while the underlying rows
     * change.
     */
    public static List<?> queryListings(Realm realm, Phase phase, boolean createSnapshot) {
        RealmResults<HomeListing> listings = realm.where(HomeListing.class)
                .equalTo("phase", phase.ordinal())
                .findAll();

        listings = listings.sort("createdDate", phase == Phase.DRAFT ? Sort.DESCENDING : Sort.ASCENDING);

        return createSnapshot ? listings.createSnapshot() : listings;
    }

    // used by feature/pal/data/models/HomePalListing.kt: what the homes form adds to the stored listing
    private RealmList<String> contactMethods;
    private RealmList<String> ribbons;
    /**
     * Stored apart from the sold flag. convertToJsonForPost builds its own homeStatus from isSold
     * instead of reading this field.
     */
    private String homeStatus;

    public RealmList<String> getContactMethods() { return contactMethods; }
    public void setContactMethods(RealmList<String> contactMethods) { this.contactMethods = contactMethods; }
    public RealmList<String> getRibbons() { return ribbons; }
    public void setRibbons(RealmList<String> ribbons) { this.ribbons = ribbons; }
    public String getHomeStatus() { return homeStatus; }
    public void setHomeStatus(String homeStatus) { this.homeStatus = homeStatus; }
}
