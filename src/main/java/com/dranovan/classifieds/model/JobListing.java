/*
 * Represents one job ad as a Realm-stored object behind the shared Listing interface. API JSON
 * comes in through convertFromJson, which the list converters call for each "edges", "features",
 * alert or array entry, resolving categories and options from Realm lookups. Screens read the
 * detail, spec and contact methods, which format these fields on demand. When an ad is posted,
 * toJsonForPost builds the request body; it picks create, update or refresh and whether billing is
 * sent from the draft id, the noBilling flag and the in-memory renew flag. ApplyMethod and Phase
 * are stored as int ordinals, and queryListings filters stored ads by that phase ordinal.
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
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Many Listing methods below return null, "", false or do nothing because a job ad keeps no such
 * field, so callers of the interface must accept those values for this type.
 */
public class JobListing extends RealmObject implements Listing {

    /**
     * Realm's primary key and required, so it may not be null when stored; it holds either a draft
     * id from populateWithDraftId or the API "id" from convertFromJson.
     */
    @PrimaryKey
    @Required
    private String id;
    private String zip;
    private String city;
    private String state;
    private String contactName;
    private String email;
    private String phone;
    private String cellPhone;
    /**
     * Free-text body; convertFromJson copies the JSON "description" here unchanged.
     */
    private String description;
    private String defaultImageUrl;
    private String jobTitle;
    private String companyName;
    private String responsibilities;
    private String qualifications;
    private String additionalInstructions;
    /**
     * Realm-linked option rows, resolved by key in convertFromJson and sent back by key through
     * ListingBase.optionToJsonForPost.
     */
    private BaseOption jobType;
    private BaseOption payRangeType;
    /**
     * Pay bounds are kept as display strings from FormatHelper.getPrice; toJsonForPost strips the
     * price formatting before sending them.
     */
    private String salaryFrom;
    private String salaryTo;
    private String hourlyFrom;
    private String hourlyTo;
    /**
     * Set from a positional index into the stored education options, not from a key.
     */
    private BaseOption educationLevel;
    private BaseOption yearsOfExperience;
    private RealmList<BaseOption> companyPerks;
    /**
     * A JSON closing time of epoch zero is turned into null here, so null means no closing date.
     */
    private Date closingDate;
    /**
     * When true, a new ad is posted with no billing block.
     */
    private boolean noBilling;
    /**
     * convertFromJson puts the JSON "contactNotes" text into additionalInstructions, not into this
     * field.
     */
    private String contactNotes;
    private String memberId;
    /**
     * Used as the posting date in getSpecifications and as the sort key in queryListings.
     */
    private Date createdDate;
    private Date postedDate;
    private boolean sold;
    private int numViews;
    private int numFavorites;
    private String applicationUrl;
    /**
     * Holds an ApplyMethod ordinal; read through getApplyMethod, which tolerates values past the
     * end of the enum.
     */
    private int applyMethodInternal;
    private String promoCode;
    private String contractId;
    /**
     * Holds a Phase ordinal, which queryListings compares directly.
     */
    private int phase;
    private boolean needsExtraPopulate;
    /**
     * Stored as the inverse of the API's displayPhone and displayEmail flags.
     */
    private boolean phoneHidden;
    private boolean emailHidden;
    private BaseOption billingExpirationMonth;
    private BaseOption billingExpirationYear;
    private String billingFirstName;
    private String billingLastName;
    private String billingPhone;
    private String billingAddress1;
    private String billingAddress2;
    private String billingCity;
    private String billingZip;
    private String billingCardNumber;
    private String billingSecurityCode;
    private BaseOption billingState;
    private boolean favorite;
    private Category category;
    private RealmList<Photo> photos;

    public JobListing() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getIdForDetailCall() {
        return getId();
    }

    @Override
    public void setId(String id) {
        this.id = id;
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

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * Job ads have no separate name; titles come from jobTitle in getListingDetailTitle.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {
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
     * Job ads keep one cell number, so the active one is always cellPhone.
     */
    @Override
    public String getActiveCellPhone() {
        return getCellPhone();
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

    public boolean isEmailHidden() {
        return emailHidden;
    }

    public void setEmailHidden(boolean emailHidden) {
        this.emailHidden = emailHidden;
    }

    public boolean isPhoneHidden() {
        return phoneHidden;
    }

    public void setPhoneHidden(boolean phoneHidden) {
        this.phoneHidden = phoneHidden;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getQualifications() {
        return qualifications;
    }

    public void setQualifications(String qualifications) {
        this.qualifications = qualifications;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getAdditionalInstructions() {
        return additionalInstructions;
    }

    public void setAdditionalInstructions(String additionalInstructions) {
        this.additionalInstructions = additionalInstructions;
    }

    public String getResponsibilities() {
        return responsibilities;
    }

    public void setResponsibilities(String responsibilities) {
        this.responsibilities = responsibilities;
    }

    public int getApplyMethodInternal() {
        return applyMethodInternal;
    }

    public void setApplyMethodInternal(int applyMethodInternal) {
        this.applyMethodInternal = applyMethodInternal;
    }

    /**
     * Maps the stored ordinal back to the enum; any value at or past the enum length falls back to
     * the first constant. With two constants, 1 gives Default and 5 gives Url.
     */
    public ApplyMethod getApplyMethod() {
        if (getApplyMethodInternal() < ApplyMethod.values().length) {
            return ApplyMethod.values()[getApplyMethodInternal()];
        }
        return ApplyMethod.values()[0];
    }

    /**
     * Stores the ordinal, so reordering ApplyMethod changes the meaning of already stored ads.
     */
    public void setApplyMethod(ApplyMethod applyMethod) {
        setApplyMethodInternal(applyMethod.ordinal());
    }

    public String getApplicationUrl() {
        return applicationUrl;
    }

    public void setApplicationUrl(String applicationUrl) {
        this.applicationUrl = applicationUrl;
    }

    public BaseOption getJobType() {
        return jobType;
    }

    public void setJobType(BaseOption jobType) {
        this.jobType = jobType;
    }

    public BaseOption getPayRangeType() {
        return payRangeType;
    }

    public void setPayRangeType(BaseOption payRangeType) {
        this.payRangeType = payRangeType;
    }

    public String getSalaryFrom() {
        return salaryFrom;
    }

    public void setSalaryFrom(String salaryFrom) {
        this.salaryFrom = salaryFrom;
    }

    public String getSalaryTo() {
        return salaryTo;
    }

    public void setSalaryTo(String salaryTo) {
        this.salaryTo = salaryTo;
    }

    public String getHourlyFrom() {
        return hourlyFrom;
    }

    public void setHourlyFrom(String hourlyFrom) {
        this.hourlyFrom = hourlyFrom;
    }

    public String getHourlyTo() {
        return hourlyTo;
    }

    public void setHourlyTo(String hourlyTo) {
        this.hourlyTo = hourlyTo;
    }

    /**
     * The pay type is matched by its option key; isHourly and isSalary cannot both be true, and
     * both are false when no pay type is set.
     */
    public boolean isHourly() {
        return getPayRangeType() != null && getPayRangeType().getKey().equals("hourly");
    }

    public boolean isSalary() {
        return getPayRangeType() != null && getPayRangeType().getKey().equals("salary");
    }

    public BaseOption getEducationLevel() {
        return educationLevel;
    }

    public void setEducationLevel(BaseOption educationLevel) {
        this.educationLevel = educationLevel;
    }

    public BaseOption getYearsOfExperience() {
        return yearsOfExperience;
    }

    public void setYearsOfExperience(BaseOption yearsOfExperience) {
        this.yearsOfExperience = yearsOfExperience;
    }

    public RealmList<BaseOption> getCompanyPerks() {
        return companyPerks;
    }

    public void setCompanyPerks(RealmList<BaseOption> companyPerks) {
        this.companyPerks = companyPerks;
    }

    public Date getClosingDate() {
        return closingDate;
    }

    public void setClosingDate(Date closingDate) {
        this.closingDate = closingDate;
    }

    @Override
    public boolean getFavorite() {
        return favorite;
    }

    @Override
    public boolean isFavorite() {
        return getFavorite();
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
    public boolean isSold() {
        return getSold();
    }

    @Override
    public void setSold(boolean sold) {
        this.sold = sold;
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
    public Date getCreatedDate() {
        return createdDate;
    }

    @Override
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Job ads carry no expiry date; getClosingDate holds their end date.
     */
    @Override
    public Date getExpireDate() {
        return null;
    }

    @Override
    public void setExpireDate(Date expireDate) {
    }

    @Override
    public Date getPostedDate() {
        return postedDate;
    }

    @Override
    public void setPostedDate(Date postedDate) {
        this.postedDate = postedDate;
    }

    public String getContactNotes() {
        return contactNotes;
    }

    public void setContactNotes(String contactNotes) {
        this.contactNotes = contactNotes;
    }

    @Override
    public boolean getNoBilling() {
        return noBilling;
    }

    @Override
    public boolean isNoBilling() {
        return noBilling;
    }

    @Override
    public void setNoBilling(boolean withoutBilling) {
        this.noBilling = withoutBilling;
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

    @Ignore
    private boolean renew;

    public void setRenew(boolean renew) {
        this.renew = renew;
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
    public Date getMemberSinceDate() {
        return null;
    }

    @Override
    public void setMemberSinceDate(Date memberSinceDate) {
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void setUrl(String url) {
    }

    /**
     * Job ads have no single price; pay appears as the "Pay Range" item in getSpecifications.
     */
    @Override
    public String getPrice() {
        return getPrice(true);
    }

    @Override
    public String getPrice(boolean forEachUsage) {
        return "";
    }

    @Override
    public void setPrice(String price) {
    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public void setVideo(String video) {
    }

    /**
     * Builds the detail spec rows in a fixed display order from the category, location, dates,
     * contact first name and pay range. Each text value passes through FormatHelper.specName and
     * each option through FormatHelper.specOptionName.
     */
    @Override
    public ArrayList<SpecItem> getSpecifications() {
        ArrayList<SpecItem> specItems = new ArrayList<>(15);

        Category section = getCategory();
        // A missing category gives an empty name rather than null.
        String categoryName = section != null ? section.getName() : "";

        // Joins whichever parts are non-empty: city "Austin" and state "TX" give "Austin, TX", and
        // a state alone gives "TX".
        StringBuilder location = new StringBuilder(30);
        String city = getCity();
        String state = getState();
        if (city != null && city.length() > 0) {
            location.append(city);
        }
        if (state != null && state.length() > 0) {
            if (location.length() > 0) {
                location.append(", ");
            }
            location.append(state);
        }

        // The posting date shown is createdDate, not postedDate.
        Date postedDate = getCreatedDate();
        Date closingDate = getClosingDate();
        String postingDate = postedDate != null ? FormatHelper.getLongFormatDate(postedDate) : "";
        String closingDateStr = closingDate != null ? FormatHelper.getLongFormatDate(closingDate) : "";

        // Builds the pay text for whichever pay type is set, keeping each bound only when
        // FormatHelper.stripNumberGetValue reads it as positive. Hourly "$15" and "$20" give "$15
        // - $20 /hour", a single bound gives "$15 /hour", and no usable bound gives just "Hourly".
        // Salary works the same with " /year" and "Salary". With no pay type the text stays empty.
        StringBuilder priceRange = new StringBuilder(30);
        if (isHourly()) {
            if (getHourlyFrom() != null && FormatHelper.stripNumberGetValue(getHourlyFrom()) > 0) {
                priceRange.append(getHourlyFrom());
            }
            if (getHourlyTo() != null && FormatHelper.stripNumberGetValue(getHourlyTo()) > 0) {
                if (priceRange.length() > 0) {
                    priceRange.append(" - ");
                }
                priceRange.append(getHourlyTo());
            }
            if (priceRange.length() > 0) {
                priceRange.append(" /hour");
            } else {
                priceRange.append("Hourly");
            }
        } else if (isSalary()) {
            if (getSalaryFrom() != null && FormatHelper.stripNumberGetValue(getSalaryFrom()) > 0) {
                priceRange.append(getSalaryFrom());
            }
            if (getSalaryTo() != null && FormatHelper.stripNumberGetValue(getSalaryTo()) > 0) {
                if (priceRange.length() > 0) {
                    priceRange.append(" - ");
                }
                priceRange.append(getSalaryTo());
            }
            if (priceRange.length() > 0) {
                priceRange.append(" /year");
            } else {
                priceRange.append("Salary");
            }
        }

        // The order of these adds is the order the rows appear in.
        specItems.add(SpecItem.build("Posting Date", FormatHelper.specName(postingDate)));
        specItems.add(SpecItem.build("Closing Date", FormatHelper.specName(closingDateStr)));
        specItems.add(SpecItem.build("Contact Name", FormatHelper.specName(getContactFirstName())));
        specItems.add(SpecItem.build("Pay Range", FormatHelper.specName(priceRange.toString())));
        specItems.add(SpecItem.build("Category", FormatHelper.specName(categoryName)));
        specItems.add(SpecItem.build("Location", FormatHelper.specName(location.toString())));
        specItems.add(SpecItem.build("Job Type", FormatHelper.specOptionName(getJobType())));
        specItems.add(SpecItem.build("Years of Experience", FormatHelper.specOptionName(getYearsOfExperience())));

        return specItems;
    }

    /**
     * Returns a single group holding one "Ad Number" row with the listing id.
     */
    @Override
    public ArrayList<SpecItems> getFooterSpecifications() {
        ArrayList<SpecItem> specItems = new ArrayList<>(1);

        specItems.add(SpecItem.build("Ad Number", getId()));

        ArrayList<SpecItems> specListings = new ArrayList<>(1);
        specListings.add(SpecItems.build(specItems));

        return specListings;
    }

    @Override
    public String getSellerTypeName() {
        return null;
    }

    /**
     * Relative time is measured from createdDate.
     */
    @Override
    public String getCreatedTimeAgo() {
        return DateHelper.timeAgoFromDate(getCreatedDate());
    }

    @Override
    public String getFormattedCityState() {
        return FormatHelper.getCityState(city, state);
    }

    @Override
    public String getContactFirstName() {
        return FormatHelper.getFirstName(getContactName());
    }

    /**
     * Swaps in a draft id from ListingHelper; toJsonForPost later treats such an id as a new ad to
     * create.
     */
    @Override
    public void populateWithDraftId() {
        setId(ListingHelper.getDraftListingId());
    }

    /**
     * toJsonForPost uses this check to choose between creating and updating.
     */
    @Override
    public boolean hasDraftListingId() {
        return ListingHelper.hasDraftListingId(getId());
    }

    /**
     * Indexes Phase by the stored ordinal, so the stored value must be a valid Phase ordinal;
     * setPhase keeps that true.
     */
    @Override
    public Phase getPhase() {
        return Phase.values()[this.phase];
    }

    @Override
    public void setPhase(Phase phase) {
        this.phase = phase.ordinal();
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
    public Vertical getVertical() {
        return Vertical.Jobs;
    }

    /**
     * True only for a non-empty email that is not hidden; toJsonForPost sends this result as
     * displayEmail, so an empty email posts false even when not hidden.
     */
    @Override
    public boolean emailingAvailable() {
        return (getEmail() != null &&
                getEmail().length() > 0 &&
                !isEmailHidden());
    }

    @Override
    public boolean textingAvailable() {
        return false;
    }

    /**
     * Same rule as emailingAvailable for the phone, and toJsonForPost sends it as displayPhone.
     */
    @Override
    public boolean callingAvailable() {
        return (getPhone() != null &&
                getPhone().length() > 0 &&
                !isPhoneHidden());
    }

    @Override
    public boolean usingBandwidthPhone() {
        return false;
    }

    @Override
    public boolean websiteAvailable() {
        return false;
    }

    @Override
    public boolean facebookAvailable() {
        return false;
    }

    @Override
    public RealmList<Date> getFeaturedDates() {
        return null;
    }

    @Override
    public void setFeaturedDates(RealmList<Date> featuredDates) {
    }

    @Override
    public boolean hasActiveFeaturedDate(boolean includeUpcomingFeatured) {
        return false;
    }

    /**
     * The share link is a fixed base address with the listing id appended.
     */
    @Override
    public String getListingUrl() {
        return "https://jobs.classifieds.example/listing/" + getId();
    }

    /**
     * Every job ad uses the same placeholder drawable, whatever its contents.
     */
    @Override
    public int getPlaceholderImageId() {
        return R.drawable.noimage_bike;
    }

    /**
     * Combines the detail title with the company name, for example "Nurse at Clinic".
     */
    @Override
    public String getShareText() {
        return getListingDetailTitle() + " at " + getCompanyName();
    }

    /**
     * Returns the job title, or an empty string when the title is null or empty.
     */
    @Override
    public String getListingDetailTitle() {
        StringBuilder title = new StringBuilder(20);
        String jobTitle = getJobTitle();
        if (jobTitle != null && jobTitle.length() > 0) {
            title.append(jobTitle);
        }
        return title.toString();
    }

    @Override
    public String getListingDetailSubtitle() {
        StringBuilder subtitle = new StringBuilder(20);
        String companyName = getCompanyName();
        if (companyName != null && companyName.length() > 0) {
            subtitle.append(companyName);
        }
        return subtitle.toString();
    }

    /**
     * Builds "City, ST" from the non-empty parts, then appends the relative posting time after a "
     * |  " separator; if neither place part is present, the time stands alone.
     */
    @Override
    public String getListingDetailSubSubtitle() {
        StringBuilder subsubtitle = new StringBuilder(20);
        String city = getCity();
        String state = getState();
        if (city != null && city.length() > 0) {
            subsubtitle.append(city);
        }
        if (state != null && state.length() > 0) {
            if (subsubtitle.length() > 0) {
                subsubtitle.append(", ");
            }
            subsubtitle.append(state);
        }
        String postedTime = getCreatedTimeAgo();
        if (postedTime != null && postedTime.length() > 0) {
            if (subsubtitle.length() > 0) {
                subsubtitle.append("  |  ");
            }
            subsubtitle.append(postedTime);
        }
        return subsubtitle.toString();
    }

    @Override
    public String getListingDetailFooter() {
        return null;
    }

    @Override
    public String getMainCategoryName() {
        Category category = getCategory();
        return category != null ? category.getName() : null;
    }

    @Override
    public String getSubCategoryName() {
        return null;
    }

    @Override
    public String getAdJobTypeName() {
        return getJobType() != null ? getJobType().getName() : null;
    }

    @Override
    public String getExtraName() {
        return null;
    }

    @Override
    public void setExtraName(String extraName) {
    }

    @Override
    public boolean isStub() {
        return false;
    }

    @Override
    public String getBusinessName() {
        return getCompanyName();
    }

    /**
     * Reports contact info as present for every job ad, whatever its fields hold.
     */
    @Override
    public boolean hasAnyContactInfo() {
        return true;
    }

    @Override
    public LegalDisclaimer getLegalDisclaimer(Context context) {
        return null;
    }

    @Override
    public String getThumbnailUrl() {
        return ListingHelper.getThumbnailUrl(this);
    }

    /**
     * Reuses the post body and drops the billingInfo object, so the card and billing fields are
     * absent from this JSON. The cast holds because toJsonForPost always builds a JsonObject.
     */
    @Override
    public JsonElement toJson() {
        JsonObject listingJson = (JsonObject) JobListing.toJsonForPost(this);
        listingJson.remove("billingInfo");
        return listingJson;
    }

    /**
     * Stored as an ordinal in applyMethodInternal, so the order of these constants is part of the
     * stored data; Url is also the fallback in getApplyMethod.
     */
    public enum ApplyMethod {
        Url,
        Default
    }

    @Ignore
    private boolean featured;
    @Ignore
    private String alertId;

    @Override
    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public String getAlertId() {
        return alertId;
    }

    /**
     * Build the JSON body used for posting a Job Listing.
     * @param listing        The listing to convert.
     * @return               The JSON to use when posting the Job Listing.
     */
    public static JsonElement toJsonForPost(JobListing listing) {
        // The body has top-level flags, a jobData object with the ad fields, an optional
        // billingInfo object and a lineItems object that names the action.
        JsonObject json = new JsonObject();

        // The closing date is sent as yyyy-MM-dd in the device's default time zone; with no date
        // it becomes "" and the key is left out below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String closingDate = listing.getClosingDate() != null ? dateFormat.format(listing.getClosingDate()) : "";
        String applicationUrl = "";
        if (listing.getApplyMethod() == ApplyMethod.Url) {
            applicationUrl = listing.getApplicationUrl();
            if (applicationUrl != null && !applicationUrl.contains("://")) {
                applicationUrl = "http://" + applicationUrl;
            }
        }
        boolean needsBilling = false;
        boolean updatedListing = false;


        JsonObject jobData = new JsonObject();
        // An id that exists and is not a draft id means an update: the id goes into jobData, and
        // billing is needed only when renewing. A draft or null id means a new ad, which needs
        // billing unless noBilling is set.
        if (!listing.hasDraftListingId() && listing.getId() != null) {
            updatedListing = true;
            jobData.addProperty("id", listing.getId());
            if (!listing.renew) {
                needsBilling = false;
            } else {
                needsBilling = true;
            }
        } else {
            if (!listing.isNoBilling()) {
                needsBilling = true;
                updatedListing = false;
            } else {
                needsBilling = false;
                updatedListing = false;
            }
        }

        jobData.addProperty("jobTitle", listing.getJobTitle());
        jobData.addProperty("companyName", listing.getCompanyName());
        jobData.addProperty("category", (listing.getCategory() != null ? listing.getCategory().getName() : null));
        jobData.addProperty("city", listing.getCity());
        jobData.addProperty("state", listing.getState());
        jobData.addProperty("zip", listing.getZip());

        // Options are sent through ListingBase helpers, and the perks list becomes a JSON element.
        jobData.addProperty("jobType", ListingBase.optionToJsonForPost(listing.getJobType()));
        jobData.addProperty("educationLevel", ListingBase.optionToJsonForPost(listing.getEducationLevel()));
        jobData.addProperty("yearsOfExperience", ListingBase.optionToJsonForPost(listing.getYearsOfExperience()));
        jobData.add("companyPerks", ListingBase.optionsToJsonForPost(listing.getCompanyPerks()));

        // The display flags come from callingAvailable and emailingAvailable, so an empty phone or
        // email is sent with its display flag false.
        jobData.addProperty("contactPhone", listing.getPhone());
        jobData.addProperty("displayPhone", listing.callingAvailable());
        jobData.addProperty("contactName", listing.getContactName());

        jobData.addProperty("contactEmail", listing.getEmail());
        jobData.addProperty("displayEmail", listing.emailingAvailable());

        jobData.addProperty("additionalInfo", listing.getAdditionalInstructions());

        jobData.addProperty("applicationUrl", applicationUrl);

        jobData.addProperty("description", listing.getDescription());
        jobData.addProperty("responsibilities", listing.getResponsibilities());
        jobData.addProperty("qualifications", listing.getQualifications());

        // All five pay keys are first set to "" so they are always present; addProperty on the
        // same key replaces the value, which the block below relies on.
        jobData.addProperty("payRangeType", "");
        jobData.addProperty("salaryFrom", "");
        jobData.addProperty("salaryTo", "");
        jobData.addProperty("hourlyFrom", "");
        jobData.addProperty("hourlyTo", "");

        // Only the bounds matching the pay type are filled, each passed through
        // FormatHelper.stripPriceFormatting; for a salary ad the hourly keys stay "". An empty
        // bound keeps its "" default.
        if (listing.getPayRangeType() != null) {
            jobData.addProperty("payRangeType", ListingBase.optionToJsonForPost(listing.getPayRangeType()));
            if (listing.isSalary()) {
                if (!TextUtils.isEmpty(listing.getSalaryFrom())) {
                    jobData.addProperty("salaryFrom", FormatHelper.stripPriceFormatting(listing.getSalaryFrom()));
                }
                if (!TextUtils.isEmpty(listing.getSalaryTo())) {
                    jobData.addProperty("salaryTo", FormatHelper.stripPriceFormatting(listing.getSalaryTo()));
                }
            } else if (listing.isHourly()) {
                if (!TextUtils.isEmpty(listing.getHourlyFrom())) {
                    jobData.addProperty("hourlyFrom", FormatHelper.stripPriceFormatting(listing.getHourlyFrom()));
                }
                if (!TextUtils.isEmpty(listing.getHourlyTo())) {
                    jobData.addProperty("hourlyTo", FormatHelper.stripPriceFormatting(listing.getHourlyTo()));
                }
            }
        }

        // These top-level flags are the same on every post.
        json.addProperty("acceptedTerms", true);
        json.addProperty("useTopJobAllotment", false);
        json.addProperty("useFeaturedAllotment", false);
        json.add("jobData", jobData);

        // The promo code and contract id are sent only when non-empty, under "promocode" and
        // "contractId".
        if (!TextUtils.isEmpty(listing.getPromoCode())) {
            json.addProperty("promocode", listing.getPromoCode());
        }
        if (!TextUtils.isEmpty(listing.getContractId())) {
            json.addProperty("contractId", listing.getContractId());
        }
        // jobData is already attached to json, and Gson holds the same object, so adding
        // closingDate to it here still reaches the body.
        if (!TextUtils.isEmpty(closingDate)) {
            jobData.addProperty("closingDate", closingDate);
        }

        // Billing is sent only when the branch above asked for it and noBilling is false. Month,
        // year and state are sent as their option keys, or as "" when that option is unset.
        if (needsBilling && !listing.isNoBilling()) {
            JsonObject billingInfo = new JsonObject();
            billingInfo.addProperty("billCity", listing.getBillingCity());
            billingInfo.addProperty("billFirstName", listing.getBillingFirstName());
            billingInfo.addProperty("billLastName", listing.getBillingLastName());
            billingInfo.addProperty("billDayPhone", listing.getBillingPhone());
            billingInfo.addProperty("billAddress1", listing.getBillingAddress1());
            billingInfo.addProperty("billAddress2", listing.getBillingAddress2());

            String creditCardYear = listing.getBillingExpirationYear() != null ? listing.getBillingExpirationYear().getKey() : "";
            String creditCardMonth = listing.getBillingExpirationMonth() != null ? listing.getBillingExpirationMonth().getKey() : "";
            String billState = listing.getBillingState() != null ? listing.getBillingState().getKey() : "";
            billingInfo.addProperty("billState", billState);
            billingInfo.addProperty("year", creditCardYear);
            billingInfo.addProperty("month", creditCardMonth);
            billingInfo.addProperty("billZip", listing.getBillingZip());
            billingInfo.addProperty("creditCardNumber", listing.getBillingCardNumber());
            billingInfo.addProperty("securityCode", listing.getBillingSecurityCode());
            json.add("billingInfo", billingInfo);
        }

        // The action is chosen with renew first, so renewing an existing ad sends "refresh", not
        // "update". Any other non-draft ad sends "update", and the rest send "create";
        // featuredDates is always an empty array and topJob is false.
        JsonObject lineItems = new JsonObject();
        JsonArray dates = new JsonArray();
        lineItems.add("featuredDates", dates);
        if (listing.renew) {
            lineItems.addProperty("action", "refresh");
        } else if (updatedListing) {
            lineItems.addProperty("action", "update");
        } else {
            lineItems.addProperty("action", "create");
        }
        lineItems.addProperty("topJob", false);
        json.add("lineItems", lineItems);

        return json;
    }

    /**
     * Convert a JSON response from the API into a JobListing.
     *
     * @param element JSON response from the web service.
     * @return JobListing that was made from JSON.
     */
    public static JobListing convertFromJson(Realm realm, JsonElement element) {
        // A null element, or one that JsonHelper cannot read as an object, yields null, which the
        // list converters skip.
        if (element == null) {
            return null;
        }

        JobListing listing = new JobListing();

        Vertical vertical = Vertical.Jobs;

        JsonObject itemJson = JsonHelper.jsonObjectFromElement(element);
        if (itemJson == null) {
            return null;
        }

        // The three long text fields are trimmed, and the one under the "contactNotes" key also
        // has its markup stripped and becomes additionalInstructions.
        String responsibilities = JsonHelper.getTrimmedStringFromObject(itemJson, "responsibilities", "");
        String qualifications = JsonHelper.getTrimmedStringFromObject(itemJson, "qualifications", "");
        String additional_instructions = JsonHelper.getTrimmedStringFromObject(itemJson, "contactNotes", "");
        additional_instructions = FormatHelper.stripMarkup(additional_instructions);

        responsibilities = responsibilities.replace("\u2022", "\n\u2022\t");
        qualifications = qualifications.replace("\u2022", "\n\u2022\t");
        additional_instructions = additional_instructions.replace("\u2022", "\n\u2022\t");

        // Both dates are first parsed as GMT or epoch text by DateHelper.
        Date createdDate = DateHelper.dateFromGmtOrEpochFormats(
                JsonHelper.getStringFromObject(itemJson, "displayTime", ""));
        Date closingDate = DateHelper.dateFromGmtOrEpochFormats(
                JsonHelper.getStringFromObject(itemJson, "jobendTime", ""));
        // An epoch-zero closing time is treated as no closing date.
        if (closingDate != null && closingDate.getTime() == 0) {
            closingDate = null;
        }
        // Two fallbacks for createdDate: the "displayTime" value read as a plain epoch string,
        // then the "sec" field of a nested displayTime object. Each runs only while createdDate is
        // still null.
        if (createdDate == null) {
            String createdDateString = JsonHelper.getStringFromElement(itemJson, "displayTime", "");
            createdDate = DateHelper.dateFromTimeEpoch(createdDateString);
        }
        if (createdDate == null) {
            JsonObject displayTimeElement = JsonHelper.getJsonObjectUnderElement(itemJson, "displayTime");
            if (displayTimeElement != null) {
                createdDate = DateHelper.dateFromTimeEpoch(JsonHelper.getStringFromElement(displayTimeElement, "sec", ""));
            }
        }

        // Text fields default to "" when their keys are missing.
        listing.setId(JsonHelper.getStringFromObject(itemJson, "id", ""));
        listing.setJobTitle(JsonHelper.getStringFromObject(itemJson, "jobTitle", ""));
        listing.setMemberId(JsonHelper.getStringFromObject(itemJson, "memberId", ""));
        listing.setDescription(JsonHelper.getStringFromObject(itemJson, "description", ""));
        listing.setCompanyName(JsonHelper.getStringFromObject(itemJson, "companyName", ""));
        listing.setApplicationUrl(JsonHelper.getStringFromObject(itemJson, "applicationUrl", ""));
        // A non-empty application URL selects the Url method; anything else selects Default.
        listing.setApplyMethod(listing.getApplicationUrl() != null &&
                !listing.getApplicationUrl().isEmpty() ? ApplyMethod.Url : ApplyMethod.Default);
        // The phone is reformatted by FormatHelper.getPhoneNumber before it is stored.
        listing.setPhone(FormatHelper.getPhoneNumber(JsonHelper.getStringFromObject(itemJson, "contactPhone", "")));
        // Hidden is the inverse of displayPhone, so a missing flag, which defaults to false,
        // leaves the phone hidden; email below follows the same rule.
        listing.setPhoneHidden(!JsonHelper.getBooleanFromObject(itemJson, "displayPhone", false));
        listing.setCity(JsonHelper.getStringFromObject(itemJson, "city", ""));
        listing.setState(JsonHelper.getStringFromObject(itemJson, "state", ""));
        listing.setZip(JsonHelper.getStringFromObject(itemJson, "zip", ""));

        listing.setContactName(JsonHelper.getStringFromObject(itemJson, "contactName", ""));
        listing.setEmail(JsonHelper.getStringFromObject(itemJson, "contactEmail", ""));
        listing.setEmailHidden(!JsonHelper.getBooleanFromObject(itemJson, "displayEmail", false));
        listing.setCreatedDate(createdDate);
        listing.setClosingDate(closingDate);
        listing.setResponsibilities(responsibilities);
        listing.setQualifications(qualifications);
        listing.setAdditionalInstructions(additional_instructions);
        // Category, job type, perks and pay type are looked up in Realm under the Jobs vertical,
        // so they resolve only if matching rows are already stored. The job type comes from the
        // JSON key "employerStatus".
        listing.setCategory(Category.queryParentCategory(realm, vertical, JsonHelper.getStringFromObject(itemJson, "category", "")));
        listing.setJobType(BaseOption.queryOptionWithKey(realm, vertical, "employerStatus", JsonHelper.getStringFromObject(itemJson, "employerStatus", "")));
        listing.setCompanyPerks(BaseOption.queryOptionsWithKeys(realm, vertical, "companyPerks", JsonHelper.getArrayListOfStringsFromObject(itemJson, "companyPerks")));
        listing.setPayRangeType(BaseOption.queryOptionWithKey(realm, vertical, "payRangeType", JsonHelper.getStringFromObject(itemJson, "payRangeType", "")));

        // Pay bounds are stored already formatted by FormatHelper.getPrice, and isHourly and
        // isSalary later decide which pair is shown.
        listing.setSalaryFrom(FormatHelper.getPrice(JsonHelper.getStringFromObject(itemJson, "salaryFrom", ""), false));
        listing.setSalaryTo(FormatHelper.getPrice(JsonHelper.getStringFromObject(itemJson, "salaryTo", ""), false));
        listing.setHourlyFrom(FormatHelper.getPrice(JsonHelper.getStringFromObject(itemJson, "hourlyFrom", ""), false));
        listing.setHourlyTo(FormatHelper.getPrice(JsonHelper.getStringFromObject(itemJson, "hourlyTo", ""), false));

        // Job ads from the API are never marked sold here.
        listing.setSold(false);

        // With a statsAggregated object, favorites come from favoriteCount (default -1) and views
        // from jdpViewCount (default 0). Otherwise favorites come from favoritedBy (default 0) and
        // views keep the field's initial 0.
        JsonElement statsElement = itemJson.get("statsAggregated");
        if (statsElement != null && statsElement.isJsonObject()) {
            JsonObject statsJson = statsElement.getAsJsonObject();
            listing.setNumFavorites(JsonHelper.getIntFromObject(statsJson, "favoriteCount", -1));
            listing.setNumViews(JsonHelper.getIntFromElement(statsJson, "jdpViewCount", 0));
        } else {
            listing.setNumFavorites(JsonHelper.getIntFromObject(itemJson, "favoritedBy", 0));
        }

        // The education level is a position in the stored option list, not a key: with five
        // options, 2 selects the third. A value of -1 or one past the end leaves it unset.
        int epIndex = JsonHelper.getIntFromObject(itemJson, "educationLevel", -1);
        if (epIndex != -1) {
            List<BaseOption> educationLevels = BaseOption.queryOptions(realm, vertical, "educationLevel");
            if (epIndex < educationLevels.size()) {
                listing.setEducationLevel(educationLevels.get(epIndex));
            }
        }

        // Years of experience is matched against each option's numeric key rather than its
        // position. A key that does not parse becomes -1, which cannot match here because -1 was
        // already excluded.
        int yoeIndex = JsonHelper.getIntFromObject(itemJson, "yearsOfExperience", -1);
        if (yoeIndex != -1) {
            BaseOption yoeLevel = null;
            for (BaseOption yearsExperience : BaseOption.queryOptions(realm, vertical, "yearsOfExperience")) {
                int key = -1;
                try {
                    key = Integer.parseInt(yearsExperience.getKey());
                } catch (Exception ignored) {
                }
                if (key == yoeIndex) {
                    yoeLevel = yearsExperience;
                    break;
                }
            }
            if (yoeLevel != null) {
                listing.setYearsOfExperience(yoeLevel);
            }
        }

        // see if there's a photo
        String photoUrl = JsonHelper.getStringFromObject(itemJson, "photo", "");
        // Any non-empty photo URL becomes the default image, but only a URL without "no_image"
        // creates a one-photo list; otherwise photos stays null.
        if (photoUrl.length() > 0) {
            listing.setDefaultImageUrl(photoUrl);
            if (!photoUrl.contains("no_image")) {
                RealmList<Photo> photos = new RealmList<>();
                Photo photo = new Photo();
                photo.setUrl(photoUrl);
                photos.add(photo);
                listing.setPhotos(photos);
            }
        }

        return listing;
    }

    /**
     * Convert a JSON response from the API into a array of JobListing objects.
     *
     * @param jsonResponse JSON response from the web service.
     * @return A list of JobListings from the web service.
     */
    public static List<JobListing> convertFromJsonResponse(Realm realm, JsonElement jsonResponse) {
        // Listings are read from the "edges" array, each taken from its "node" object.
        return convertListingsFromJsonResponse(realm, jsonResponse, "edges");
    }

    /**
     * Convert a JSON response from the API into a array of JobListing objects.
     *
     * @param jsonResponse JSON response from the web service.
     * @return A list of JobListings from the web service.
     */
    public static List<JobListing> convertFeaturedFromJsonResponse(Realm realm, JsonElement jsonResponse) {
        // Same as convertFromJsonResponse but reads the "features" array.
        return convertListingsFromJsonResponse(realm, jsonResponse, "features");
    }

    /**
     * A null response gives null, a missing array gives an empty list, and entries whose node
     * fails to convert are left out, so the result may be shorter than the array.
     */
    public static List<JobListing> convertListingsFromJsonResponse(Realm realm, JsonElement jsonResponse, String arrayName) {
        if (jsonResponse == null) {
            return null;
        }

        List<JobListing> listings = new ArrayList<>();

        JsonArray resultsArray = JsonHelper.getJsonArrayUnderElement(jsonResponse, arrayName);
        if (resultsArray != null) {
            for (JsonElement element : resultsArray) {
                JsonElement node = JsonHelper.getJsonObjectUnderElement(element, "node");
                JobListing listing = JobListing.convertFromJson(realm, node);
                if (listing != null) {
                    listings.add(listing);
                }
            }
        }

        return listings;
    }

    /**
     * Convert a JSON response from the API into a array of JobListing objects.
     *
     * @param jsonResponse JSON response from the web service.
     * @return A list of JobListings from the web service.
     */
    public static List<JobListing> convertFromJsonArrayResponse(Realm realm, JsonElement jsonResponse) {
        // Unlike the keyed variant, a non-array response gives null, and each element is converted
        // directly with no "node" unwrapping.
        if (jsonResponse == null || !jsonResponse.isJsonArray()) {
            return null;
        }

        List<JobListing> listings = new ArrayList<>();
        JsonArray itemsArray = jsonResponse.getAsJsonArray();

        if (itemsArray != null) {
            for (JsonElement element : itemsArray) {
                JobListing listing = JobListing.convertFromJson(realm, element);
                if (listing != null) {
                    listings.add(listing);
                }
            }
        }

        return listings;
    }

    public static List<JobListing> convertFromAlertsJsonResponse(JsonElement jsonResponse) {
        // Uses the shared DataStore realm and reads data.matchedAlerts.edges. Each edge gives a
        // listing from its "node" and copies its matchedAlertId into alertId; edges with no node,
        // or whose node fails to convert, are skipped.
        Realm realm = DataStore.Companion.getRealm();
        List<JobListing> listings = new ArrayList<>();

        JsonObject itemJson = JsonHelper.jsonObjectFromElement(jsonResponse);
        JsonObject dataObj = JsonHelper.getJsonObjectUnderObject(itemJson, "data");
        JsonObject matchedObj = JsonHelper.getJsonObjectUnderObject(dataObj, "matchedAlerts");
        JsonArray resultsArray = JsonHelper.getJsonArrayUnderObject(matchedObj, "edges");
        if (resultsArray != null) {
            for (JsonElement element : resultsArray) {
                JsonObject node = JsonHelper.getJsonObjectUnderElement(element, "node");
                String alertId = JsonHelper.getStringFromElement(element, "matchedAlertId", null);
                if (node != null) {
                    JobListing listing = JobListing.convertFromJson(realm, node);
                    if (listing != null) {
                        listing.alertId = alertId;
                        listings.add(listing);
                    }
                }
            }
        }

        return listings;
    }

    /**
     * Query for Listings of a certain phase.
     *
     * @param phase Phase to query for
     * @return A RealmResults object of Listings (DataModel RealmObjects).
     */
    public static List<?> queryListings(Listing.Phase phase) {
        // This overload and the next use the shared DataStore realm.
        return queryListings(DataStore.Companion.getRealm(), phase, false);
    }

    /**
     * Query for Listings of a certain phase.
     *
     * @param phase    The phase filter.
     * @param snapshot           Create a snapshot of the RealmResults.
     * @return A list of query results.
     */
    public static List<?> queryListings(Listing.Phase phase, boolean snapshot) {
        return queryListings(DataStore.Companion.getRealm(), phase, snapshot);
    }

    /**
     * Query for listings of a certain phase.
     *
     * @param phase    The phase to query for.
     * @param snapshot           Create a snapshot of the RealmResults.
     * @return The results of the query.
     */
    public static List<?> queryListings(Realm realm, Listing.Phase phase, boolean snapshot) {
        // Filters by stored phase ordinal and sorts by createdDate, newest first for drafts and
        // oldest first for every other phase. With snapshot set, it returns a Realm snapshot,
        // which keeps its contents when later writes change the live results.
        RealmQuery<JobListing> query = realm.where(JobListing.class);
        query.equalTo("phase", phase.ordinal());
        RealmResults<JobListing> results = query.findAll();
        results = results.sort("createdDate", phase == Listing.Phase.DRAFT ? Sort.DESCENDING : Sort.ASCENDING);
        return snapshot ? results.createSnapshot() : results;
    }

    // used by feature/gallery/PhotoGalleryActivity.kt
    /** What an ad beside this listing is about: the job's id and title. */
    public java.util.Map<String, String> adDetails() {
        // A null id or title is kept as a null value, which HashMap allows.
        java.util.Map<String, String> details = new java.util.HashMap<>();
        details.put("id", getId());
        details.put("name", getJobTitle());
        return details;
    }

    // used by feature/alerts/viewmodels/AlertListingsViewModel: the listing type the favourites API names a job by
    public String getListingType() {
        // getVertical always returns Jobs here, so this is always the Jobs vertical's API name.
        return getVertical().getApiName();
    }
}
