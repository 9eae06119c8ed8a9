/*
 * Persists one car ad in Realm, serves it to screens through the shared Listing contract, and
 * converts it to and from the server's JSON. Incoming data passes through convertFromJsonResponse
 * or convertFromAlertsJsonResponse into convertFromJson. That step resolves make, model, trim and
 * option keys against the local Realm and formats price, mileage and dates. Outgoing data is built
 * by convertToJsonForPost for create and update calls, and by convertToJsonForEditFeaturedDates,
 * which resends the raw payments JSON kept during parsing. Stored listings are grouped by a phase
 * ordinal and read back by queryListings. Fields marked @Ignore (newUsed, alertId, isFeatured,
 * contactMethods) live only on the in-memory object.
 */
package com.dranovan.classifieds.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import io.realm.internal.RealmObjectProxy;

import java.time.LocalDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The cars variant of Listing; members the cars form has no data for return null or false, and
 * their setters drop the value.
 */
public class CarListing extends RealmObject implements Listing {

    /**
     * When Realm creates this class as its proxy subclass, the object context must be injected
     * before any accessor runs. A plain "new CarListing()" skips the branch and stays an unmanaged
     * object.
     */
    public CarListing() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }

    /**
     * Required primary key, so a listing needs a non-null id before Realm will store it.
     * convertFromJson falls back to "" and populateWithDraftId assigns a draft id.
     */
    @Required
    @PrimaryKey
    private String        id;
    private String        memberId;
    private String        title;
    private String        contactName;
    private String        defaultImageUrl;
    /**
     * toJson passes this list as the photo order, so the order of the list is the order the server
     * receives in photoOrder.
     */
    private RealmList<Photo> photos;
    /**
     * convertFromJson fills this in ascending order. hasActiveFeaturedDate compares each entry by
     * calendar day only.
     */
    private RealmList<Date>  featuredDates;
    /**
     * Unparsed text of the server's "payments" array. It is kept as a string so
     * convertToJsonForEditFeaturedDates can resend every existing entry ahead of a new one.
     */
    private String        paymentsJson;
    /**
     * Make, model and trim are held as unmanaged copies whenever their setters receive a managed,
     * valid Realm object.
     */
    private CarMake       make;
    private CarModel      model;
    private CarTrim       trim;

    /**
     * Each BaseOption is looked up by key from the local option tables in convertFromJson. It is
     * sent back to the server through ListingBase.optionToJsonForPost.
     */
    private BaseOption    bodyType;
    private BaseOption    fuelType;
    private BaseOption    sellerType;
    private BaseOption    titleType;
    private BaseOption    transmission;
    private BaseOption    numDoors;
    private BaseOption    paint;
    private BaseOption    upholstery;
    private BaseOption    cylinder;
    private BaseOption    liters;
    private BaseOption    driveType;
    private BaseOption    exteriorCondition;
    private BaseOption    interiorCondition;
    /**
     * The three billing options are never filled by convertFromJson.
     * convertToJsonForEditFeaturedDates reads only the billing state, as its key.
     */
    private BaseOption    billingState;
    private BaseOption    billingExpirationYear;
    private BaseOption    billingExpirationMonth;

    private String        description;
    private String        status;
    /**
     * Held as display strings, not numbers. Miles and price go through FormatHelper on the way in,
     * and convertToJsonForPost strips their separators on the way out.
     */
    private String        year;
    private String        carType;
    private String        miles;
    private String        price;
    private String        msrp;
    private String        vin;

    /**
     * Free-text colors. paint and upholstery hold the matching option values looked up from the
     * color option groups.
     */
    private String        exteriorColor;
    private String        interiorColor;

    private String        dealerName;
    private String        dealerLicense;
    private String        street;
    private String        city;
    private String        state;
    private String        zip;
    private String        phone;
    private String        cellPhone;
    private String        email;

    /**
     * convertFromJson falls back to a URL built from the VIN when the server sends no "carfaxUrl".
     */
    private String        carfaxUrl;
    private boolean       carfaxAvailable;

    private boolean       greenLightEnabled;

    private Date          createdDate;
    private Date          postedDate;

    /**
     * Realm does not persist this field. After a listing is saved and read back it is null, and
     * isUsed then reports true.
     */
    @Ignore private String newUsed;

    private boolean       needsExtraPopulate;
    private int           numViews;
    private int           numFavorites;
    /**
     * convertFromJson always resets this to false. Only setSold changes it afterwards.
     */
    private boolean       sold;
    /**
     * Set only when convertFromJson finds a reduced-price start date. It is true while the current
     * time is less than 14 days past that date.
     */
    private boolean       priceReduced;

    private boolean       favorite;

    private Date          memberSinceDate;
    private Date          expireDate;

    private boolean       noBilling;
    private String        billingCardNumber;
    private String        billingSecurityCode;
    private String        billingFirstName;
    private String        billingLastName;
    private String        billingAddress1;
    private String        billingAddress2;
    private String        billingZip;
    private String        billingCity;
    private String        billingPhone;

    /**
     * Phase is stored as its enum ordinal so Realm can filter on it in queryListings. Reordering
     * the Phase constants would remap rows that are already stored. The default 0 reads back as
     * Phase.values()[0].
     */
    private int           phase;

    /**
     * Filled only by convertFromAlertsJsonResponse, and not persisted.
     */
    @Ignore private String alertId;

    /**
     * Set only through setFeatured and not persisted. It is independent of featuredDates, which
     * hasActiveFeaturedDate checks instead.
     */
    @Ignore private boolean isFeatured;

    public String getVin () {
        return vin;
    }

    public void setVin (String vin) {
        this.vin = vin;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * The detail request uses the plain listing id for cars.
     */
    @Override
    public String getIdForDetailCall() {
        return getId();
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    @Override
    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    /**
     * For cars the active cell phone is the stored cell phone, so textingAvailable depends on this
     * field alone.
     */
    @Override
    public String getActiveCellPhone() {
        return getCellPhone();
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Case-insensitive match against "Stub", the status that convertToJsonForPost sends for
     * drafts. A null status is not a stub.
     */
    @Override
    public boolean isStub(){
        return getStatus() != null && getStatus().equalsIgnoreCase("Stub");
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public BaseOption getTitleType() {
        return titleType;
    }

    public void setTitleType(BaseOption titleType) {
        this.titleType = titleType;
    }

    public String getMiles() {
        return miles;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    /**
     * Delegates to the overload, which returns the stored formatted price whatever the flag is.
     */
    @Override
    public String getPrice() {
        return getPrice(true);
    }

    @Override
    public String getPrice(boolean hashed) {
        return price;
    }

    @Override
    public void setPrice(String price) {
        this.price = price;
    }

    public String getMsrp() {
        return msrp;
    }

    public void setMsrp(String msrp) {
        this.msrp = msrp;
    }

    public BaseOption getSellerType() {
        return sellerType;
    }

    public void setSellerType(BaseOption sellerType) {
        this.sellerType = sellerType;
    }

    /**
     * True only when the seller type option's name equals "dealership", ignoring case. A missing
     * option or a null name gives false.
     */
    public boolean isDealer() {
        return getSellerTypeName() != null && getSellerTypeName().equalsIgnoreCase("dealership");
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public BaseOption getBodyType() {
        return bodyType;
    }

    public void setBodyType(BaseOption bodyType) {
        this.bodyType = bodyType;
    }

    public BaseOption getTransmission() {
        return transmission;
    }

    public void setTransmission(BaseOption transmission) {
        this.transmission = transmission;
    }

    public BaseOption getCylinder() {
        return cylinder;
    }

    public void setCylinder(BaseOption cylinder) {
        this.cylinder = cylinder;
    }

    public BaseOption getLiters() {
        return liters;
    }

    public void setLiters(BaseOption liters) {
        this.liters = liters;
    }

    public BaseOption getFuelType() {
        return fuelType;
    }

    public void setFuelType(BaseOption fuelType) {
        this.fuelType = fuelType;
    }

    public BaseOption getDriveType() {
        return driveType;
    }

    public void setDriveType(BaseOption driveType) {
        this.driveType = driveType;
    }

    public BaseOption getNumDoors() {
        return numDoors;
    }

    public void setNumDoors(BaseOption numDoors) {
        this.numDoors = numDoors;
    }

    public String getExteriorColor() {
        return exteriorColor;
    }

    public void setExteriorColor(String exteriorColor) {
        this.exteriorColor = exteriorColor;
    }

    public String getInteriorColor() {
        return interiorColor;
    }

    public void setInteriorColor(String interiorColor) {
        this.interiorColor = interiorColor;
    }

    public BaseOption getPaint() {
        return paint;
    }

    public void setPaint(BaseOption paint) {
        this.paint = paint;
    }

    public BaseOption getUpholstery() {
        return upholstery;
    }

    public void setUpholstery(BaseOption upholstery) {
        this.upholstery = upholstery;
    }

    public BaseOption getExteriorCondition() {
        return exteriorCondition;
    }

    public void setExteriorCondition(BaseOption exteriorCondition) {
        this.exteriorCondition = exteriorCondition;
    }

    public BaseOption getInteriorCondition() {
        return interiorCondition;
    }

    public void setInteriorCondition(BaseOption interiorCondition) {
        this.interiorCondition = interiorCondition;
    }

    public boolean isPriceReduced() {
        return priceReduced;
    }

    public void setPriceReduced(boolean priceReduced) {
        this.priceReduced = priceReduced;
    }

    public CarMake getMake() {
        return make;
    }

    /**
     * A managed, valid make is detached with copyFromRealm, so this listing owns an unmanaged copy
     * instead of a live link to the shared make row. Null, unmanaged or invalidated objects are
     * stored as given. setModel and setTrim follow the same rule.
     */
    public void setMake(CarMake make) {
        if (make != null && make.isValid() && make.isManaged()) {
            this.make = DataStore.Companion.getRealm().copyFromRealm(make);
        }
        else {
            this.make = make;
        }
    }

    public CarModel getModel() {
        return model;
    }

    public void setModel(CarModel model) {
        if (model != null && model.isValid() && model.isManaged()) {
            this.model = DataStore.Companion.getRealm().copyFromRealm(model);
        }
        else {
            this.model = model;
        }
    }

    public CarTrim getTrim() {
        return trim;
    }

    public void setTrim(CarTrim trim) {
        if (trim != null && trim.isValid() && trim.isManaged()) {
            this.trim = DataStore.Companion.getRealm().copyFromRealm(trim);
        }
        else {
            this.trim = trim;
        }
    }

    public String getDealerLicense() {
        return dealerLicense;
    }

    public void setDealerLicense(String dealerLicense) {
        this.dealerLicense = dealerLicense;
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
    public RealmList<Photo> getPhotos() {
        return photos;
    }

    @Override
    public void setPhotos(RealmList<Photo> photos) {
        this.photos = photos;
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

    public void setCarfaxAvailable(boolean carfaxAvailable) {
        this.carfaxAvailable = carfaxAvailable;
    }

    public boolean getCarfaxAvailable() {
        return carfaxAvailable;
    }

    public void setCarfaxUrl(String carfaxUrl) {
        this.carfaxUrl = carfaxUrl;
    }

    public String getCarfaxUrl() {
        return carfaxUrl;
    }

    public void setGreenLightEnabled(boolean greenLightEnabled) {
        this.greenLightEnabled = greenLightEnabled;
    }

    public boolean isGreenLightEnabled() {
        return greenLightEnabled;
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

    public String getNewUsed() {
        return newUsed;
    }

    public void setNewUsed(String newUsed) {
        this.newUsed = newUsed;
    }

    /**
     * Anything other than exactly "New" counts as used, including null, "Certified" and lower-case
     * "new". Because newUsed is not persisted, a listing reloaded from Realm always reads as used.
     */
    public boolean isUsed() {
        return !"New".equals(getNewUsed());
    }

    public void setFeatured(boolean isFeatured) {
        this.isFeatured = isFeatured;
    }

    /**
     * Joins street, city, state and zip, skipping null or empty parts and adding separators only
     * between parts that are present. With all four the result is "street city, state zip". With
     * only city and state it is "city, state". With only state and zip it is "state zip". With
     * none it is "".
     */
    public String getDealerContactAddress() {

        StringBuilder address = new StringBuilder(20);

        String street = getStreet();
        String city = getCity();
        String state = getState();
        String zipcode = getZip();

        if (street != null && street.length() > 0) {
            address.append(street);
        }
        if (city != null && city.length() > 0) {
            if (address.length() > 0) {
                address.append(" ");
            }
            address.append(city);
        }
        if (state != null && state.length() > 0) {
            if (address.length() > 0) {
                address.append(", ");
            }
            address.append(state);
        }
        if (zipcode != null && zipcode.length() > 0) {
            if (address.length() > 0) {
                address.append(" ");
            }
            address.append(zipcode);
        }
        return address.toString();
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
    public boolean needsExtraPopulate() {
        return needsExtraPopulate;
    }

    @Override
    public void setNeedsExtraPopulate(boolean needsExtraPopulate) {
        this.needsExtraPopulate = needsExtraPopulate;
    }

    @Override
    public boolean getSold() {
        return sold;
    }

    /**
     * getNoBilling and isNoBilling read the same flag and exist to satisfy both accessor names.
     */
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
    public String getBillingZip() {
        return billingZip;
    }

    @Override
    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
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

    public String getPaymentsJson() {
        return paymentsJson;
    }

    public void setPaymentsJson(String paymentsJson) {
        this.paymentsJson = paymentsJson;
    }

    /**
     * Fixed to the cars vertical. convertFromJson uses the same vertical when it looks up option
     * rows.
     */
    @Override
    public Vertical getVertical() {
        return Vertical.Cars;
    }

    /**
     * Cars listings carry no separate name; this returns null and setName discards its argument.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void setUrl(String url) {

    }

    @Override
    public String getExtraName() {
        return null;
    }

    @Override
    public void setExtraName(String extraName) {

    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public void setVideo(String video) {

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
    public String getListingDetailFooter() {
        return null;
    }

    /**
     * Appends the id to a fixed listing base URL.
     */
    @Override
    public String getListingUrl() {
        return "https://listings.example/listing/" + getId();
    }

    /**
     * Share text is the same year-make-model-trim title shown on the detail screen.
     */
    @Override
    public String getShareText() {
        return getListingDetailTitle();
    }

    /**
     * Appends year, make name, model name and trim name in that order, with single spaces only
     * between parts that are present. For example, year "2015" with a make and model but no trim
     * gives "2015 <make> <model>". With nothing set it gives "".
     */
    @Override
    public String getListingDetailTitle() {
        StringBuilder title = new StringBuilder(20);

        if (getYear() != null && getYear().length() > 0) {
            title.append(getYear());
        }
        if (getMake() != null && getMake().getName() != null) {
            if (title.length() > 0) {
                title.append(" ");
            }
            title.append(getMake().getName());
        }
        if (getModel() != null && getModel().getModel() != null) {
            if (title.length() > 0) {
                title.append(" ");
            }
            title.append(getModel().getModel());
        }
        if (getTrim() != null && getTrim().getName() != null) {
            if (title.length() > 0) {
                title.append(" ");
            }
            title.append(getTrim().getName());
        }

        return title.toString();
    }

    /**
     * Returns "<miles> Miles" using the already-formatted miles string, or "" when miles is null
     * or empty.
     */
    @Override
    public String getListingDetailSubtitle() {
        StringBuilder subTitle = new StringBuilder(20);

        String miles = getMiles();
        if (miles != null && miles.length() > 0) {
            subTitle.append(miles + " Miles");
        }

        return subTitle.toString();
    }

    /**
     * Builds "city, state  |  <time ago>". The comma appears only when a city precedes the state,
     * and the bar only when some location text precedes the time. With no city, state or created
     * date the result is "".
     */
    @Override
    public String getListingDetailSubSubtitle() {
        StringBuilder subsubTitle = new StringBuilder(20);

        String city = getCity();
        String state = getState();
        if (city != null && city.length() > 0){
            subsubTitle.append(city);
        }
        if (state != null && state.length() > 0){
            if (subsubTitle.length() > 0) {
                subsubTitle.append(", ");
            }
            subsubTitle.append(state);
        }

        String date = getCreatedTimeAgo();
        if (date != null && date.length() > 0) {
            if (subsubTitle.length() > 0) {
                subsubTitle.append("  |  ");
            }
            subsubTitle.append(date);
        }

        return subsubTitle.toString();
    }

    /**
     * Depends on createdDate, which convertFromJson takes from displayTime, then createTime, then
     * displayTime.sec.
     */
    @Override
    public String getCreatedTimeAgo() {
        return DateHelper.timeAgoFromDate(getCreatedDate());
    }

    @Override
    public String getContactFirstName() {
        return FormatHelper.getFirstName(getContactName());
    }

    /**
     * TextUtils.isEmpty treats both null and "" as no cell phone.
     */
    @Override
    public boolean textingAvailable() {
        return !TextUtils.isEmpty(getActiveCellPhone());
    }

    @Override
    public boolean facebookAvailable() {
        return false;
    }

    @Override
    public boolean websiteAvailable() {
        return false;
    }

    @Override
    public boolean usingBandwidthPhone() {
        return false;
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
    public boolean callingAvailable() {
        return getPhone() != null && getPhone().length() > 0;
    }

    @Override
    public boolean emailingAvailable() {
        return getEmail()!= null && getEmail().length() > 0;
    }

    /**
     * True when at least one of phone, email or cell phone is non-empty.
     */
    @Override
    public boolean hasAnyContactInfo() {
        return callingAvailable() || emailingAvailable() || textingAvailable();
    }

    /**
     * Returns a single group holding "Ad Number" (the id, even if null) and, when a member-since
     * date exists, "Member Since" as month and year.
     */
    @Override
    public ArrayList<SpecItems> getFooterSpecifications() {
        ArrayList<SpecItem> footerSpecItems = new ArrayList<>(1);
        footerSpecItems.add(SpecItem.build("Ad Number", getId()));
        if (getMemberSinceDate() != null) {
            footerSpecItems.add(SpecItem.build("Member Since", FormatHelper.getMonthYearFormatDate(getMemberSinceDate())));
        }

        ArrayList<SpecItems> specItems = new ArrayList<>(1);
        specItems.add(SpecItems.build(footerSpecItems));
        return specItems;
    }

    /**
     * Always returns the 18 fixed entries in display order, even when their values are null. Only
     * "Dealer License" is conditional and comes last, so the list has 18 or 19 entries. Year is
     * passed raw; the other values go through FormatHelper.
     */
    @Override
    public ArrayList<SpecItem> getSpecifications() {
        ArrayList<SpecItem> specItems = new ArrayList<>(15);

        CarMake make = getMake();
        CarModel model = getModel();
        CarTrim trim = getTrim();

        String makeString = make != null ? make.getName() : null;
        String modelString = model != null ? model.getModel() : null;
        String trimString = trim != null ? trim.getName() : null;

        specItems.add(SpecItem.build("Year", getYear()));
        specItems.add(SpecItem.build("Make", FormatHelper.specName(makeString)));
        specItems.add(SpecItem.build("Model", FormatHelper.specName(modelString)));
        specItems.add(SpecItem.build("Trim", FormatHelper.specName(trimString)));
        specItems.add(SpecItem.build("Body Style", FormatHelper.specOptionName(getBodyType())));
        specItems.add(SpecItem.build("Mileage", FormatHelper.specName(getMiles())));
        specItems.add(SpecItem.build("VIN", FormatHelper.specName(getVin())));
        specItems.add(SpecItem.build("Title Type", FormatHelper.specOptionName(getTitleType())));
        specItems.add(SpecItem.build("Exterior Color", FormatHelper.specName(getExteriorColor())));
        specItems.add(SpecItem.build("Interior Color", FormatHelper.specName(getInteriorColor())));
        specItems.add(SpecItem.build("Transmission", FormatHelper.specOptionName(getTransmission())));
        specItems.add(SpecItem.build("Liters", FormatHelper.specOptionName(getLiters())));
        specItems.add(SpecItem.build("Cylinders", FormatHelper.specOptionName(getCylinder())));
        specItems.add(SpecItem.build("Fuel Type", FormatHelper.specOptionName(getFuelType())));
        specItems.add(SpecItem.build("Number of Doors", FormatHelper.specOptionName(getNumDoors())));
        specItems.add(SpecItem.build("Exterior Condition", FormatHelper.specOptionName(getExteriorCondition())));
        specItems.add(SpecItem.build("Interior Condition", FormatHelper.specOptionName(getInteriorCondition())));
        specItems.add(SpecItem.build("Drive Type", FormatHelper.specOptionName(getDriveType())));

        if (!TextUtils.isEmpty(getDealerLicense())) {
            specItems.add(SpecItem.build("Dealer License", getDealerLicense()));
        }

        return specItems;
    }

    @Override
    public LegalDisclaimer getLegalDisclaimer(Context context) {
        return null;
    }

    /**
     * Replaces the current id with the shared draft id from ListingHelper. hasDraftListingId then
     * reports true, and convertToJsonForPost leaves out photoOrder.
     */
    @Override
    public void populateWithDraftId() {
        setId(ListingHelper.getDraftListingId());
    }

    @Override
    public boolean hasDraftListingId() {
        return ListingHelper.hasDraftListingId(getId());
    }

    /**
     * Stores the ordinal. getPhase indexes Phase.values() with it, so the stored value must stay
     * within the range of the enum.
     */
    @Override
    public void setPhase(Phase phase) {
        this.phase = phase.ordinal();
    }

    @Override
    public Phase getPhase() {
        return Phase.values()[phase];
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean getFavorite() {
        return favorite;
    }

    @Override
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Chooses a placeholder drawable from the body type name with case-sensitive substring checks;
     * the first match in the listed order wins. For example, "Compact SUV" matches "Compact" first
     * and gets car1 rather than van2. A null or unmatched body type keeps car1.
     */
    @Override
    public int getPlaceholderImageId() {
        String bodyTypeString = getBodyType() != null ? getBodyType().getName() : null;
        int id = R.drawable.noimage_car1;
        if (bodyTypeString != null) {
            if      (bodyTypeString.contains("Compact"))     {id = R.drawable.noimage_car1;}
            else if (bodyTypeString.contains("Hatchback"))   {id = R.drawable.noimage_car2;}
            else if (bodyTypeString.contains("Coupe"))       {id = R.drawable.noimage_car3;}
            else if (bodyTypeString.contains("Convertible")) {id = R.drawable.noimage_car4;}
            else if (bodyTypeString.contains("Sedan"))       {id = R.drawable.noimage_car5;}
            else if (bodyTypeString.contains("Wagon"))       {id = R.drawable.noimage_car6;}
            else if (bodyTypeString.contains("Crossover"))   {id = R.drawable.noimage_car7;}
            else if (bodyTypeString.contains("Minivan"))     {id = R.drawable.noimage_car1;}
            else if (bodyTypeString.contains("Van"))         {id = R.drawable.noimage_van1;}
            else if (bodyTypeString.contains("SUV"))         {id = R.drawable.noimage_van2;}
            else if (bodyTypeString.contains("Truck"))       {id = R.drawable.noimage_truck1;}
            else if (bodyTypeString.contains("Industrial"))  {id = R.drawable.noimage_truck2;}
        }

        return id;
    }

    @Override
    public boolean isSold() {
        return sold;
    }

    @Override
    public void setSold(boolean sold) {
        this.sold = sold;
    }

    @Override
    public String getSellerTypeName() {
        return getSellerType() != null ? getSellerType().getName() : null;
    }

    /**
     * Maps "Certified" to "Certified Used" and returns any other newUsed value unchanged,
     * including null.
     */
    @Override
    public String getAdJobTypeName() {
        String text = getNewUsed();

        if ("Certified".equals(text)) {
            text = "Certified Used";
        }

        return text;
    }

    @Override
    public String getBusinessName() {
        return getDealerName();
    }

    /**
     * Always builds a non-draft payload (autoStatus "Active") and uses the listing's current photo
     * list as the order.
     */
    @Override
    public JsonElement toJson() {
        return convertToJsonForPost(this, this.getPhotos(), false);
    }

    @Override
    public boolean isFeatured() {
        return isFeatured;
    }

    @Override
    public RealmList<Date> getFeaturedDates() {
        return featuredDates;
    }

    @Override
    public void setFeaturedDates(RealmList<Date> featuredDates) {
        this.featuredDates = featuredDates;
    }

    /**
     * With hasToBeActiveToday true, only a featured date equal to today counts. With it false, any
     * future date also counts. Past dates never count. For example, a single date for tomorrow
     * gives false for true and true for false. A null list returns false. Each Date is wrapped as
     * java.sql.Date for DateHelper.toLocalDate and compared with LocalDate.now() by day.
     */
    @Override
    public boolean hasActiveFeaturedDate(boolean hasToBeActiveToday) {
        if (featuredDates != null) {
            LocalDate now = LocalDate.now();

            for (Date curDate : featuredDates) {
                LocalDate date = DateHelper.toLocalDate(new java.sql.Date(curDate.getTime()));

                // Today always counts; upcoming dates count unless it has to be active today
                if (date.isEqual(now) || (!hasToBeActiveToday && date.isAfter(now))) {
                    return true;
                }
            }
        }

        return false;
    }

    public String getAlertId() {
        return alertId;
    }

    /**
     * Builds the flat create/update payload. Strings are normalised first, then fields are added
     * in a fixed order; optional fields are added only when they have a value. The draft flag
     * selects the status, and a non-draft id adds the uploaded photo order. photosInOrder may be
     * null.
     */
    public static JsonObject convertToJsonForPost(CarListing listing, List<Photo> photosInOrder, boolean draft) {
        String price = listing.getPrice();
        if (price != null) {
            // Removes dollar signs, commas and dots from the display price. For example, "$12,500"
            // becomes "12500".
            price = price.toString().replaceAll("[$,.]", "");
        }

        CarMake make = listing.getMake();
        // A missing make, model or trim is sent as "" rather than being left out.
        String make_str = make != null ? make.getName() : "";
        CarModel model = listing.getModel();
        String model_str = model != null ? model.getModel() : "";
        CarTrim trim = listing.getTrim();
        String trim_str = trim != null ? trim.getName() : "";

        String firstName = "";
        String lastName = "";
        String[] comp;

        // Splits the contact name on single spaces. The first token becomes firstName and the rest
        // are rejoined as lastName. For example, "first middle last" gives "first" and "middle
        // last". A null name gives "" for both, and a one-word name gives an empty lastName.
        comp = new String[] {};
        if (listing.getContactName() != null) {
            comp = listing.getContactName().split(" ");
        }
        firstName = comp.length > 0 ? comp[0] : "";
        if (comp.length > 1) {
            StringBuilder last = new StringBuilder();
            for (int n = 1; n < comp.length; n++) {
                if (last.length() > 0) {
                    last.append(" ");
                }
                last.append(comp[n]);
            }
            lastName = last.toString();
        }

        String miles = listing.getMiles();
        if (miles != null) {
            // Strips the commas added when the listing was parsed, so "12,000" is sent as "12000".
            miles = miles.replace(",", "");
        }

        JsonObject topObject = new JsonObject();

        // Drafts are posted with the same "Stub" status that isStub recognises.
        topObject.addProperty("autoStatus", draft ? "Stub" : "Active");

        topObject.addProperty("id", listing.getId());
        // Sends "used" whatever value newUsed holds.
        topObject.addProperty("newUsed", "used");

        // price is null when the listing had no price, and then the key is left out entirely.
        if (!TextUtils.isEmpty(price)) {
            topObject.addProperty("price", price);
        }

        topObject.addProperty("body", ListingBase.optionToJsonForPost(listing.getBodyType()));
        topObject.addProperty("titleType", ListingBase.optionToJsonForPost(listing.getTitleType()));

        topObject.addProperty("make", make_str);
        topObject.addProperty("model", model_str);

        topObject.addProperty("makeYear", listing.getYear());

        if (!TextUtils.isEmpty(miles)) {
            topObject.addProperty("mileage", miles);
        }

        topObject.addProperty("vin", listing.getVin());
        topObject.addProperty("exteriorCondition", ListingBase.optionToJsonForPost(listing.getExteriorCondition()));
        topObject.addProperty("interiorCondition", ListingBase.optionToJsonForPost(listing.getInteriorCondition()));
        topObject.addProperty("exteriorColor", listing.getExteriorColor());
        topObject.addProperty("interiorColor", listing.getInteriorColor());

        topObject.addProperty("transmission", ListingBase.optionToJsonForPost(listing.getTransmission()));
        topObject.addProperty("cylinders", ListingBase.optionToJsonForPost(listing.getCylinder()));
        topObject.addProperty("liters", ListingBase.optionToJsonForPost(listing.getLiters()));
        topObject.addProperty("fuel", ListingBase.optionToJsonForPost(listing.getFuelType()));
        topObject.addProperty("drive", ListingBase.optionToJsonForPost(listing.getDriveType()));
        topObject.addProperty("numberDoors", ListingBase.optionToJsonForPost(listing.getNumDoors()));
        topObject.addProperty("sellerType", ListingBase.optionToJsonForPost(listing.getSellerType()));

        topObject.addProperty("description", listing.getDescription());
        topObject.addProperty("trim", trim_str);

        topObject.addProperty("firstName", firstName);
        topObject.addProperty("lastName", lastName);
        topObject.addProperty("email", listing.getEmail());

        // primaryPhone is left out when null. mobilePhone is always present and is "" when no cell
        // phone is set.
        if (listing.getPhone() != null) {
            topObject.addProperty("primaryPhone", listing.getPhone());
        }
        if (listing.getCellPhone() == null) {
            topObject.addProperty("mobilePhone", "");
        }
        else {
            topObject.addProperty("mobilePhone", listing.getCellPhone());
        }

        topObject.addProperty("city", listing.getCity());
        topObject.addProperty("state", listing.getState());
        topObject.addProperty("zip", listing.getZip());

        topObject.addProperty("dealerName", listing.getDealerName());
        topObject.addProperty("dealerLicense", listing.getDealerLicense());

        //
        // If this is an update, include ordered photo urls
        //
        if ((listing.getId() != null) && !listing.hasDraftListingId()) {
            topObject.addProperty("id", listing.getId());

            // Lists only photos that are already uploaded (isLocal false), comma-joined in the
            // given order. For example, remote u1, a local photo, then remote u2 gives "u1,u2".
            // When none qualify, photoOrder is left out.
            StringBuilder sb = new StringBuilder();
            if ((photosInOrder != null) && (photosInOrder.size() > 0)) {
                boolean first = true;
                for (Photo photo : photosInOrder) {
                    if (!photo.isLocal()) {
                        if (!first) {
                            sb.append(",");
                        }
                        sb.append(photo.getUrl());
                        first = false;
                    }
                }
            }

            if (sb.length() > 0) {
                topObject.addProperty("photoOrder", sb.toString());
            }
        }

        // Writes the full payload to the Crashlytics log so it is attached to any later crash
        // report.
        FirebaseCrashlytics.getInstance().log("CarListing.convertToJsonForPost: " + topObject.toString());

        return topObject;
    }

    /**
     * Builds the edit request for featured dates. The request resends the listing's original dates
     * at the top level and appends createJsonObject, now carrying the updated dates, to the
     * existing payments. The listing needs a non-null featuredDates list and billing state,
     * because both are dereferenced. Dates become epoch seconds as strings with integer division,
     * so 5,999 ms becomes "5".
     */
    public static JsonObject convertToJsonForEditFeaturedDates(CarListing listing, List<Date> updatedDates,
         JsonObject createJsonObject) {
        //
        // Convert original dates to String list
        JsonArray origDatesArray = new JsonArray();
        for (Date curDate : listing.getFeaturedDates()) {
            origDatesArray.add(new JsonPrimitive(Long.toString(curDate.getTime()/1000)));
        }

        //
        // Convert updated dates to String list
        JsonArray updatedDatesArray = new JsonArray();
        for (Date curDate : updatedDates) {
            updatedDatesArray.add(new JsonPrimitive(Long.toString(curDate.getTime()/1000)));
        }

        //
        // Create new payment message for edit
        createJsonObject.addProperty("paymentTime", Long.toString((new Date().getTime())/1000));
        // createJsonObject is modified in place: it gains paymentTime (the current epoch seconds)
        // and the updated dates before it is appended below.
        createJsonObject.add("featuredDates", updatedDatesArray);

        //
        // Create payment top JsonArray
        JsonArray postObjectPayments = new JsonArray();

        //
        // Add original payments object (if any)
        if (!TextUtils.isEmpty(listing.getPaymentsJson())) {
            // Only a JSON array is merged; any other shape in the saved text is ignored. Text that
            // is not valid JSON makes the Gson parser throw, and the exception leaves this method.
            JsonParser jsonParser = new JsonParser();
            JsonElement topElem = jsonParser.parse(listing.getPaymentsJson());
            if (topElem.isJsonArray()) {
                postObjectPayments.addAll(topElem.getAsJsonArray());
            }
        }

        //
        // Add new payment object for edit
        postObjectPayments.add(createJsonObject);

        //
        // Create Post top object
        JsonObject postObject = new JsonObject();
        postObject.addProperty("id", listing.getId());
        postObject.add("payments", postObjectPayments);
        // The top-level featuredDates holds the dates before the edit. The new dates travel inside
        // the appended payment entry.
        postObject.add("featuredDates", origDatesArray);  // Original dates
        postObject.addProperty("featuredType", "Regular");
        postObject.addProperty("billFirstName", listing.getBillingFirstName());
        postObject.addProperty("billLastName", listing.getBillingLastName());
        postObject.addProperty("billAddress1", listing.getBillingAddress1());
        postObject.addProperty("billCity", listing.getBillingCity());
        // The billing state's key is sent, not its display name.
        postObject.addProperty("billState", listing.getBillingState().getKey());
        postObject.addProperty("billZip", listing.getBillingZip());
        postObject.addProperty("billPhone", listing.getBillingPhone());

        return postObject;
    }

    /**
     * Reads the "items" array and converts each entry, skipping entries that convertFromJson
     * rejects. A non-object response or a missing array yields an empty list, never null.
     */
    public static List<CarListing> convertFromJsonResponse(Context context, JsonElement el) {
        Realm realm = DataStore.Companion.getRealm();
        List<CarListing> listingsList = new ArrayList<>();

        JsonObject topObject = JsonHelper.jsonObjectFromElement(el);
        JsonArray hitsArray = topObject != null ? JsonHelper.getJsonArrayUnderObject(topObject, "items") : null;
        if (hitsArray != null) {
            for (JsonElement curEl : hitsArray) {
                CarListing listing = CarListing.convertFromJson(realm, curEl);
                if (listing != null) {
                    listingsList.add(listing);
                }
            }
        }

        return listingsList;
    }

    /**
     * Each entry under "alerts" wraps the ad in a "listing" object. Entries without one, or whose
     * listing does not convert, are skipped.
     */
    public static List<CarListing> convertFromAlertsJsonResponse(JsonElement el) {
        Realm realm = DataStore.Companion.getRealm();
        List<CarListing> listingsList = new ArrayList<>();

        JsonObject topObject = JsonHelper.jsonObjectFromElement(el);
        JsonArray hitsArray = topObject != null ? JsonHelper.getJsonArrayUnderObject(topObject, "alerts") : null;
        if (hitsArray != null) {
            for (JsonElement curEl : hitsArray) {
                JsonObject listingObj = JsonHelper.getJsonObjectUnderElement(curEl, "listing");

                if (listingObj != null) {
                    CarListing listing = CarListing.convertFromJson(realm, listingObj);

                    if (listing != null) {
                        JsonObject idObj = JsonHelper.getJsonObjectUnderElement(curEl, "alertId");
                        if (idObj != null) {
                            // The alert id is read from the "$id" key inside the "alertId" object.
                            // When either is absent, alertId stays null.
                            listing.alertId = JsonHelper.getStringFromObject(idObj, "$id", null);
                        }

                        listingsList.add(listing);
                    }
                }
            }
        }

        return listingsList;
    }

    /**
     * Maps one server ad object onto a new unmanaged listing. Related make, model, trim and option
     * rows are looked up in the given realm, and the setters detach them. Missing strings default
     * to "", except where noted. A non-object element returns null before any field is read.
     */
    public static CarListing convertFromJson(Realm realm, JsonElement el) {
        CarListing listing = new CarListing();
        Vertical vertical = Vertical.Cars;

        JsonObject obj = JsonHelper.jsonObjectFromElement(el);
        if (obj == null) {
            return  null;
        }

        // The mobile number stands in for the primary phone when the ad has no primaryPhone. In
        // that case phone and cellPhone end up holding the same number.
        String phone = JsonHelper.getStringFromObject(obj, "primaryPhone", null);

        if (phone == null) {
            phone = JsonHelper.getStringFromObject(obj, "mobilePhone", null);
        }

        String makeString  = JsonHelper.getStringFromObject(obj, "make", "");
        String modelString = JsonHelper.getStringFromObject(obj, "model", "");
        String trimString  = JsonHelper.getStringFromObject(obj, "trim", "");

        // Created date fallback chain: displayTime as a GMT or epoch string, then createTime the
        // same way, then displayTime as an object with a "sec" field. If all fail the date stays
        // null.
        Date createDate = DateHelper.dateFromGmtOrEpochFormats(JsonHelper.getStringFromObject(obj, "displayTime", ""));
        if (createDate == null) {
            createDate = DateHelper.dateFromGmtOrEpochFormats(JsonHelper.getStringFromObject(obj, "createTime", ""));
        }
        if (createDate == null) {
            JsonObject displayTimeObj = JsonHelper.getJsonObjectUnderObject(obj, "displayTime");
            if (displayTimeObj != null) {
                String dispTimeSec = JsonHelper.getStringFromObject(displayTimeObj, "sec", "");
                createDate = DateHelper.dateFromTimeEpoch(dispTimeSec);
            }
        }

        listing.setExpireDate(DateHelper.dateFromGmtOrEpochFormats(JsonHelper.getStringFromObject(obj, "expireTime", "")));

        // memberSince arrives as an object whose "sec" field holds epoch seconds.
        JsonObject memberSinceJsonObject = JsonHelper.getJsonObjectUnderObject(obj, "memberSince");
        if (memberSinceJsonObject != null) {
            String memberSinceDateString = JsonHelper.getStringFromObject(memberSinceJsonObject, "sec", "");
            listing.setMemberSinceDate(DateHelper.dateFromTimeEpoch(memberSinceDateString));
        }

        listing.setNumFavorites(JsonHelper.getIntFromObject(obj, "favorited", 0));
        listing.setNumViews(JsonHelper.getIntFromElement(obj, "pageViews", 0));

        listing.setId(JsonHelper.getStringFromObject(obj, "id", ""));
        // The make is looked up even when the name is "". A model is looked up only when both make
        // and model names are non-empty, since the model lookup needs its make.
        listing.setMake(CarMake.queryByName(realm, makeString));
        if (makeString.length()  > 0 &&
            modelString.length() > 0
           ) {
            listing.setModel(CarModel.carModelWith(realm, makeString, modelString));
        }

        listing.setYear(JsonHelper.getStringFromObject(obj, "makeYear", ""));
        listing.setDescription(JsonHelper.getStringFromObject(obj, "description", ""));
        listing.setDealerName(JsonHelper.getStringFromObject(obj, "dealerName", ""));
        listing.setDealerLicense(JsonHelper.getStringFromObject(obj, "dealerLicense", ""));
        listing.setMemberId(JsonHelper.getStringFromObject(obj, "memberId", ""));
        listing.setPhone(FormatHelper.getPhoneNumber(phone));
        listing.setCellPhone(JsonHelper.getStringFromObject(obj, "mobilePhone", ""));
        // Sold is always reset to false, since the ad payload is not read for it.
        listing.setSold(false);
        listing.setEmail(JsonHelper.getStringFromObject(obj, "email", ""));

        // The trim lookup runs whenever a trim name exists. It passes the make and model strings
        // as they are, even if they are "".
        if (trimString.length() > 0) {
            listing.setTrim(CarTrim.carTrimFor(realm, makeString, modelString, trimString));
        }
        listing.setStatus(JsonHelper.getStringFromObject(obj, "status", ""));
        // Mileage is stored in the comma-separated display form; convertToJsonForPost removes the
        // commas again.
        listing.setMiles(FormatHelper.getCommaSeparatedNumber(JsonHelper.getStringFromObject(obj, "mileage", "")));

        String priceStr = JsonHelper.getStringFromObject(obj, "price", "");

        // An empty price is stored as null, not as a formatted empty value, so
        // convertToJsonForPost leaves the price key out.
        if (TextUtils.isEmpty(priceStr)) {
            listing.setPrice(null);
        }
        else {
            listing.setPrice(FormatHelper.getPrice(priceStr, false));
        }
        listing.setMsrp(FormatHelper.getPrice(JsonHelper.getStringFromObject(obj, "msrp", ""), false));
        listing.setBodyType(BaseOption.queryOptionWithKey(realm, vertical, "body", JsonHelper.getStringFromObject(obj, "body", "")));
        listing.setVin(JsonHelper.getStringFromObject(obj, "vin", ""));
        // When the payload has no sellerType, the option is looked up under the key "For Sale By
        // Owner".
        listing.setSellerType(BaseOption.queryOptionWithKey(realm, Vertical.Cars, "sellerType", JsonHelper.getStringFromObject(obj, "sellerType", "For Sale By Owner")));
        listing.setTitleType(BaseOption.queryOptionWithKey(realm, vertical, "titleType", JsonHelper.getStringFromObject(obj, "titleType", "")));
        listing.setExteriorColor(JsonHelper.getStringFromObject(obj, "exteriorColor", ""));
        listing.setInteriorColor(JsonHelper.getStringFromObject(obj, "interiorColor", ""));
        // Paint and upholstery values are looked up in the exteriorColor and interiorColor option
        // groups, while the free-text colors above are stored unchanged.
        listing.setPaint(BaseOption.queryOptionWithKey(realm, vertical, "exteriorColor", JsonHelper.getStringFromObject(obj, "paint", "")));
        listing.setUpholstery(BaseOption.queryOptionWithKey(realm, vertical, "interiorColor", JsonHelper.getStringFromObject(obj, "upholstery", "")));
        listing.setExteriorCondition(BaseOption.queryOptionWithKey(realm, vertical, "exteriorCondition", JsonHelper.getStringFromObject(obj, "exteriorCondition", "")));
        listing.setInteriorCondition(BaseOption.queryOptionWithKey(realm, vertical, "interiorCondition", JsonHelper.getStringFromObject(obj, "interiorCondition", "")));

        listing.setTransmission(BaseOption.queryOptionWithKey(realm, vertical, "transmission", JsonHelper.getStringFromObject(obj, "transmission", "")));
        String literStr = JsonHelper.getStringFromObject(obj, "liters", "");
        // Liters is looked up only when present; otherwise the field is left null instead of being
        // queried with "".
        if (literStr.length() > 0) {
            listing.setLiters(BaseOption.queryOptionWithKey(realm, vertical, "liters", literStr));
        }
        listing.setCylinder(BaseOption.queryOptionWithKey(realm, vertical, "cylinders", JsonHelper.getStringFromObject(obj, "cylinders", "")));
        listing.setFuelType(BaseOption.queryOptionWithKey(realm, vertical, "fuel", JsonHelper.getStringFromObject(obj, "fuel", "")));
        listing.setNumDoors(BaseOption.queryOptionWithKey(realm, vertical, "numberDoors", JsonHelper.getStringFromObject(obj, "numberDoors", "")));
        listing.setDriveType(BaseOption.queryOptionWithKey(realm, vertical, "drive", JsonHelper.getStringFromObject(obj, "drive", "")));

        listing.setCarfaxAvailable(JsonHelper.getBooleanFromObject(obj, "carfaxAvailable", false));
        // Built after setVin so the fallback URL carries the parsed VIN. It is used only when the
        // payload has no "carfaxUrl".
        String defaultCarfaxUrl = "http://www.carfax.com/cfm/check_order.cfm?partner=KSN_2&VIN=" + listing.getVin();
        listing.setCarfaxUrl(JsonHelper.getStringFromObject(obj, "carfaxUrl", defaultCarfaxUrl));

        JsonObject dealerUpgrades = JsonHelper.getJsonObjectUnderObject(obj, "dealerUpgrades");
        if (dealerUpgrades != null) {
            // Enabled only when dealerUpgrades.greenLightEnabled equals "enabled", ignoring case.
            // Without dealerUpgrades the flag keeps its default of false.
            listing.setGreenLightEnabled(JsonHelper.getStringFromObject(dealerUpgrades, "greenLightEnabled", "").equalsIgnoreCase("enabled"));
        }

        // The server's address1 becomes the street used by getDealerContactAddress.
        listing.setStreet(JsonHelper.getStringFromObject(obj, "address1",         ""));
        listing.setCity(JsonHelper.getStringFromObject(obj, "city",             ""));
        listing.setState(JsonHelper.getStringFromObject(obj, "state",        ""));
        listing.setZip(JsonHelper.getStringFromObject(obj, "zip",              ""));

        // Joins firstName and lastName with one space, skipping empty parts. For example, only a
        // last name gives just that name. This reverses the split done in convertToJsonForPost.
        StringBuilder name = new StringBuilder();
        String firstName = JsonHelper.getStringFromObject(obj, "firstName", "");
        String lastName = JsonHelper.getStringFromObject(obj, "lastName", "");
        if (firstName.length() > 0) {
            name.append(firstName);
        }
        if (lastName.length() > 0 ) {
            if (name.length() > 0) {
                name.append(" ");
            }
            name.append(lastName);
        }
        listing.setContactName(name.toString());

        ListingHelper.setPhotosFromJson(listing, obj);

        listing.setCreatedDate(createDate);


        // Each entry is tried first as a "yyyy-MM-dd" timestamp, then as an epoch value. Entries
        // that parse neither way are dropped, and the survivors are sorted ascending. The list is
        // created only when the key exists, so a missing key leaves featuredDates null.
        JsonArray jsonElements = JsonHelper.getJsonArrayUnderObject(obj, "featuredDates");
        if (jsonElements != null) {
            if (listing.getFeaturedDates() == null) {
                listing.setFeaturedDates(new RealmList<Date>());
            }
            for (JsonElement jsonElement : jsonElements) {
                String dateStr = jsonElement.getAsString();

                Date curDate = DateHelper.dateFromTimestamp(dateStr, "yyyy-MM-dd");
                if (curDate != null) {
                    listing.getFeaturedDates().add(curDate);
                }
                else {
                    curDate = DateHelper.dateFromTimeEpoch(dateStr, "yyyy-MM-dd");
                    if (curDate != null) {
                        listing.getFeaturedDates().add(curDate);
                    }
                }
            }

            // Sort the dates
            Collections.sort(listing.getFeaturedDates(), new Comparator<Date>() {
                @Override
                public int compare(Date o1, Date o2) {
                    return o1.compareTo(o2);
                }
            });
        }

        // The array is stored as raw text for convertToJsonForEditFeaturedDates. A missing key
        // leaves the previous value, which is null on a new listing.
        JsonArray paymentJsonArray = JsonHelper.getJsonArrayUnderObject(obj, "payments");
        if (paymentJsonArray != null) {
            listing.setPaymentsJson(paymentJsonArray.toString());
        }

        // The start date comes either as an object with "sec" epoch seconds, where 0 means none,
        // or as a GMT or epoch string. The price counts as reduced for 14 days after it. For
        // example, a start 10 days ago puts the cutoff 4 days ahead, giving true; a start 15 days
        // ago gives false.
        Date reducedDate = null;
        JsonObject reducePriceDateJsObj = JsonHelper.getJsonObjectUnderObject(obj, "reducedPriceStartDate");
        if (reducePriceDateJsObj != null) {
            long timeInSec = JsonHelper.getIntFromElement(reducePriceDateJsObj, "sec", 0);
            if (timeInSec != 0) {
                reducedDate = new Date(timeInSec*1000);
            }
        }
        else {
            String reducedDateStr = JsonHelper.getStringFromObject(obj, "reducedPriceStartDate", "");
            reducedDate = DateHelper.dateFromGmtOrEpochFormats(reducedDateStr);
        }

        if (reducedDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(reducedDate);
            calendar.add(Calendar.DATE, 14);
            Date now = new Date();
            Date reduceValidDate = calendar.getTime();
            listing.setPriceReduced(now.compareTo(reduceValidDate) < 0);
        }

        // Defaults to "Used" when the payload has no newUsed. The value is not persisted, so it
        // lasts only on this in-memory object.
        listing.setNewUsed(JsonHelper.getStringFromObject(obj, "newUsed", "Used"));

        return listing;
    }

    /**
     * Convenience overloads use the DataStore realm; this one returns live results.
     */
    public static List<?> queryListings(Phase phase) {
        return queryListings(DataStore.Companion.getRealm(), phase, false);
    }

    public static List<?> queryListings(Phase phase, boolean inMemory) {
        return queryListings(DataStore.Companion.getRealm(), phase, inMemory);
    }

    /**
     * Returns every stored CarListing in the given phase, ordered by createdDate.
     */
    public static List<?> queryListings(Realm realm, Phase phase, boolean inMemory) {
        RealmResults<?> listingRealmResults = realm.where(CarListing.class)
                                        .equalTo("phase", phase.ordinal())
                                        .findAll();

        // Drafts are listed newest first and every other phase oldest first.
        listingRealmResults = listingRealmResults.sort("createdDate", (phase == Phase.DRAFT) ? Sort.DESCENDING : Sort.ASCENDING);
        // A snapshot keeps its contents fixed while Realm changes, so it can be iterated while
        // rows are modified. The live results instead update as rows are added, changed or
        // removed.
        return (inMemory) ? listingRealmResults.createSnapshot() : listingRealmResults;
    }

    // used by feature/gallery/PhotoGalleryActivity.kt
    /** What an ad beside this listing is about: make, model and year. */
    public java.util.Map<String, String> adDetails() {
        java.util.Map<String, String> details = new java.util.HashMap<>();
        // HashMap allows null values, so a missing make or model still produces its key with a
        // null value.
        details.put("make", getMake() != null ? getMake().getName() : null);
        details.put("model", getModel() != null ? getModel().getModel() : null);
        details.put("year", getYear());
        return details;
    }

    // used by feature/pal/data/models/CarPalListing.kt (the place-an-ad form's names of the fields)
    public String getBody() {
        // These accessors are aliases that read and write the same underlying fields under the
        // place-an-ad form's names; they add no state.
        return getDescription();
    }

    public void setBody(String body) {
        setDescription(body);
    }

    public String getVinNumber() {
        return getVin();
    }

    public void setVinNumber(String vin) {
        setVin(vin);
    }

    public String getMileage() {
        return getMiles();
    }

    public void setMileage(String mileage) {
        setMiles(mileage);
    }

    public BaseOption getCylinders() {
        return getCylinder();
    }

    public void setCylinders(BaseOption cylinders) {
        setCylinder(cylinders);
    }

    public BaseOption getEngineSize() {
        return getLiters();
    }

    public void setEngineSize(BaseOption engineSize) {
        setLiters(engineSize);
    }

    public BaseOption getNumberOfDoors() {
        return getNumDoors();
    }

    public void setNumberOfDoors(BaseOption numberOfDoors) {
        setNumDoors(numberOfDoors);
    }

    public String getPhoneType() {
        return getCellPhone();
    }

    /** The seller's primary phone is kept as the cell phone. */
    public void setPhoneType(String phone) {
        setCellPhone(phone);
    }

    public RealmList<Photo> getPhotoDocuments() {
        return getPhotos();
    }

    public void setPhotoDocuments(RealmList<Photo> photos) {
        setPhotos(photos);
    }

    /**
     * Not persisted by Realm, so the contact methods are lost once a listing is stored and
     * reloaded.
     */
    @Ignore
    private RealmList<String> contactMethods;

    public RealmList<String> getContactMethods() {
        return contactMethods;
    }

    public void setContactMethods(RealmList<String> contactMethods) {
        this.contactMethods = contactMethods;
    }
}
