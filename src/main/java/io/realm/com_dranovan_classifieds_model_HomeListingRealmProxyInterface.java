/*
 * Defines the accessor contract for a home listing kept in Realm. Each persisted field has a
 * realmGet$ reader and a realmSet$ writer of the same type. Realm's proxy for the listing
 * implements these methods, so reads and writes on a managed listing go through the database
 * instead of plain Java fields. Plain values such as strings, dates, ints and booleans sit beside
 * links to other Realm objects (BaseOption, Photo, OpenHouse, HomeListingCommunity) and RealmList
 * fields that hold many of them.
 */
package io.realm;

import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.HomeListingCommunity;
import com.dranovan.classifieds.model.OpenHouse;
import com.dranovan.classifieds.model.Photo;
import com.dranovan.classifieds.model.SubOption;

import java.util.Date;

/**
 * Keep each getter and setter pair on one shared type, because the two methods read and write the
 * same stored field; changing the type on only one side leaves the pair inconsistent.
 */
public interface com_dranovan_classifieds_model_HomeListingRealmProxyInterface {
    /**
     * Identifiers are plain strings here, and nothing in this contract checks their format or
     * uniqueness.
     */
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$memberId();
    public void realmSet$memberId(String value);
    public String realmGet$uid();
    public void realmSet$uid(String value);
    /**
     * Date is a reference type, so a listing can have no created or posted date at all, unlike the
     * int and boolean fields further down.
     */
    public Date realmGet$createdDate();
    public void realmSet$createdDate(Date value);
    public Date realmGet$postedDate();
    public void realmSet$postedDate(Date value);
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
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$cellPhone();
    public void realmSet$cellPhone(String value);
    /**
     * Photos are a to-many link: the RealmList holds references to Photo records, and it can be
     * empty when a listing has no pictures.
     */
    public RealmList<Photo> realmGet$photos();
    public void realmSet$photos(RealmList<Photo> value);
    /**
     * Phase and the counters are primitive int, so they can never be absent; a value that was
     * never set reads as 0. This contract does not define what each phase number means.
     */
    public int realmGet$phase();
    public void realmSet$phase(int value);
    public int realmGet$numViews();
    public void realmSet$numViews(int value);
    public int realmGet$numFavorites();
    public void realmSet$numFavorites(int value);
    /**
     * Flags are primitive boolean, so each one is only true or false and is false until something
     * sets it.
     */
    public boolean realmGet$favorite();
    public void realmSet$favorite(boolean value);
    public boolean realmGet$sold();
    public void realmSet$sold(boolean value);
    public boolean realmGet$needsExtraPopulate();
    public void realmSet$needsExtraPopulate(boolean value);
    public String realmGet$defaultImageUrl();
    public void realmSet$defaultImageUrl(String value);
    public boolean realmGet$noBilling();
    public void realmSet$noBilling(boolean value);
    /**
     * A single BaseOption such as heating is a to-one link and can be null when nothing is chosen.
     * Many fields share the BaseOption type, so only the accessor name tells which attribute a
     * value describes.
     */
    public BaseOption realmGet$heating();
    public void realmSet$heating(BaseOption value);
    public BaseOption realmGet$cooling();
    public void realmSet$cooling(BaseOption value);
    /**
     * Multi-choice attributes use RealmList<BaseOption>, so a listing can carry zero, one or
     * several appliances at once.
     */
    public RealmList<BaseOption> realmGet$appliances();
    public void realmSet$appliances(RealmList<BaseOption> value);
    public RealmList<BaseOption> realmGet$floorCovering();
    public void realmSet$floorCovering(RealmList<BaseOption> value);
    public RealmList<BaseOption> realmGet$specialFeatures();
    public void realmSet$specialFeatures(RealmList<BaseOption> value);
    public BaseOption realmGet$schoolDistrict();
    public void realmSet$schoolDistrict(BaseOption value);
    /**
     * Build year, square footage, acreage and price are all strings, so any numeric comparison or
     * arithmetic must parse them first and deal with text that does not parse.
     */
    public String realmGet$buildYear();
    public void realmSet$buildYear(String value);
    public RealmList<BaseOption> realmGet$basementType();
    public void realmSet$basementType(RealmList<BaseOption> value);
    public RealmList<BaseOption> realmGet$exteriorMaterial();
    public void realmSet$exteriorMaterial(RealmList<BaseOption> value);
    public BaseOption realmGet$bedrooms();
    public void realmSet$bedrooms(BaseOption value);
    public BaseOption realmGet$bathrooms();
    public void realmSet$bathrooms(BaseOption value);
    public String realmGet$squareFoot();
    public void realmSet$squareFoot(String value);
    public String realmGet$acre();
    public void realmSet$acre(String value);
    public BaseOption realmGet$propertyType();
    public void realmSet$propertyType(BaseOption value);
    /**
     * Open house dates are OpenHouse records rather than bare Date values.
     */
    public RealmList<OpenHouse> realmGet$openHouseDates();
    public void realmSet$openHouseDates(RealmList<OpenHouse> value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$tourUrl();
    public void realmSet$tourUrl(String value);
    /**
     * Featured dates are a RealmList of plain Date values held in the list itself, not links to
     * other records.
     */
    public RealmList<Date> realmGet$featuredDates();
    public void realmSet$featuredDates(RealmList<Date> value);
    /**
     * The community is a single linked HomeListingCommunity and can be null.
     */
    public HomeListingCommunity realmGet$community();
    public void realmSet$community(HomeListingCommunity value);
    public String realmGet$price();
    public void realmSet$price(String value);
    public BaseOption realmGet$sellerType();
    public void realmSet$sellerType(BaseOption value);
    public RealmList<BaseOption> realmGet$yard();
    public void realmSet$yard(RealmList<BaseOption> value);
    public RealmList<BaseOption> realmGet$parking();
    public void realmSet$parking(RealmList<BaseOption> value);
    public boolean realmGet$phoneAcceptsTexts();
    public void realmSet$phoneAcceptsTexts(boolean value);
    public String realmGet$contactName();
    public void realmSet$contactName(String value);
    public String realmGet$agentAgency();
    public void realmSet$agentAgency(String value);
    public String realmGet$agentMls();
    public void realmSet$agentMls(String value);
    /**
     * The billing block mixes kinds: names, card, address and phone are strings, while expiration
     * month, expiration year and billing state are BaseOption links.
     */
    public String realmGet$billingFirstName();
    public void realmSet$billingFirstName(String value);
    public String realmGet$billingLastName();
    public void realmSet$billingLastName(String value);
    public String realmGet$billingCardNumber();
    public void realmSet$billingCardNumber(String value);
    public BaseOption realmGet$billingExpirationMonth();
    public void realmSet$billingExpirationMonth(BaseOption value);
    public BaseOption realmGet$billingExpirationYear();
    public void realmSet$billingExpirationYear(BaseOption value);
    public String realmGet$billingSecurityCode();
    public void realmSet$billingSecurityCode(String value);
    public String realmGet$billingAddress1();
    public void realmSet$billingAddress1(String value);
    public String realmGet$billingAddress2();
    public void realmSet$billingAddress2(String value);
    public String realmGet$billingCity();
    public void realmSet$billingCity(String value);
    public BaseOption realmGet$billingState();
    public void realmSet$billingState(BaseOption value);
    public String realmGet$billingZip();
    public void realmSet$billingZip(String value);
    public String realmGet$billingPhone();
    public void realmSet$billingPhone(String value);
    /**
     * Sub-options form their own to-many list of SubOption records, separate from the BaseOption
     * lists above.
     */
    public RealmList<SubOption> realmGet$subOptions();
    public void realmSet$subOptions(RealmList<SubOption> value);
}
