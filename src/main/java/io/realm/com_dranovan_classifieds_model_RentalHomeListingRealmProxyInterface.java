/*
 * Declares the accessor contract for one persisted rental listing: each property appears as a
 * realmGet$ and realmSet$ pair whose types match the stored value, so code in the io.realm package
 * can read and write any field through one fixed naming pattern. Plain values use String, int,
 * double, boolean and Date. Single links point to BaseOption or LeaseTerms objects, and
 * many-valued links use RealmList of Amenity, UtilityOption or Photo. The interface holds no state
 * and sets no call order.
 */
package io.realm;

import java.util.Date;

/**
 * Each getter and setter keeps the exact property spelling after the $ sign, so renaming a
 * property means renaming both methods and every implementer together.
 */
public interface com_dranovan_classifieds_model_RentalHomeListingRealmProxyInterface {
    /**
     * id is a String, so this contract allows null or empty values and says nothing about
     * uniqueness.
     */
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$address1();
    public void realmSet$address1(String value);
    public String realmGet$address2();
    public void realmSet$address2(String value);
    public String realmGet$city();
    public void realmSet$city(String value);
    public String realmGet$state();
    public void realmSet$state(String value);
    public String realmGet$zip();
    public void realmSet$zip(String value);
    /**
     * numViews and numFavorites are primitive int, so they cannot be null; the setters accept
     * negative values and give no guard against overflow past 2147483647.
     */
    public int realmGet$numViews();
    public void realmSet$numViews(int value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$fullAddress();
    public void realmSet$fullAddress(String value);
    public int realmGet$numFavorites();
    public void realmSet$numFavorites(int value);
    /**
     * Flags such as phoneAcceptsTexts and sold are primitive boolean, so an unset flag cannot be
     * told apart from false through these accessors.
     */
    public boolean realmGet$phoneAcceptsTexts();
    public void realmSet$phoneAcceptsTexts(boolean value);
    public boolean realmGet$sold();
    public void realmSet$sold(boolean value);
    public String realmGet$propertyId();
    public void realmSet$propertyId(String value);
    public boolean realmGet$showPhoneNumber();
    public void realmSet$showPhoneNumber(boolean value);
    public String realmGet$memberId();
    public void realmSet$memberId(String value);
    public String realmGet$status();
    public void realmSet$status(String value);
    public String realmGet$cellPhone();
    public void realmSet$cellPhone(String value);
    public String realmGet$contactName();
    public void realmSet$contactName(String value);
    /**
     * price is held as text rather than a number, so no sign or range rule applies here, and
     * comparing two prices as strings goes by character: "900" sorts after "1200" because '9' is
     * greater than '1'.
     */
    public String realmGet$price();
    public void realmSet$price(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$company();
    public void realmSet$company(String value);
    /**
     * Date is a reference type, so unlike the primitive fields these setters can be passed null.
     */
    public Date realmGet$createdDate();
    public void realmSet$createdDate(Date value);
    public String realmGet$expiresIn();
    public void realmSet$expiresIn(String value);
    public String realmGet$activeSince();
    public void realmSet$activeSince(String value);
    public int realmGet$phase();
    public void realmSet$phase(int value);
    /**
     * parking and the other seven BaseOption properties each hold one object reference rather than
     * a plain value, so a read returns a whole BaseOption whose contents are defined by that type.
     */
    public com.dranovan.classifieds.model.BaseOption realmGet$parking();
    public void realmSet$parking(com.dranovan.classifieds.model.BaseOption value);
    public Date realmGet$availableDate();
    public void realmSet$availableDate(Date value);
    public com.dranovan.classifieds.model.BaseOption realmGet$bathrooms();
    public void realmSet$bathrooms(com.dranovan.classifieds.model.BaseOption value);
    /**
     * buildYear, squareFoot and acre are also text, so any arithmetic on them needs parsing by the
     * caller.
     */
    public String realmGet$buildYear();
    public void realmSet$buildYear(String value);
    public com.dranovan.classifieds.model.BaseOption realmGet$airConditioning();
    public void realmSet$airConditioning(com.dranovan.classifieds.model.BaseOption value);
    public String realmGet$squareFoot();
    public void realmSet$squareFoot(String value);
    public String realmGet$acre();
    public void realmSet$acre(String value);
    public com.dranovan.classifieds.model.BaseOption realmGet$sellerType();
    public void realmSet$sellerType(com.dranovan.classifieds.model.BaseOption value);
    public String realmGet$defaultImageUrl();
    public void realmSet$defaultImageUrl(String value);
    public com.dranovan.classifieds.model.BaseOption realmGet$propertyType();
    public void realmSet$propertyType(com.dranovan.classifieds.model.BaseOption value);
    /**
     * lon and lat are doubles with no range check here, so values outside -180..180 or -90..90 are
     * not rejected by this contract.
     */
    public double realmGet$lon();
    public void realmSet$lon(double value);
    public double realmGet$lat();
    public void realmSet$lat(double value);
    public String realmGet$listingUrl();
    public void realmSet$listingUrl(String value);
    public boolean realmGet$dogsAllowed();
    public void realmSet$dogsAllowed(boolean value);
    public boolean realmGet$smokingAllowed();
    public void realmSet$smokingAllowed(boolean value);
    public boolean realmGet$favorite();
    public void realmSet$favorite(boolean value);
    public String realmGet$companyName();
    public void realmSet$companyName(String value);
    public String realmGet$ribbonText();
    public void realmSet$ribbonText(String value);
    /**
     * leaseTerms is a single LeaseTerms object, the only link here to that type.
     */
    public com.dranovan.classifieds.model.LeaseTerms realmGet$leaseTerms();
    public void realmSet$leaseTerms(com.dranovan.classifieds.model.LeaseTerms value);
    /**
     * communityAmenities and propertyAmenities share the Amenity element type, so the same kind of
     * object can appear in either list.
     */
    public RealmList<com.dranovan.classifieds.model.Amenity> realmGet$communityAmenities();
    public void realmSet$communityAmenities(RealmList<com.dranovan.classifieds.model.Amenity> value);
    public RealmList<com.dranovan.classifieds.model.Amenity> realmGet$propertyAmenities();
    public void realmSet$propertyAmenities(RealmList<com.dranovan.classifieds.model.Amenity> value);
    public RealmList<com.dranovan.classifieds.model.UtilityOption> realmGet$utilities();
    public void realmSet$utilities(RealmList<com.dranovan.classifieds.model.UtilityOption> value);
    public String realmGet$website();
    public void realmSet$website(String value);
    public boolean realmGet$catsAllowed();
    public void realmSet$catsAllowed(boolean value);
    public boolean realmGet$petsAllowed();
    public void realmSet$petsAllowed(boolean value);
    public String realmGet$petsDescription();
    public void realmSet$petsDescription(String value);
    public com.dranovan.classifieds.model.BaseOption realmGet$bedrooms();
    public void realmSet$bedrooms(com.dranovan.classifieds.model.BaseOption value);
    public Date realmGet$postedDate();
    public void realmSet$postedDate(Date value);
    public String realmGet$smokingDescription();
    public void realmSet$smokingDescription(String value);
    public boolean realmGet$needsExtraPopulate();
    public void realmSet$needsExtraPopulate(boolean value);
    /**
     * photos is a RealmList, so a listing can hold zero or many Photo objects; the contract fixes
     * no order or limit on them.
     */
    public RealmList<com.dranovan.classifieds.model.Photo> realmGet$photos();
    public void realmSet$photos(RealmList<com.dranovan.classifieds.model.Photo> value);
    public com.dranovan.classifieds.model.BaseOption realmGet$heating();
    public void realmSet$heating(com.dranovan.classifieds.model.BaseOption value);
    public com.dranovan.classifieds.model.BaseOption realmGet$washerDryer();
    public void realmSet$washerDryer(com.dranovan.classifieds.model.BaseOption value);
}
