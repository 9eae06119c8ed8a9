/*
 * Holds one rental home listing as a Realm object and moves it between server JSON, the Realm
 * store and the screens that show it. The static convertFrom methods unwrap each server response
 * shape and build new unmanaged instances through convertFromJson. The my-listings and
 * check-listing-id parsers run convertFromJson first and then overwrite selected fields, so the
 * later assignments win. convertToJsonForPost turns an instance back into a post body. Getters and
 * setters go through the realmGet$ and realmSet$ accessors so a Realm proxy can intercept them,
 * display helpers derive subtitles and spec sections from the stored fields, and queryListings
 * reads stored listings back by phase.
 */
package com.dranovan.classifieds.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.com_dranovan_classifieds_model_RentalHomeListingRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Encapsulates a rental home listing
 */
public class RentalHomeListing extends RealmObject
    implements Listing, com_dranovan_classifieds_model_RentalHomeListingRealmProxyInterface
{
    /**
     * Boolean fields start false on a new object. convertFromJson fills only petsAllowed and
     * smokingAllowed from JSON, and the check-listing-id parser also fills catsAllowed and
     * dogsAllowed; the others change only through their setters.
     */
    private boolean favorite;
    private boolean sold;
    private boolean needsExtraPopulate;
    private boolean showPhoneNumber;
    private boolean phoneAcceptsTexts;
    private boolean catsAllowed;
    private boolean dogsAllowed;
    private boolean smokingAllowed;
    private boolean petsAllowed;

    /**
     * The id must be non-null to be stored and is unique among stored listings. convertFromJson
     * falls back to "" when the JSON has no id, so two id-less listings would share the same key
     * "".
     */
    @PrimaryKey
    @Required
    private String id;
    private String propertyId;
    private String memberId;
    private String status;
    private String activeSince;                 // ie "14 days"
    private String expiresIn;                   // ie "12 days"
    private Date postedDate;
    private Date availableDate;
    private String email;
    private String phone;
    private String cellPhone;                   // actually the sms
    private String zip;
    private String city;
    private String state;
    private String title;
    private String description;
    private String defaultImageUrl;
    /**
     * Option fields hold BaseOption rows looked up by key in the option tables. Only the bedrooms
     * and bathrooms setters detach a managed row before storing it; the other option setters store
     * whatever object they are given.
     */
    private BaseOption bedrooms;
    private BaseOption bathrooms;
    private BaseOption sellerType;
    private RealmList<UtilityOption> utilities;
    private RealmList<Amenity> propertyAmenities;
    private BaseOption washerDryer;
    private BaseOption parking;
    private BaseOption airConditioning;
    private BaseOption heating;
    private RealmList<Amenity> communityAmenities;
    private LeaseTerms leaseTerms;
    /**
     * Sizes, years and the price are kept as display strings rather than numbers.
     * convertToJsonForPost strips number formatting from squareFoot and price formatting from
     * price before sending them.
     */
    private String squareFoot;
    private String smokingDescription;
    private String petsDescription;
    private String contactName;
    private String listingUrl;
    private String address1;
    private String address2;
    private String fullAddress;
    private BaseOption propertyType;
    private String acre;
    private String buildYear;
    private String price;
    private RealmList<Photo> photos;
    /**
     * Coordinates default to 0.0 when the JSON has no lat or lon.
     */
    private double lat;
    private double lon;
    private int numViews;
    private int numFavorites;
    /**
     * queryListings sorts stored listings on this field, so a null createdDate affects where a
     * listing lands in that order.
     */
    private Date createdDate;
    private String ribbonText;
    @Ignore
    private boolean featured;
    /**
     * Stores the ordinal of a Phase rather than the enum itself; setPhase and getPhase convert in
     * both directions, and queryListings filters on this integer.
     */
    private int phase;

    private String company;
    private String companyName;

    private String website;

    /**
     * Status strings the server uses. isStub compares against STATUS_DRAFT, and convertFromJson
     * uses STATUS_ACTIVE as the status when the JSON has none.
     */
    public static final String STATUS_DRAFT = "stub";
    public static final String STATUS_INACTIVE = "ready";
    public static final String STATUS_ACTIVE = "activeFree";

    public RentalHomeListing() {
        // a Realm proxy subclass needs its object context set up
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getId() {
        return realmGet$id();
    }

    /**
     * Returns the same id as getId; this class uses no separate id for the detail request.
     */
    public String getIdForDetailCall() {
        return getId();
    }

    public void setId(final String value) {
        realmSet$id(value);
    }

    public String getPropertyId() {
        return realmGet$propertyId();
    }

    public void setPropertyId(String value) {
        realmSet$propertyId(value);
    }

    public String getMemberId() {
        return realmGet$memberId();
    }

    public void setMemberId(final String memberId) {
        realmSet$memberId(memberId);
    }

    public String getActiveSince() {
        return realmGet$activeSince();
    }

    public void setActiveSince(final String activeSince) {
        realmSet$activeSince(activeSince);
    }

    /**
     * Reads a day count out of the activeSince text. For example "14 days" becomes "14" after the
     * suffixes are removed and parses to 14, and "1 day" gives 1. A null value, text without
     * "day", or a leftover that is not an integer such as "2 weeks 3 days" all give 0.
     */
    public int getActiveDays() {
        int days = 0;
        if(realmGet$activeSince() != null && realmGet$activeSince().contains("day")) {
            // "days" must be removed before "day". In the other order "14 days" would become "14
            // s", which fails to parse and returns 0.
            String dayCountStr = realmGet$activeSince().replace("days", "").replace("day","").trim();
            try {
                days = Integer.parseInt(dayCountStr);
            }
            catch (Exception e) {
                // not a number, keep 0
            }
        }
        return days;
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStatus(final String status) {
        realmSet$status(status);
    }

    public String getExpiresIn() {
        return realmGet$expiresIn();
    }

    public void setExpiresIn(final String expiresIn) {
        realmSet$expiresIn(expiresIn);
    }

    public boolean getPetsAllowed() {
        return realmGet$petsAllowed();
    }

    public void setPetsAllowed(final boolean petsAllowed) {
        realmSet$petsAllowed(petsAllowed);
    }

    public boolean getCatsAllowed() {
        return realmGet$catsAllowed();
    }

    public void setCatsAllowed(final boolean catsAllowed) {
        realmSet$catsAllowed(catsAllowed);
    }

    public boolean getDogsAllowed() {
        return realmGet$dogsAllowed();
    }

    public void setDogsAllowed(final boolean dogsAllowed) {
        realmSet$dogsAllowed(dogsAllowed);
    }

    public String getPetsDescription() {
        return realmGet$petsDescription();
    }

    public void setPetsDescription(final String s) {
        realmSet$petsDescription(s);
    }

    public boolean getSmokingAllowed() {
        return realmGet$smokingAllowed();
    }

    public void setSmokingAllowed(final boolean smokingAllowed) {
        realmSet$smokingAllowed(smokingAllowed);
    }

    public String getSmokingDescription() {
        return realmGet$smokingDescription();
    }

    public void setSmokingDescription(final String s) {
        realmSet$smokingDescription(s);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(final String title) {
        realmSet$title(title);
    }

    public String getZip() {
        return realmGet$zip();
    }

    public void setZip(String zip) {
        realmSet$zip(zip);
    }

    /**
     * The value is trimmed only when it is read. The stored field keeps any surrounding spaces,
     * and getFormattedCityState reads the raw field, so it does not get the trimmed value.
     */
    public String getCity() {
        if(realmGet$city() != null) {
            return realmGet$city().trim();
        }
        return realmGet$city();
    }

    public void setCity(String city) {
        realmSet$city(city);
    }

    public String getState() {
        return realmGet$state();
    }

    public void setState(String state) {
        realmSet$state(state);
    }

    /**
     * The comparison ignores case, so "STUB" and "stub" both count as a draft. A null status gives
     * false.
     */
    public boolean isStub() {
        return getStatus() !=null && getStatus().equalsIgnoreCase(STATUS_DRAFT);
    }

    public String getContactName() {
        return realmGet$contactName();
    }

    public void setContactName(final String contactName) {
        realmSet$contactName(contactName);
    }

    public String getCompany() { return  realmGet$company(); }

    public void setCompany(String company) { realmSet$company(company); }

    public String getCompanyName() { return  realmGet$companyName(); }

    public void setCompanyName(String companyName) { realmSet$companyName(companyName); }

    public String getWebsite() { return  realmGet$website(); }

    public void setWebsite(String website) { realmSet$website(website); }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(final String email) {
        realmSet$email(email);
    }

    public String getPhone() {
        return realmGet$phone();
    }

    public void setPhone(final String phone) {
        realmSet$phone(phone);
    }

    public String getCellPhone() {
        return realmGet$cellPhone();
    }

    /**
     * Texting is offered through the cell phone field, so textingAvailable and hasAnyContactInfo
     * depend on this value.
     */
    @Override
    public String getActiveCellPhone() {
        return getCellPhone();
    }

    public void setCellPhone(final String phone) {
        realmSet$cellPhone(phone);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(final String description) {
        realmSet$description(description);
    }

    public Date getAvailableDate() {
        return realmGet$availableDate();
    }

    public void setAvailableDate(final Date availableDate) {
        realmSet$availableDate(availableDate);
    }

    public String getDefaultImageUrl() {
        return realmGet$defaultImageUrl();
    }

    public void setDefaultImageUrl(final String defaultImageUrl) {
        realmSet$defaultImageUrl(defaultImageUrl);
    }

    public String getAddress1() {
        return realmGet$address1();
    }

    public void setAddress1(String address) {
        realmSet$address1(address);
    }

    public String getAddress2() {
        return realmGet$address2();
    }

    public void setAddress2(String address) {
        realmSet$address2(address);
    }

    public void setFullAddress(String address) {
        realmSet$fullAddress(address);
    }

    public String getFullAddress() { return realmGet$fullAddress(); }

    public BaseOption getBedrooms() {
        return realmGet$bedrooms();
    }

    /**
     * A managed option belongs to an open Realm. Such a row is copied out with copyFromRealm, and
     * the listing then holds a detached copy instead of the live row. A null, unmanaged or invalid
     * option is stored as given, because copyFromRealm only takes valid managed objects.
     */
    public void setBedrooms(final BaseOption bedrooms) {
        if(bedrooms != null && bedrooms.isValid() && bedrooms.isManaged()) {
            Realm realm = DataStore.Companion.getRealm();
            // Calls DataStore.Companion.getRealm() to make the copy, so this setter has to run
            // where that Realm can be used.
            BaseOption unmanagedOption = realm.copyFromRealm(bedrooms);
            realmSet$bedrooms(unmanagedOption);
        }
        else {
            realmSet$bedrooms(bedrooms);
        }
    }

    public BaseOption getBathrooms() {
        return realmGet$bathrooms();
    }

    /**
     * Same detach rule as setBedrooms: a valid managed row is copied out of the Realm, and any
     * other value is stored unchanged.
     */
    public void setBathrooms(final BaseOption bathrooms) {
        if(bathrooms != null && bathrooms.isValid() && bathrooms.isManaged()) {
            Realm realm = DataStore.Companion.getRealm();
            BaseOption unmanagedOption = realm.copyFromRealm(bathrooms);
            realmSet$bathrooms(unmanagedOption);
        }
        else {
            realmSet$bathrooms(bathrooms);
        }
    }

    public BaseOption getSellerType() {
        return realmGet$sellerType();
    }

    /**
     * Unlike bedrooms and bathrooms, the option is stored exactly as given, managed or not.
     */
    public void setSellerType(final BaseOption sellerType) {
        realmSet$sellerType(sellerType);
    }

    public BaseOption getPropertyType() {
        return realmGet$propertyType();
    }

    public void setPropertyType(final BaseOption propertyType) {
        realmSet$propertyType(propertyType);
    }

    /**
     * Returns the option's display name, or null when no property type is set.
     * convertToJsonForPost sends this name, not the option key, as the propertyType value.
     */
    public String getPropertyTypeName() {
        String propTypeName = null;
        BaseOption propertyType = getPropertyType();
        if(propertyType != null) {
            propTypeName = propertyType.getName();
        }
        return propTypeName;
    }

    public String getAcre() {
        return realmGet$acre();
    }

    public void setAcre(String acre) {
        realmSet$acre(acre);
    }

    public String getBuildYear() {
        return realmGet$buildYear();
    }

    public void setBuildYear(String year) {
        realmSet$buildYear(year);
    }

    public String getSquareFoot() {
        return realmGet$squareFoot();
    }

    public void setSquareFoot(final String squareFoot) {
        realmSet$squareFoot(squareFoot);
    }

    public double getLat() {
        return realmGet$lat();
    }

    public void setLat(final double lat) {
        realmSet$lat(lat);
    }

    public double getLon() {
        return realmGet$lon();
    }

    public void setLon(final double lon) {
        realmSet$lon(lon);
    }

    public String getPrice() {
        return getPrice(true);
    }

    /**
     * With the suffix the stored string gets " mo." appended, so "1,200" becomes "1,200 mo.";
     * without it the raw stored string comes back. The post body uses the unsuffixed form so the
     * suffix never reaches the server.
     */
    public String getPrice(boolean addSuffix) {
        String priceString;
        if(addSuffix) {
            priceString = realmGet$price() + " mo.";
        }
        else {
            priceString = realmGet$price();
        }

        return priceString;
    }

    public void setPrice(final String price) {
        realmSet$price(price);
    }

    public boolean isShowPhoneNumber() {
        return realmGet$showPhoneNumber();
    }

    public void setShowPhoneNumber(final boolean feature) {
        realmSet$showPhoneNumber(feature);
    }

    public boolean isPhoneAcceptsTexts() {
        return realmGet$phoneAcceptsTexts();
    }

    public void setPhoneAcceptsTexts(final boolean featuredImage) {
        realmSet$phoneAcceptsTexts(featuredImage);
    }

    public RealmList<Photo> getPhotos() {
        return realmGet$photos();
    }

    public void setPhotos(final RealmList<Photo> photos) {
        realmSet$photos(photos);
    }

    public Date getCreatedDate() {
        return realmGet$createdDate();
    }

    public void setCreatedDate(final Date createdDate) {
        realmSet$createdDate(createdDate);
    }

    public Date getPostedDate() { return realmGet$postedDate(); }

    public void setPostedDate(Date date) { realmSet$postedDate(date); }

    public RealmList<UtilityOption> getUtilities() {
        return realmGet$utilities();
    }

    public void setUtilities(final RealmList<UtilityOption> utilityOptions) {
        realmSet$utilities(utilityOptions);
    }

    /**
     * Creates the list on first use so callers can add utilities without checking for null.
     * addPropertyAmenity and addCommunityAmenity below follow the same pattern.
     */
    public void addUtility(final UtilityOption utilityOption) {
        if(realmGet$utilities() == null) {
            realmSet$utilities(new RealmList<UtilityOption>());
        }
        realmGet$utilities().add(utilityOption);
    }

    public RealmList<Amenity> getPropertyAmenities() {
        return realmGet$propertyAmenities();
    }

    public void setPropertyAmenities(final RealmList<Amenity> leaseTermOptions) {
        realmSet$propertyAmenities(leaseTermOptions);
    }

    public void addPropertyAmenity(final Amenity propertyAmenity) {
        if(realmGet$propertyAmenities() == null) {
            realmSet$propertyAmenities(new RealmList<Amenity>());
        }
        realmGet$propertyAmenities().add(propertyAmenity);
    }

    public BaseOption getWasherDryer() {
        return realmGet$washerDryer();
    }

    public void setWasherDryer(BaseOption value) {
        realmSet$washerDryer(value);
    }

    public BaseOption getParking() {
        return realmGet$parking();
    }

    public void setParking(BaseOption value) {
        realmSet$parking(value);
    }

    public BaseOption getAirConditioning() {
        return realmGet$airConditioning();
    }

    public void setAirConditioning(BaseOption value) {
        realmSet$airConditioning(value);
    }

    public BaseOption getHeating() {
        return realmGet$heating();
    }

    public void setHeating(BaseOption value) {
        realmSet$heating(value);
    }

    public RealmList<Amenity> getCommunityAmenities() {
        return realmGet$communityAmenities();
    }

    public void setCommunityAmenities(final RealmList<Amenity> propertyAmenityOptions) {
        realmSet$communityAmenities(propertyAmenityOptions);
    }

    public void addCommunityAmenity(final Amenity communityAmenity) {
        if(realmGet$communityAmenities() == null) {
            realmSet$communityAmenities(new RealmList<Amenity>());
        }
        realmGet$communityAmenities().add(communityAmenity);
    }

    public LeaseTerms getLeaseTerms() { return realmGet$leaseTerms(); }

    public void setLeaseTerms(LeaseTerms value) { realmSet$leaseTerms(value); }

    public int getNumViews() {
        return realmGet$numViews();
    }

    public void setNumViews(final int numViews) {
        realmSet$numViews(numViews);
    }

    public int getNumFavorites() {
        return realmGet$numFavorites();
    }

    public void setNumFavorites(final int numFavorites) {
        realmSet$numFavorites(numFavorites);
    }

    /**
     * Returns the stored needsExtraPopulate flag; nothing in this class sets it except
     * setNeedsExtraPopulate.
     */
    public boolean needsExtraPopulate() {
        return realmGet$needsExtraPopulate();
    }

    public void setNeedsExtraPopulate(final boolean needs) {
        realmSet$needsExtraPopulate(needs);
    }

    public boolean getSold() {
        return realmGet$sold();
    }

    /**
     * Delegates to isNoBilling, which always returns true for this class.
     */
    @Override
    public boolean getNoBilling() {
        return isNoBilling();
    }

    public Vertical getVertical() { return Vertical.RentalHomes; }

    public void setListingUrl(String url) { realmSet$listingUrl(url); }

    public String getListingUrl() { return realmGet$listingUrl(); }

    public void setRibbonText(final String rt) { realmSet$ribbonText(rt); }

    public String getRibbonText() { return realmGet$ribbonText(); }

    /**
     * Sharing uses the detail title, which is the listing title.
     */
    public String getShareText() {
        return getListingDetailTitle();
    }

    public String getListingDetailTitle() {
        return getTitle();
    }

    /**
     * ListingHelper builds the bedroom text from this listing's fields.
     */
    public String getListingDetailSubtitle() {
        return ListingHelper.getRentalHomesBedroomText(this);
    }

    /**
     * Builds up to two lines: a size and year line, then an availability line. For acres "1", year
     * "1990" and no available date the result is "1 acre | built 1990\nAvailable Now". With acres
     * "0" or empty and no year, only the availability line remains.
     */
    public String getListingDetailSubSubtitle() {
        StringBuilder sb = new StringBuilder();

        String acres = getAcre();
        String builtYear = getBuildYear();
        Date availableDate = getAvailableDate();

        // An acre value of "0" counts as absent. Only the exact string "1" takes the singular
        // "acre", so "1.0" is shown as "1.0 acres".
        if(!TextUtils.isEmpty(acres) && !acres.equals("0")) {
            sb.append(acres);
            if(acres.equals("1")) {
                sb.append(" acre");
            }
            else {
                sb.append(" acres");
            }
            // The separator is added only when a build year will follow, so a listing with acres
            // but no year does not end in " | ".
            if(!TextUtils.isEmpty(builtYear)) {
                sb.append(" | ");
            }
        }

        if(!TextUtils.isEmpty(builtYear)) {
            sb.append("built ");
            sb.append(builtYear);
        }

        // The newline goes in only when the first line has text, so the availability line never
        // starts with a blank line.
        if(!sb.toString().isEmpty()) {
            sb.append("\n");
        }

        // The date is formatted with getAvailableDateDisplayFormat, the same pattern
        // convertFromJson uses to parse availableDate from search JSON.
        if(availableDate!=null) {
            sb.append("Available ");
            SimpleDateFormat sdf = getAvailableDateDisplayFormat();
            sb.append(sdf.format(availableDate));
        }
        else {
            sb.append("Available Now");
        }

        return sb.toString();
    }

    public String getCreatedTimeAgo() {
        return DateHelper.timeAgoFromDate(getCreatedDate());
    }

    public String getContactFirstName() {
        return FormatHelper.getFirstName(getContactName());
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so the "" that convertFromJson stores for a
     * missing contactSms means no texting.
     */
    public boolean textingAvailable() { return !TextUtils.isEmpty(getActiveCellPhone()); }

    public boolean facebookAvailable() {
        return false;
    }

    public boolean usingBandwidthPhone() { return false; }

    public String getThumbnailUrl() {
        return ListingHelper.getThumbnailUrl(this);
    }

    public String getFormattedCityState() {
        return FormatHelper.getCityState(realmGet$city(), realmGet$state());
    }

    @Override
    public LegalDisclaimer getLegalDisclaimer(Context context) {
        return null;
    }

    @Override
    public String getListingDetailFooter() {
        return null;
    }

    /**
     * Null or empty means no call option. The contact fields default to "" when parsed, so this
     * length check is what rules them out.
     */
    public boolean callingAvailable() { return getPhone()!=null && getPhone().length() > 0; }

    public boolean emailingAvailable() {
        return getEmail()!=null && getEmail().length() > 0;
    }

    /**
     * True when at least one of phone, email or cell phone is non-empty.
     */
    @Override
    public boolean hasAnyContactInfo() {
        return callingAvailable() || emailingAvailable() || textingAvailable();
    }

    public boolean websiteAvailable() { return false; }

    /**
     * Returns at most two titled sections: who pays each utility, then lease terms. A section with
     * no rows is left out, so the result can be an empty list. Each utility becomes a name and
     * paid-by row. A lease term value appears only when it is non-null, and the two boolean terms
     * appear only when true, shown as "Yes".
     */
    public ArrayList<SpecItems> getFooterSpecifications() {

        ArrayList<SpecItem> whoPays = new ArrayList<SpecItem>(9);
        if(getUtilities()!= null) {
            for (UtilityOption utility : getUtilities()) {
                String name = utility.getName();
                String paidBy = utility.getPaidBy();
                whoPays.add(SpecItem.build(name, paidBy));
            }
        }

        ArrayList<SpecItem> leaseTerms = new ArrayList<SpecItem>(7);
        LeaseTerms lt = getLeaseTerms();
        if(lt!= null) {
            AddSpecItemIfNotNull(leaseTerms, "Lease Length", lt.getLeaseLengthFormatted());
            AddSpecItemIfNotNull(leaseTerms, "Security Deposit",lt.getSecurityDepositFormatted());
            AddSpecItemIfNotNull(leaseTerms, "Amount Refundable",lt.getAmountRefundable());
            AddSpecItemIfNotNull(leaseTerms, "Pet Deposit",lt.getPetDeposit());
            AddSpecItemIfNotNull(leaseTerms, "Monthly Pet Fee",lt.getMonthlyPetFee());
            AddSpecItemIfNotNull(leaseTerms, "Application Fee",lt.getApplicationFee());
            // A false or unset credit or background-check flag adds no row, rather than a "No"
            // row.
            if (lt.isOnApprovedCredit()) {
                leaseTerms.add(SpecItem.build("On Approved Credit","Yes"));
            }
            if(lt.isBackgroundCheckRequired()) {
                leaseTerms.add(SpecItem.build("Background Check","Yes"));
            }
        }

        // Order is fixed: utilities first, then lease terms, whenever both have rows.
        ArrayList<SpecItems>  sections = new ArrayList<SpecItems>(2);

        if(!whoPays.isEmpty()) {
            sections.add(SpecItems.build("Who Pays Utilities", whoPays));
        }

        if(!leaseTerms.isEmpty()) {
            sections.add(SpecItems.build("Lease Terms", leaseTerms));
        }

        return sections;
    }

    /**
     * Skips the row when the list, the label or the value is null. Empty strings still produce a
     * row.
     */
    private void AddSpecItemIfNotNull(ArrayList<SpecItem> specItems, String name, String valueText) {
            if(specItems != null && name != null && valueText != null) {
                specItems.add(SpecItem.build(name, valueText));
            }
    }

    /**
     * An amenity with no value is shown as "Yes". One with a value, such as a count, shows that
     * value next to its key.
     */
    public ArrayList<SpecItem> getPropertyAmenitiesSpecs() {
        ArrayList<SpecItem> specItems = new ArrayList<SpecItem>(3);
        if(getPropertyAmenities() != null) {
            for (Amenity amenity : getPropertyAmenities()) {
                String value = TextUtils.isEmpty(amenity.getValue()) ? "Yes" : amenity.getValue();
                specItems.add(SpecItem.build(amenity.getKey(), value));
            }
        }
        return specItems;
    }

    /**
     * Same mapping as getPropertyAmenitiesSpecs, applied to the community amenity list.
     */
    public ArrayList<SpecItem> getCommunityAmenitiesSpecs() {
        ArrayList<SpecItem> specItems = new ArrayList<SpecItem>(3);
        if(getCommunityAmenities() != null) {
            for (Amenity amenity : getCommunityAmenities()) {
                String value = TextUtils.isEmpty(amenity.getValue()) ? "Yes" : amenity.getValue();
                specItems.add(SpecItem.build(amenity.getKey(), value));
            }
        }
        return specItems;
    }

    /**
     * Always returns a new empty list, so this listing has no general spec rows.
     */
    public ArrayList<SpecItem> getSpecifications() {
        return new ArrayList<SpecItem>(0);
    }

    /**
     * Every billing accessor from here down returns null, and every billing setter discards its
     * argument, so nothing set through them is kept.
     */
    public String getBillingFirstName() {
        return null;
    }
    public void setBillingFirstName(String billingFirstName) {

    }
    public String getBillingLastName() {
        return null;
    }
    public void setBillingLastName(String billingLastName) {

    }
    public String getBillingCardNumber() {
        return null;
    }
    public void setBillingCardNumber(String billingCardNumber) {

    }
    public BaseOption getBillingExpirationMonth() {
        return null;
    }
    public void setBillingExpirationMonth(BaseOption expirationMonth) {

    }
    public BaseOption getBillingExpirationYear() {
        return null;
    }
    public void setBillingExpirationYear(BaseOption expirationYear) {

    }
    public String getBillingSecurityCode() {
        return null;
    }
    public void setBillingSecurityCode(String securityCode) {

    }
    public String getBillingAddress1() {
        return null;
    }
    public void setBillingAddress1(String address1) {

    }
    public String getBillingAddress2() {
        return null;
    }
    public void setBillingAddress2(String address2) {

    }
    public String getBillingCity() {
        return null;
    }
    public void setBillingCity(String billingCity) {

    }
    public BaseOption getBillingState() {
        return null;
    }
    public void setBillingState(BaseOption state) {

    }
    public String getBillingZip() {
        return null;
    }
    public void setBillingZip(String billingZip) {

    }
    public String getBillingPhone() {
        return null;
    }
    public void setBillingPhone(String phone) {

    }
    /**
     * Returns a fixed label for every rental listing.
     */
    public String getAdJobTypeName() {
        return "for rent";
    }
    public String getBusinessName() {
        return null;
    }
    public void setExtraName(String extraName) {

    }
    /**
     * The extra name is the property type name, so it is null when no property type is set.
     * setExtraName above does not store anything.
     */
    public String getExtraName() {
        return getPropertyTypeName();
    }
    public Date getExpireDate() {
        return null;
    }
    public void setExpireDate(Date expireDate) {

    }
    /**
     * Always false; getFeaturedDates and getExpireDate below return null.
     */
    public boolean hasActiveFeaturedDate(boolean useVerticalTime) {
        return false;
    }
    public RealmList<Date> getFeaturedDates() {
        return null;
    }
    public void setFeaturedDates(RealmList<Date> featuredDates) {

    }
    public String getUrl() {
        return null;
    }
    public void setUrl(String url) {

    }

    /**
     * populate with a draft listing id
     */
    public void populateWithDraftId() {
        // The draft id comes from ListingHelper. convertToJsonForPost recognises it through
        // hasDraftListingId and leaves the id out of the post body.
        setId(ListingHelper.getDraftListingId());
    }

    /**
     * Does this listing have a draft listing id?
     *
     * @return true, if it is a draft listing id. false if otherwise
     */
    public boolean hasDraftListingId() {
        // Delegates the check to ListingHelper using the current id.
        return ListingHelper.hasDraftListingId(getId());
    }

    /**
     * Stores the enum ordinal, so reordering the Phase constants would change what existing stored
     * values mean.
     */
    public void setPhase(Phase phase) {
        realmSet$phase(phase.ordinal());
    }

    public Phase getPhase() {
        // Indexes Phase.values() with the stored ordinal. A new object has phase 0 and reads back
        // as the first constant; a stored number outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        return Phase.values()[realmGet$phase()];
    }

    public boolean getFavorite() {
        return isFavorite();
    }

    public boolean isFavorite() {
        return realmGet$favorite();
    }

    public void setFavorite(boolean favorite) {
        realmSet$favorite(favorite);
    }

    public boolean isSold() {
        return realmGet$sold();
    }

    public void setSold(boolean sold) {
        realmSet$sold(sold);
    }

    public String getMainCategoryName() {
        return null;
    }

    public String getSubCategoryName() {
        return null;
    }

    /**
     * Null when no seller type is set. convertFromJson always looks up the "landlord" seller type.
     */
    public String getSellerTypeName() { return getSellerType() != null ? getSellerType().getName() : null; }

    /**
     * Serialises this listing with its own photo list through convertToJsonForPost.
     */
    public JsonElement toJson() {
        return RentalHomeListing.convertToJsonForPost(this, getPhotos());
    }

    /**
     * Always true; setNoBilling ignores its argument, so this cannot be changed.
     */
    public boolean isNoBilling() { return true; }
    public void setNoBilling(boolean noBilling) { }

    public int getPlaceholderImageId() { return R.drawable.noimage_home; }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public void setVideo(String videoUrl) {

    }

    @Override
    public Date getMemberSinceDate() {
        return null;
    }

    @Override
    public void setMemberSinceDate(Date date) {

    }

    public boolean isFeatured() { return featured; }

    public void setFeatured(boolean featured) { this.featured = featured; }

    /**
     * Expects a JSON object with an "edges" array whose elements each wrap a listing in "node". A
     * null or non-object response gives an empty list. Edges whose node is missing are skipped,
     * because convertFromJson returns null for a null object. Each listing comes back unmanaged.
     */
    public static List<RentalHomeListing> convertFromSearchListingsJsonResponse(Context context, JsonElement response) {
        Realm realm = DataStore.Companion.getRealm();
        List<RentalHomeListing> listings = new ArrayList<RentalHomeListing>();
        JsonArray edges;
        JsonObject rootObj = JsonHelper.jsonObjectFromElement(response);
        if(rootObj != null) {
            // With no "edges" array, edges stays null and the loop below is skipped.
            edges = JsonHelper.getJsonArrayUnderObject(rootObj, "edges");
        }
        else {
            edges = null;
        }

        if(edges != null) {
            for(JsonElement element : edges) {
                JsonObject obj = JsonHelper.getJsonObjectUnderElement(element, "node");
                RentalHomeListing listing = convertFromJson(realm, obj);
                if(listing != null) {
                    listings.add(listing);
                }
            }
        }

        return listings;
    }

    /**
     * Unwraps data.listing. A null response, or a missing "data" or "listing" object, leaves node
     * null, and convertFromJson then returns null.
     */
    public static RentalHomeListing convertFromListingDetailsJsonResponse(Context context, JsonElement response) {
        RentalHomeListing listing;

        Realm realm = DataStore.Companion.getRealm();

        JsonObject node = null;

        JsonObject dataObj = null;
        if(response != null) {
            dataObj = JsonHelper.getJsonObjectUnderElement(response, "data");
        }
        if(dataObj != null) {
            node = JsonHelper.getJsonObjectUnderObject(dataObj, "listing");
        }

        listing = convertFromJson(realm, node);

        return listing;
    }

    /**
     * Here the listing arrives as a JSON string under data.checkListingId and is parsed a second
     * time. A missing string leaves node null and the result is null.
     */
    public static RentalHomeListing convertFromCheckListingIdJsonResponse(Context context, JsonElement response) {
        Realm realm = DataStore.Companion.getRealm();

        JsonObject dataObj = null;
        if(response != null) {
            dataObj = JsonHelper.getJsonObjectUnderElement(response, "data");
        }

        JsonObject node = null;
        if(dataObj != null) {
            String checkListingIdJsonStr = JsonHelper.getStringFromObject(dataObj, "checkListingId", null);
            if(checkListingIdJsonStr != null) {
                JsonParser parser = new JsonParser();
                // The string must contain a JSON object. Malformed text or another JSON type makes
                // Gson throw, and this method does not catch it.
                node = parser.parse(checkListingIdJsonStr).getAsJsonObject();
            }
        }

        RentalHomeListing listing = convertFromCheckListingIdJson(realm, node);

        return listing;
    }

    /**
     * Same edges and node walk as the search conversion, but each node goes through the
     * my-listings parser, which adds the owner-side fields.
     */
    public static List<RentalHomeListing> convertFromMyListingsJsonResponse(Context context, JsonElement response) {
        Realm realm = DataStore.Companion.getRealm();
        List<RentalHomeListing> listings = new ArrayList<RentalHomeListing>();
        JsonArray edges;
        JsonObject rootObj = JsonHelper.jsonObjectFromElement(response);
        if(rootObj != null) {
            edges = JsonHelper.getJsonArrayUnderObject(rootObj, "edges");
        }
        else {
            edges = null;
        }

        if(edges != null) {
            for(JsonElement element : edges) {
                JsonObject obj = JsonHelper.getJsonObjectUnderElement(element, "node");
                RentalHomeListing listing = convertFromMyListingsJson(realm, obj);
                if(listing != null) {
                    listings.add(listing);
                }
            }
        }

        return listings;
    }

    /**
     * Runs the general parser, then overwrites id, status, expiresIn and activeSince with the
     * values from the my-listings JSON. A missing key now gives "" instead of the general parser's
     * value; for example status becomes "" rather than STATUS_ACTIVE.
     */
    private static RentalHomeListing convertFromMyListingsJson(Realm realm, JsonObject jsonObject) {
        RentalHomeListing listing = convertFromJson(realm, jsonObject);
        if(listing != null) {
            // Replaces the id taken from "id" with "listingId". This has to run after
            // convertFromJson, or the general parser would put the other id back.
            String id = JsonHelper.getStringFromObject(jsonObject, "listingId", "");
            listing.setId(id);
            listing.setStatus(JsonHelper.getStringFromObject(jsonObject, "status", ""));
            listing.setExpiresIn(JsonHelper.getStringFromObject(jsonObject, "expiresIn", ""));
            listing.setActiveSince(JsonHelper.getStringFromObject(jsonObject, "activeSince", ""));

            String createDateStr = JsonHelper.getStringFromObject(jsonObject, "createDate", "");
            // Month abbreviations are parsed in English, as the server sends them. An empty or
            // unparseable date leaves createdDate null, which puts the listing at the null end of
            // the createdDate sort.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            Date createDate = null;
            try {
                createDate = sdf.parse(createDateStr);
            }
            catch (Exception e) {
            }
            listing.setCreatedDate(createDate);
        }
        return listing;
    }

    /**
     * Runs the general parser, then overwrites address, available date, pet and smoking rules,
     * lease terms, the four option fields, both amenity lists, utilities, contact company, website
     * and photos with the keys this response uses. Because these assignments come later, they
     * replace what convertFromJson set; for example petsDescription from "petsPolicy" replaces the
     * one from "petsDescription".
     */
    private static RentalHomeListing convertFromCheckListingIdJson(Realm realm, JsonObject jsonObject) {
        RentalHomeListing listing = convertFromJson(realm, jsonObject);
        if(listing != null) {
            // Takes the id from "listingId"; when that key is missing the id becomes "", replacing
            // the one parsed from "id".
            String id = JsonHelper.getStringFromObject(jsonObject, "listingId", "");
            listing.setId(id);
            listing.setAddress1(JsonHelper.getStringFromObject(jsonObject, "address", ""));

            // The trailing 'Z' is matched as literal text, so the timestamp is read in the
            // formatter's default time zone, not as UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            Date availableDate = null;

            try {
                // A missing date passes null to parse, which throws. The catch leaves
                // availableDate null, which also clears the date parsed earlier by
                // convertFromJson.
                String dateStr = JsonHelper.getStringFromObject(jsonObject, "availableDate", null);
                availableDate = sdf.parse(dateStr);
            }
            catch (Exception e) {
            }
            listing.setAvailableDate(availableDate);
            // Cat and dog flags come only from this response; the general parser does not set
            // them. A missing key gives false.
            listing.setCatsAllowed(JsonHelper.getBooleanFromObject(jsonObject, "allowCats", false));
            listing.setDogsAllowed(JsonHelper.getBooleanFromObject(jsonObject, "allowDogs", false));
            listing.setPetsDescription(JsonHelper.getStringFromObject(jsonObject, "petsPolicy", ""));
            listing.setSmokingDescription(JsonHelper.getStringFromObject(jsonObject, "smokingPolicy", ""));
            listing.setLeaseTerms(LeaseTerms.Companion.buildFromCheckListingIdJson(realm, jsonObject));
            // Each option is looked up by its table key and the value sent by the server. A value
            // with no matching option is handed to the setter as whatever the lookup returns.
            listing.setWasherDryer(BaseOption.queryOptionWithKey(realm, Vertical.RentalHomes, "pal_washerDryer", JsonHelper.getStringFromObject(jsonObject, "washerDryer", "")));
            listing.setParking(BaseOption.queryOptionWithKey(realm, Vertical.RentalHomes, "pal_parking", JsonHelper.getStringFromObject(jsonObject, "parking", "")));
            listing.setAirConditioning(BaseOption.queryOptionWithKey(realm, Vertical.RentalHomes, "pal_airConditioning", JsonHelper.getStringFromObject(jsonObject, "airConditioning", "")));
            listing.setHeating(BaseOption.queryOptionWithKey(realm, Vertical.RentalHomes, "pal_heating", JsonHelper.getStringFromObject(jsonObject, "heating", "")));
            // This response names the property amenity array "amenities", not "propertyAmenities"
            // as in the general JSON.
            listing.setPropertyAmenities(Amenity.Companion.buildFromJson(JsonHelper.getJsonArrayUnderObject(jsonObject, "amenities")));
            listing.setCommunityAmenities(Amenity.Companion.buildFromJson(JsonHelper.getJsonArrayUnderObject(jsonObject, "communityAmenities")));
            listing.setUtilities(UtilityOption.Companion.buildFromJson(realm, JsonHelper.getJsonObjectUnderElement(jsonObject, "utilities")));
            listing.setCompany(JsonHelper.getStringFromObject(jsonObject, "contactCompany", ""));
            listing.setWebsite(JsonHelper.getStringFromObject(jsonObject, "contactWebsite", ""));


            // Replaces any photos set by the general parser. Each object in "imageUrls" becomes
            // one Photo with its url and id, defaulting to "". Non-object entries are skipped. A
            // missing array still leaves an empty list, not null.
            RealmList<Photo> photos = new RealmList<Photo>();
            JsonArray imageUrlsArray = JsonHelper.getJsonArrayUnderObject(jsonObject, "imageUrls");
            if(imageUrlsArray != null) {
                for(JsonElement element : imageUrlsArray) {
                    if(element != null && element.isJsonObject()) {
                        JsonObject imageUrlObj = element.getAsJsonObject();
                        String url = JsonHelper.getStringFromObject(imageUrlObj, "url", "");
                        String photoId = JsonHelper.getStringFromObject(imageUrlObj, "id", "");
                        Photo photo = new Photo();
                        photo.setUrl(url);
                        photo.setId(photoId);
                        photos.add(photo);
                    }
                }
            }
            listing.setPhotos(photos);
        }
        return listing;
    }

    /**
     * A new formatter is created on every call because SimpleDateFormat is not thread-safe. The
     * same pattern is used to parse availableDate in convertFromJson and to display it, so both
     * use the same form.
     */
    public static SimpleDateFormat getAvailableDateDisplayFormat() {
        return new SimpleDateFormat("MMM d, yyyy", Locale.US);
    }

    /**
     * Builds a new unmanaged listing from a server listing object, or returns null when the object
     * is null. Strings fall back to "", booleans to false, numbers to 0, and status to
     * STATUS_ACTIVE. The seller type is always the "landlord" option. The Realm is used only to
     * look up options, not to store the listing.
     */
    public static RentalHomeListing convertFromJson(Realm realm, JsonObject jsonObject) {
        RentalHomeListing listing = null;
        if(jsonObject != null) {
            listing = new RentalHomeListing();
            Vertical vertical = Vertical.RentalHomes;
            Date availableDate = null;
            try {
                // A missing date passes null to parse, which throws. The catch leaves
                // availableDate null, and so does text that does not match the display pattern.
                String dateStr = JsonHelper.getStringFromObject(jsonObject, "availableDate", null);
                SimpleDateFormat sdf = getAvailableDateDisplayFormat();
                availableDate = sdf.parse(dateStr);
            }
            catch (Exception e) {
            }
            listing.setAvailableDate(availableDate);
            listing.setFullAddress(JsonHelper.getStringFromObject(jsonObject, "fullAddress", ""));
            listing.setBathrooms(BaseOption.queryOptionWithKey(realm, vertical, "pal_bathrooms", JsonHelper.getStringFromObject(jsonObject, "bathrooms", "")));
            String bedroomKey = JsonHelper.getStringFromObject(jsonObject, "bedrooms", "");
            // The keys "0" and "-1" are tried as alternatives. If the option table has no bedroom
            // row for the key the server sent, the other key is used. For example, the server
            // sends "0", no "pal_bedrooms" option has key "0", so bedroomKey becomes "-1" and that
            // option is looked up below. Every other key goes through unchanged.
            if(bedroomKey.equalsIgnoreCase("0") || bedroomKey.equalsIgnoreCase("-1")) {
                // see if we have one for this key
                BaseOption bedroomFound = BaseOption.queryOptionWithKey(realm, vertical, "pal_bedrooms", bedroomKey);
                if(bedroomFound == null) {
                    // we don't, so swap between "0" and "-1"
                    if(bedroomKey.equalsIgnoreCase("0")) {
                        bedroomKey = "-1";
                    }
                    else {
                        bedroomKey = "0";
                    }
                }
            }
            // setBedrooms detaches the looked-up row from Realm, so the listing keeps its own
            // copy.
            listing.setBedrooms(BaseOption.queryOptionWithKey(realm, vertical, "pal_bedrooms", bedroomKey));
            listing.setContactName(JsonHelper.getStringFromObject(jsonObject, "contactName", ""));
            listing.setEmail(JsonHelper.getStringFromObject(jsonObject, "contactEmail", ""));
            listing.setPhone(JsonHelper.getStringFromObject(jsonObject, "contactPhone", ""));
            listing.setCellPhone(JsonHelper.getStringFromObject(jsonObject, "contactSms", ""));
            listing.setId(JsonHelper.getStringFromObject(jsonObject, "id", ""));
            listing.setPropertyId(JsonHelper.getStringFromObject(jsonObject, "propertyId", ""));
            listing.setMemberId(JsonHelper.getStringFromObject(jsonObject, "memberId", ""));
            // The price goes through FormatHelper.getPrice with false before it is stored.
            // getPrice(true) adds " mo." only when the price is displayed.
            listing.setPrice(FormatHelper.getPrice(JsonHelper.getStringFromObject(jsonObject, "price", ""), false));
            // ListingHelper reads the photos from the JSON and sets them on the listing.
            ListingHelper.setPhotosFromJson(listing, jsonObject);
            listing.setSquareFoot(JsonHelper.getStringFromObject(jsonObject, "squareFeet", ""));
            listing.setTitle(JsonHelper.getStringFromObject(jsonObject, "title", ""));
            listing.setPetsAllowed(JsonHelper.getBooleanFromObject(jsonObject, "petsAllowed", false));
            listing.setPetsDescription(JsonHelper.getStringFromObject(jsonObject, "petsDescription", ""));
            listing.setSmokingAllowed(JsonHelper.getBooleanFromObject(jsonObject, "smokingAllowed", false));
            listing.setSmokingDescription(JsonHelper.getStringFromObject(jsonObject, "smokingDescription", ""));
            listing.setDescription(JsonHelper.getStringFromObject(jsonObject, "description", ""));
            listing.setLat(JsonHelper.getDoubleFromObject(jsonObject, "lat", 0.0));
            listing.setLon(JsonHelper.getDoubleFromObject(jsonObject, "lon", 0.0));
            // The raw JSON elements are passed on, so each builder deals with a missing or null
            // value itself.
            listing.setUtilities(UtilityOption.Companion.buildFromJson(realm, jsonObject.get("utilities")));
            listing.setLeaseTerms(LeaseTerms.Companion.buildFromJson(jsonObject.get("leaseTerms")));
            listing.setPropertyAmenities(Amenity.Companion.buildFromJson(jsonObject.get("propertyAmenities")));
            listing.setCommunityAmenities(Amenity.Companion.buildFromJson(jsonObject.get("communityAmenities")));
            listing.setListingUrl(JsonHelper.getStringFromObject(jsonObject, "listingUrl", ""));
            listing.setPropertyType(BaseOption.queryOptionWithKey(realm, vertical, "pal_propertyType", JsonHelper.getStringFromObject(jsonObject, "propertyType", "")));
            listing.setSellerType(BaseOption.queryOptionWithKey(realm, vertical, "sellerType", "landlord"));
            listing.setCity(JsonHelper.getStringFromObject(jsonObject, "city", ""));
            listing.setState(JsonHelper.getStringFromObject(jsonObject, "state", ""));
            listing.setZip(JsonHelper.getStringFromObject(jsonObject, "zip", ""));
            listing.setAcre(JsonHelper.getStringFromObject(jsonObject, "acres", ""));
            listing.setBuildYear(JsonHelper.getStringFromObject(jsonObject, "yearBuilt", ""));
            listing.setRibbonText(JsonHelper.getStringFromObject(jsonObject, "ribbonText", ""));
            listing.setNumFavorites(JsonHelper.getIntFromObject(jsonObject, "favoriteCount", 0));
            // A missing status is treated as active. The my-listings parser later overwrites this
            // value, with "" as its own fallback.
            listing.setStatus(JsonHelper.getStringFromObject(jsonObject, "status", STATUS_ACTIVE));
            listing.setCompanyName(JsonHelper.getStringFromObject(jsonObject, "companyName", ""));
        }
        return listing;
    }

    /**
     * Builds the create or update body from the listing's current fields. Option fields are sent
     * as their keys, except propertyType, which is sent as its name. Null strings become JSON
     * nulls. The photos parameter is not read here.
     */
    public static JsonObject convertToJsonForPost(RentalHomeListing listing, List<Photo> photos) {
        JsonObject jsonObj = new JsonObject();
        // A listing that still carries a draft id is posted without an id. A real id is included
        // so the request refers to the existing listing.
        if(listing.getId() != null && !listing.hasDraftListingId()) {       // don't send a draft listing id
            jsonObj.addProperty("id", listing.getId());
        }
        jsonObj.addProperty("propertyId", listing.getPropertyId());
        jsonObj.addProperty("address", listing.getAddress1());
        jsonObj.addProperty("city", listing.getCity());
        jsonObj.addProperty("state", listing.getState());
        jsonObj.addProperty("zip", listing.getZip());
        jsonObj.addProperty("title", listing.getTitle());
        // The unsuffixed price is used so " mo." never reaches the stripping step.
        jsonObj.addProperty("price", FormatHelper.stripPriceFormatting(listing.getPrice(false)));
        BaseOption bedrooms = listing.getBedrooms();
        // Option fields are added only when set, so an unset bedroom count is left out of the body
        // instead of being sent as null.
        if(bedrooms != null) {
            jsonObj.addProperty("bedrooms", bedrooms.getKey());
        }
        BaseOption bathrooms = listing.getBathrooms();
        if(bathrooms != null) {
            jsonObj.addProperty("bathrooms", bathrooms.getKey());
        }
        jsonObj.addProperty("squareFeet", FormatHelper.stripNumberFormatting(listing.getSquareFoot()));
        jsonObj.addProperty("yearBuilt", listing.getBuildYear());
        jsonObj.addProperty("description", listing.getDescription());

        String availableDateStr;
        if(listing.getAvailableDate() != null) {
            // The post uses a date-only form, unlike the display and parse formats above.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);       // ISO 8601 date
            availableDateStr = sdf.format(listing.getAvailableDate());
        }
        else {
            availableDateStr = null;
        }
        // A null date string is added as a JSON null, so the key is always present.
        jsonObj.addProperty("availableDate", availableDateStr);
        // LeaseTerms writes its own properties straight into this object and handles a null lease
        // terms value itself.
        LeaseTerms.Companion.convertToJsonForPost(jsonObj, listing.getLeaseTerms());
        BaseOption washerDryer = listing.getWasherDryer();
        if(washerDryer != null) {
            jsonObj.addProperty("washerDryer", washerDryer.getKey());
        }
        BaseOption parking = listing.getParking();
        if(parking != null) {
            jsonObj.addProperty("parking", parking.getKey());
        }
        BaseOption airConditioning = listing.getAirConditioning();
        if(airConditioning != null) {
            jsonObj.addProperty("airConditioning", airConditioning.getKey());
        }
        BaseOption heating = listing.getHeating();
        if(heating != null) {
            jsonObj.addProperty("heating", heating.getKey());
        }
        // Amenities with no value are sent as bare keys in the "amenities" array. An amenity with
        // a value becomes its own top-level property: a key "k" with value "2" adds "k": "2" to
        // the root object rather than to the array.
        JsonArray propAmenities = new JsonArray();
        if(listing.getPropertyAmenities() != null) {
            for(Amenity amenity : listing.getPropertyAmenities()) {
                String value = amenity.getValue();
                if(TextUtils.isEmpty(value)) {
                    propAmenities.add(amenity.getKey());
                }
                else {
                    jsonObj.addProperty(amenity.getKey(), value);
                }
            }
        }
        jsonObj.add("amenities", propAmenities);
        JsonArray communityAmenities = new JsonArray();
        if(listing.getCommunityAmenities() != null) {
            for(Amenity amenity : listing.getCommunityAmenities()) {
                String value = amenity.getValue();
                if(TextUtils.isEmpty(value)) {
                    communityAmenities.add(amenity.getKey());
                }
                else {
                    jsonObj.addProperty(amenity.getKey(), value);
                }
            }
        }
        jsonObj.add("communityAmenities", communityAmenities);
        // Utilities become one object mapping each utility key to who pays it. A repeated key
        // keeps the last paid-by value.
        JsonObject utilities = new JsonObject();
        if(listing.getUtilities() != null) {
            for(UtilityOption utility : listing.getUtilities()) {
                utilities.addProperty(utility.getKey(), utility.getPaidBy());
            }
        }
        jsonObj.add("utilities", utilities);
        jsonObj.addProperty("allowCats", listing.getCatsAllowed());
        jsonObj.addProperty("allowDogs", listing.getDogsAllowed());
        jsonObj.addProperty("petsPolicy", listing.getPetsDescription());
        jsonObj.addProperty("smokingAllowed", listing.getSmokingAllowed());
        jsonObj.addProperty("smokingPolicy", listing.getSmokingDescription());
        // The property type is sent by name. A listing parsed from JSON stores the option looked
        // up by key, so the name is what goes back to the server.
        jsonObj.addProperty("propertyType", listing.getPropertyTypeName());
        jsonObj.addProperty("contactName", listing.getContactName());
        jsonObj.addProperty("contactCompany", listing.getCompany()); // this is company
        jsonObj.addProperty("contactWebsite", listing.getWebsite());
        jsonObj.addProperty("contactEmail", listing.getEmail());
        jsonObj.addProperty("contactPhone", listing.getPhone());
        jsonObj.addProperty("contactSms", listing.getCellPhone());
        jsonObj.addProperty("lat", listing.getLat());
        jsonObj.addProperty("lon", listing.getLon());
        jsonObj.addProperty("status", listing.getStatus());
        jsonObj.addProperty("acres", listing.getAcre());
        // These two flags are always sent with the same fixed values.
        jsonObj.addProperty("isMultipleListings", false);
        jsonObj.addProperty("hasAcceptedTerms", true);
        return jsonObj;
    }

    /**
     * Convenience overloads that use the shared Realm from DataStore; this one returns live
     * results, not a snapshot.
     */
    public static List<?> queryListings(Phase phase) {
        return queryListings(DataStore.Companion.getRealm(), phase, false);
    }

    public static List<?> queryListings(Phase phase, boolean fromSnapshot) {
        return queryListings(DataStore.Companion.getRealm(), phase, fromSnapshot);
    }

    /**
     * return listings of a certain phase
     */
    public static List<?> queryListings(Realm realm, Phase phase, boolean fromSnapshot) {
        // Filters on the stored phase ordinal, so only listings whose phase matches exactly are
        // returned.
        RealmResults<RentalHomeListing> results = realm.where(RentalHomeListing.class)
                .equalTo("phase", phase.ordinal())
                .findAll();
        Sort sort;
        // Drafts are listed by createdDate descending and every other phase ascending.
        if(phase == Phase.DRAFT) {
            sort = Sort.DESCENDING;
        }
        else {
            sort = Sort.ASCENDING;
        }
        results = results.sort("createdDate", sort);
        // Live RealmResults change as the stored data changes. A snapshot keeps a fixed set of
        // objects, which is useful while the caller changes listings during a loop.
        return fromSnapshot ? results.createSnapshot() : results;
    }

    /**
     * From here down are the realmGet$ and realmSet$ accessors of the proxy interface. On a plain
     * object they read and write the fields directly. All getters and setters above go through
     * them so a Realm proxy can redirect the access to stored data.
     */
    @Override
    public String realmGet$acre() {
        return acre;
    }

    @Override
    public String realmGet$activeSince() {
        return activeSince;
    }

    @Override
    public String realmGet$address1() {
        return address1;
    }

    @Override
    public String realmGet$address2() {
        return address2;
    }

    @Override
    public BaseOption realmGet$airConditioning() {
        return airConditioning;
    }

    @Override
    public Date realmGet$availableDate() {
        return availableDate;
    }

    @Override
    public BaseOption realmGet$bathrooms() {
        return bathrooms;
    }

    @Override
    public BaseOption realmGet$bedrooms() {
        return bedrooms;
    }

    @Override
    public String realmGet$buildYear() {
        return buildYear;
    }

    @Override
    public boolean realmGet$catsAllowed() {
        return catsAllowed;
    }

    @Override
    public String realmGet$cellPhone() {
        return cellPhone;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    /**
     * The list accessors return a raw RealmList, and the typed getters above return it as
     * RealmList<Amenity>, RealmList<Photo> or RealmList<UtilityOption> without a cast.
     */
    @Override
    public RealmList realmGet$communityAmenities() {
        return communityAmenities;
    }

    @Override
    public String realmGet$company() {
        return company;
    }

    @Override
    public String realmGet$companyName() {
        return companyName;
    }

    @Override
    public String realmGet$contactName() {
        return contactName;
    }

    @Override
    public Date realmGet$createdDate() {
        return createdDate;
    }

    @Override
    public String realmGet$defaultImageUrl() {
        return defaultImageUrl;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public boolean realmGet$dogsAllowed() {
        return dogsAllowed;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$expiresIn() {
        return expiresIn;
    }

    @Override
    public boolean realmGet$favorite() {
        return favorite;
    }

    @Override
    public String realmGet$fullAddress() {
        return fullAddress;
    }

    @Override
    public BaseOption realmGet$heating() {
        return heating;
    }

    /**
     * Returns the primary key field that getId and the JSON builders read.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public double realmGet$lat() {
        return lat;
    }

    @Override
    public LeaseTerms realmGet$leaseTerms() {
        return leaseTerms;
    }

    @Override
    public String realmGet$listingUrl() {
        return listingUrl;
    }

    @Override
    public double realmGet$lon() {
        return lon;
    }

    @Override
    public String realmGet$memberId() {
        return memberId;
    }

    @Override
    public boolean realmGet$needsExtraPopulate() {
        return needsExtraPopulate;
    }

    @Override
    public int realmGet$numFavorites() {
        return numFavorites;
    }

    @Override
    public int realmGet$numViews() {
        return numViews;
    }

    @Override
    public BaseOption realmGet$parking() {
        return parking;
    }

    @Override
    public boolean realmGet$petsAllowed() {
        return petsAllowed;
    }

    @Override
    public String realmGet$petsDescription() {
        return petsDescription;
    }

    /**
     * Returns the raw ordinal; getPhase turns it back into a Phase.
     */
    @Override
    public int realmGet$phase() {
        return phase;
    }

    @Override
    public String realmGet$phone() {
        return phone;
    }

    @Override
    public boolean realmGet$phoneAcceptsTexts() {
        return phoneAcceptsTexts;
    }

    @Override
    public RealmList realmGet$photos() {
        return photos;
    }

    @Override
    public Date realmGet$postedDate() {
        return postedDate;
    }

    @Override
    public String realmGet$price() {
        return price;
    }

    @Override
    public RealmList realmGet$propertyAmenities() {
        return propertyAmenities;
    }

    @Override
    public String realmGet$propertyId() {
        return propertyId;
    }

    @Override
    public BaseOption realmGet$propertyType() {
        return propertyType;
    }

    @Override
    public String realmGet$ribbonText() {
        return ribbonText;
    }

    @Override
    public BaseOption realmGet$sellerType() {
        return sellerType;
    }

    @Override
    public boolean realmGet$showPhoneNumber() {
        return showPhoneNumber;
    }

    @Override
    public boolean realmGet$smokingAllowed() {
        return smokingAllowed;
    }

    @Override
    public String realmGet$smokingDescription() {
        return smokingDescription;
    }

    @Override
    public boolean realmGet$sold() {
        return sold;
    }

    @Override
    public String realmGet$squareFoot() {
        return squareFoot;
    }

    @Override
    public String realmGet$state() {
        return state;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public RealmList realmGet$utilities() {
        return utilities;
    }

    @Override
    public BaseOption realmGet$washerDryer() {
        return washerDryer;
    }

    @Override
    public String realmGet$website() {
        return website;
    }

    @Override
    public String realmGet$zip() {
        return zip;
    }

    /**
     * Setters store exactly what they receive. The detaching, list creation and ordinal conversion
     * all happen in the public setters above, not here.
     */
    @Override
    public void realmSet$acre(String acre) {
        this.acre = acre;
    }

    @Override
    public void realmSet$activeSince(String activeSince) {
        this.activeSince = activeSince;
    }

    @Override
    public void realmSet$address1(String address1) {
        this.address1 = address1;
    }

    @Override
    public void realmSet$address2(String address2) {
        this.address2 = address2;
    }

    @Override
    public void realmSet$airConditioning(BaseOption airConditioning) {
        this.airConditioning = airConditioning;
    }

    @Override
    public void realmSet$availableDate(Date availableDate) {
        this.availableDate = availableDate;
    }

    @Override
    public void realmSet$bathrooms(BaseOption bathrooms) {
        this.bathrooms = bathrooms;
    }

    @Override
    public void realmSet$bedrooms(BaseOption bedrooms) {
        this.bedrooms = bedrooms;
    }

    @Override
    public void realmSet$buildYear(String buildYear) {
        this.buildYear = buildYear;
    }

    @Override
    public void realmSet$catsAllowed(boolean catsAllowed) {
        this.catsAllowed = catsAllowed;
    }

    @Override
    public void realmSet$cellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
    }

    @Override
    public void realmSet$communityAmenities(RealmList communityAmenities) {
        this.communityAmenities = communityAmenities;
    }

    @Override
    public void realmSet$company(String company) {
        this.company = company;
    }

    @Override
    public void realmSet$companyName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public void realmSet$contactName(String contactName) {
        this.contactName = contactName;
    }

    @Override
    public void realmSet$createdDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public void realmSet$defaultImageUrl(String defaultImageUrl) {
        this.defaultImageUrl = defaultImageUrl;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$dogsAllowed(boolean dogsAllowed) {
        this.dogsAllowed = dogsAllowed;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$expiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    @Override
    public void realmSet$favorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public void realmSet$fullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    @Override
    public void realmSet$heating(BaseOption heating) {
        this.heating = heating;
    }

    /**
     * Writes the primary key. populateWithDraftId and both id-overriding parsers reach this
     * through setId.
     */
    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$lat(double lat) {
        this.lat = lat;
    }

    @Override
    public void realmSet$leaseTerms(LeaseTerms leaseTerms) {
        this.leaseTerms = leaseTerms;
    }

    @Override
    public void realmSet$listingUrl(String listingUrl) {
        this.listingUrl = listingUrl;
    }

    @Override
    public void realmSet$lon(double lon) {
        this.lon = lon;
    }

    @Override
    public void realmSet$memberId(String memberId) {
        this.memberId = memberId;
    }

    @Override
    public void realmSet$needsExtraPopulate(boolean needsExtraPopulate) {
        this.needsExtraPopulate = needsExtraPopulate;
    }

    @Override
    public void realmSet$numFavorites(int numFavorites) {
        this.numFavorites = numFavorites;
    }

    @Override
    public void realmSet$numViews(int numViews) {
        this.numViews = numViews;
    }

    @Override
    public void realmSet$parking(BaseOption parking) {
        this.parking = parking;
    }

    @Override
    public void realmSet$petsAllowed(boolean petsAllowed) {
        this.petsAllowed = petsAllowed;
    }

    @Override
    public void realmSet$petsDescription(String petsDescription) {
        this.petsDescription = petsDescription;
    }

    /**
     * Stores the ordinal passed by setPhase. Any int is accepted here, but getPhase can read back
     * only values inside the Phase range.
     */
    @Override
    public void realmSet$phase(int phase) {
        this.phase = phase;
    }

    @Override
    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    @Override
    public void realmSet$phoneAcceptsTexts(boolean phoneAcceptsTexts) {
        this.phoneAcceptsTexts = phoneAcceptsTexts;
    }

    /**
     * Replaces the whole list reference. The check-listing-id parser and setPhotos both go through
     * here, so earlier photos are dropped, not merged.
     */
    @Override
    public void realmSet$photos(RealmList photos) {
        this.photos = photos;
    }

    @Override
    public void realmSet$postedDate(Date postedDate) {
        this.postedDate = postedDate;
    }

    @Override
    public void realmSet$price(String price) {
        this.price = price;
    }

    @Override
    public void realmSet$propertyAmenities(RealmList propertyAmenities) {
        this.propertyAmenities = propertyAmenities;
    }

    @Override
    public void realmSet$propertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    @Override
    public void realmSet$propertyType(BaseOption propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    public void realmSet$ribbonText(String ribbonText) {
        this.ribbonText = ribbonText;
    }

    @Override
    public void realmSet$sellerType(BaseOption sellerType) {
        this.sellerType = sellerType;
    }

    @Override
    public void realmSet$showPhoneNumber(boolean showPhoneNumber) {
        this.showPhoneNumber = showPhoneNumber;
    }

    @Override
    public void realmSet$smokingAllowed(boolean smokingAllowed) {
        this.smokingAllowed = smokingAllowed;
    }

    @Override
    public void realmSet$smokingDescription(String smokingDescription) {
        this.smokingDescription = smokingDescription;
    }

    @Override
    public void realmSet$sold(boolean sold) {
        this.sold = sold;
    }

    @Override
    public void realmSet$squareFoot(String squareFoot) {
        this.squareFoot = squareFoot;
    }

    @Override
    public void realmSet$state(String state) {
        this.state = state;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$utilities(RealmList utilities) {
        this.utilities = utilities;
    }

    @Override
    public void realmSet$washerDryer(BaseOption washerDryer) {
        this.washerDryer = washerDryer;
    }

    @Override
    public void realmSet$website(String website) {
        this.website = website;
    }

    @Override
    public void realmSet$zip(String zip) {
        this.zip = zip;
    }
}
