/*
 * Collects analytics values for a single screen view by writing them, one setter at a time, into
 * one ScreenView that the builder creates up front and hands back from build or getScreenView.
 * Each setter returns the builder, so calls can be chained in any order, and a later call for the
 * same field overwrites the earlier value. Most setters store the value as given. Some normalise
 * it first: lowercasing, stripping commas or dollar signs, passing it through AnalyticsFormat, or
 * joining a list into one pipe-separated string via collapseNames. Nothing is validated, and no
 * field has to be set before build.
 */
package com.dranovan.classifieds.analytics;

import com.dranovan.classifieds.model.Vertical;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Builder pattern class for screen view obejcts
 */
public class ScreenViewBuilder implements Serializable {

    /**
     * The one ScreenView this builder fills. It is created in the constructor and never
     * reassigned, so every setter, build and getScreenView act on the same instance.
     */
    private ScreenView mScreenView;

    /**
     * Starts with a fresh ScreenView whose fields keep whatever defaults ScreenView gives them
     * until a setter runs.
     */
    public ScreenViewBuilder() {
        this.mScreenView = new ScreenView();
    }

    /**
     * Returns the live object rather than a copy. Calling build twice gives the same instance, and
     * any setter called after build still changes the ScreenView already handed out.
     */
    public ScreenView build() {
        return mScreenView;
    }

    /**
     * Stores the Vertical reference as given, with no check, so null is stored as null.
     */
    public ScreenViewBuilder vertical(Vertical value) {
        mScreenView.vertical = value;
        return this;
    }

    public ScreenViewBuilder templateName(String value) {
        mScreenView.templateName = value;
        return this;
    }

    /**
     * This is the only setter that lowercases before formatting. A value such as "Cars & Trucks"
     * becomes "cars & trucks", is passed to formatNameRemoveSpecialChars, and the result replaces
     * the raw value stored just above.
     */
    public ScreenViewBuilder categoryName(String value) {
        mScreenView.categoryName = value;

        // The raw value is stored first so that a null skips formatting and stays null.
        // toLowerCase uses the default locale.
        if (mScreenView.categoryName != null) {
            mScreenView.categoryName = AnalyticsFormat.formatNameRemoveSpecialChars(mScreenView.categoryName.toLowerCase());
        }
        return this;
    }

    public ScreenViewBuilder subCategoryName(String value) {
        mScreenView.subCategoryName = value;
        return this;
    }

    public ScreenViewBuilder screenName(String value) {
        mScreenView.screenName = value;
        return this;
    }

    public ScreenViewBuilder listingId(String value) {
        mScreenView.listingId = value;
        return this;
    }

    public ScreenViewBuilder sellerType(String value) {
        // Null is kept as null, and any other value goes through formatNameRemoveSpecialChars
        // without lowercasing, unlike categoryName. adJobType, title, titleType, trim, state and
        // zipCity below follow the same null-guarded pattern.
        mScreenView.sellerType = (value == null) ? null : AnalyticsFormat.formatNameRemoveSpecialChars(value);
        return this;
    }

    public ScreenViewBuilder condition(String value) {
        mScreenView.condition = value;
        return this;
    }

    /**
     * Makes, models and body types all go through collapseNames, so each list ends up as one
     * lowercase pipe-joined string. For example, ["Ford", "Honda"] is stored as "ford|honda".
     */
    public ScreenViewBuilder carMakes(ArrayList<String> value) {
        mScreenView.carMakes = collapseNames(value);
        return this;
    }

    public ScreenViewBuilder carModels(ArrayList<String> value) {
        mScreenView.carModels = collapseNames(value);
        return this;
    }

    public ScreenViewBuilder carBodyTypes(ArrayList<String> value) {
        mScreenView.carBodyTypes = collapseNames(value);
        return this;
    }

    /**
     * Stores the VIN lowercased, so inputs differing only in letter case give the same stored
     * value. Null stays null.
     */
    public ScreenViewBuilder carVin(String value) {
        mScreenView.carVin = (value == null) ? null : value.toLowerCase();
        return this;
    }

    /**
     * Only commas are removed, so "12,345" is stored as "12345". Spaces, units and decimal points
     * are left as they are, and null stays null.
     */
    public ScreenViewBuilder carMileage(String value) {
        mScreenView.carMileage = (value == null) ? null : value.replace(",", "");
        return this;
    }

    public ScreenViewBuilder adJobType(String value) {
        mScreenView.adJobType = (value == null) ? null : AnalyticsFormat.formatNameRemoveSpecialChars(value);
        return this;
    }

    public ScreenViewBuilder sellerId(String value) {
        mScreenView.sellerId = value;
        return this;
    }

    public ScreenViewBuilder title(String value) {
        mScreenView.title = (value != null) ? AnalyticsFormat.formatNameRemoveSpecialChars(value) : value;
        return this;
    }

    public ScreenViewBuilder titleType(String value) {
        mScreenView.titleType = (value != null) ? AnalyticsFormat.formatNameRemoveSpecialChars(value) : value;
        return this;
    }

    public ScreenViewBuilder trim(String value) {
        mScreenView.trim = (value != null) ? AnalyticsFormat.formatNameRemoveSpecialChars(value) : value;
        return this;
    }

    public ScreenViewBuilder state(String value) {
        mScreenView.state = (value != null) ? AnalyticsFormat.formatNameRemoveSpecialChars(value) : value;
        return this;
    }

    public ScreenViewBuilder zipCity(String value) {
        mScreenView.zipCity = (value != null) ? AnalyticsFormat.formatNameRemoveSpecialChars(value) : value;
        return this;
    }

    public ScreenViewBuilder loginState(String value) {
        // Lowercased with the default locale and null stays null. No other formatting is applied,
        // unlike title or state above.
        mScreenView.loginState = (value != null) ? value.toLowerCase() : value;
        return this;
    }

    public ScreenViewBuilder clientId(String value) {
        mScreenView.clientId = value;
        return this;
    }

    public ScreenViewBuilder distanceFrom(String value) {
        mScreenView.distanceFrom = value;
        return this;
    }

    /**
     * Counts, ranges, years and flags such as this one are kept as strings exactly as passed. Only
     * price and carMileage strip separators from numeric-looking input.
     */
    public ScreenViewBuilder numberOfPhotos(String value) {
        mScreenView.numberOfPhotos = value;
        return this;
    }

    public ScreenViewBuilder sortType(String value) {
        mScreenView.sortType = value;
        return this;
    }

    public ScreenViewBuilder sellerAcceptsTexts(String value) {
        mScreenView.sellerAcceptsTexts = value;
        return this;
    }

    public ScreenViewBuilder location(String value) {
        mScreenView.location = value;
        return this;
    }

    public ScreenViewBuilder closingDate(String value) {
        mScreenView.closingDate = value;
        return this;
    }

    public ScreenViewBuilder propertyType(String value) {
        // There is no null check here: the value goes straight to formatNameRemoveSpecialChars, so
        // what a null produces depends entirely on that method. openHouseOnly and keyword are set
        // the same way.
        mScreenView.propertyType = AnalyticsFormat.formatNameRemoveSpecialChars(value);
        return this;
    }

    public ScreenViewBuilder interiorCondition(String value) {
        mScreenView.interiorCondition = value;
        return this;
    }

    public ScreenViewBuilder exteriorCondition(String value) {
        mScreenView.exteriorCondition = value;
        return this;
    }

    public ScreenViewBuilder yearBuilt(String value) {
        mScreenView.yearBuilt = value;
        return this;
    }

    public ScreenViewBuilder timePosted(String value) {
        mScreenView.timePosted = value;
        return this;
    }

    public ScreenViewBuilder yearsOfExperience(String value) {
        mScreenView.yearsOfExperience = value;
        return this;
    }

    public ScreenViewBuilder educationLevel(String value) {
        mScreenView.educationLevel = value;
        return this;
    }

    public ScreenViewBuilder specialFeatures(String value) {
        mScreenView.specialFeatures = value;
        return this;
    }

    public ScreenViewBuilder exteriorMaterial(String value) {
        mScreenView.exteriorMaterial = value;
        return this;
    }

    public ScreenViewBuilder floorCovering(String value) {
        mScreenView.floorCovering = value;
        return this;
    }

    public ScreenViewBuilder basementType(String value) {
        mScreenView.basementType = value;
        return this;
    }

    public ScreenViewBuilder schoolDistrict(String value) {
        mScreenView.schoolDistrict = value;
        return this;
    }

    public ScreenViewBuilder includedAppliances(String value) {
        mScreenView.includedAppliances = value;
        return this;
    }

    public ScreenViewBuilder yard(String value) {
        mScreenView.yard = value;
        return this;
    }

    public ScreenViewBuilder parkingType(String value) {
        mScreenView.parkingType = value;
        return this;
    }

    public ScreenViewBuilder cooling(String value) {
        mScreenView.cooling = value;
        return this;
    }

    public ScreenViewBuilder heating(String value) {
        mScreenView.heating = value;
        return this;
    }

    public ScreenViewBuilder acres(String value) {
        mScreenView.acres = value;
        return this;
    }

    public ScreenViewBuilder squareFeet(String value) {
        mScreenView.squareFeet = value;
        return this;
    }

    public ScreenViewBuilder openHouseOnly(String value) {
        mScreenView.openHouseOnly = AnalyticsFormat.formatNameRemoveSpecialChars(value);
        return this;
    }

    public ScreenViewBuilder bathrooms(String value) {
        mScreenView.bathrooms = value;
        return this;
    }

    public ScreenViewBuilder bedrooms(String value) {
        mScreenView.bedrooms = value;
        return this;
    }

    public ScreenViewBuilder photosOnly(String value) {
        mScreenView.photosOnly = value;
        return this;
    }

    public ScreenViewBuilder interiorColor(String value) {
        mScreenView.interiorColor = value;
        return this;
    }

    public ScreenViewBuilder exteriorColor(String value) {
        mScreenView.exteriorColor = value;
        return this;
    }

    public ScreenViewBuilder liters(String value) {
        mScreenView.liters = value;
        return this;
    }

    public ScreenViewBuilder cylinders(String value) {
        mScreenView.cylinders = value;
        return this;
    }

    public ScreenViewBuilder numberOfDoors(String value) {
        mScreenView.numberOfDoors = value;
        return this;
    }

    public ScreenViewBuilder fuelType(String value) {
        mScreenView.fuelType = value;
        return this;
    }

    public ScreenViewBuilder driveType(String value) {
        mScreenView.driveType = value;
        return this;
    }

    public ScreenViewBuilder transmission(String value) {
        mScreenView.transmission = value;
        return this;
    }

    public ScreenViewBuilder mileageTo(String value) {
        mScreenView.mileageTo = value;
        return this;
    }

    public ScreenViewBuilder mileageFrom(String value) {
        mScreenView.mileageFrom = value;
        return this;
    }

    public ScreenViewBuilder yearBuiltTo(String value) {
        mScreenView.yearBuiltTo = value;
        return this;
    }

    public ScreenViewBuilder yearBuiltFrom(String value) {
        mScreenView.yearBuiltFrom = value;
        return this;
    }

    public ScreenViewBuilder priceSalaryTo(String value) {
        mScreenView.priceSalaryTo = value;
        return this;
    }

    public ScreenViewBuilder priceSalaryFrom(String value) {
        mScreenView.priceSalaryFrom = value;
        return this;
    }

    public ScreenViewBuilder pageDepth(String value) {
        mScreenView.pageDepth = value;
        return this;
    }

    public ScreenViewBuilder registrationDate(String value) {
        mScreenView.registrationDate = value;
        return this;
    }

    public ScreenViewBuilder adPosted(String value) {
        mScreenView.adPosted = value;
        return this;
    }

    public ScreenViewBuilder reviewCount(String value) {
        mScreenView.reviewCount = value;
        return this;
    }

    public ScreenViewBuilder zip(String value) {
        mScreenView.zip = value;
        return this;
    }

    public ScreenViewBuilder mlsNumber(String value) {
        mScreenView.mlsNumber = value;
        return this;
    }

    /**
     * This is the only setter taking a primitive, so this field cannot be set to null through the
     * builder.
     */
    public ScreenViewBuilder isUsingMyLocation(boolean value) {
        mScreenView.isUsingMyLocation = value;
        return this;
    }

    public ScreenViewBuilder businessName(String value) {
        // businessName and city go through formatLowerCase rather than
        // formatNameRemoveSpecialChars, with no null check in this class.
        mScreenView.businessName = AnalyticsFormat.formatLowerCase(value);
        return this;
    }

    public ScreenViewBuilder city(String value) {
        mScreenView.city = AnalyticsFormat.formatLowerCase(value);
        return this;
    }

    /**
     * Strips every comma and dollar sign, so "$1,200" is stored as "1200". A decimal such as
     * "1,200.50" keeps its point and becomes "1200.50", and null stays null.
     */
    public ScreenViewBuilder price(String value) {
        mScreenView.price = (value != null) ? value.replace(",","").replace("$","") : value;
        return this;
    }

    public ScreenViewBuilder keyword(String value) {
        mScreenView.keyword = AnalyticsFormat.formatNameRemoveSpecialChars(value);
        return this;
    }

    /**
     * The method and parameter names differ from the field: the value lands in resultsReturned.
     */
    public ScreenViewBuilder returnedResults(String resultsReturned) {
        mScreenView.resultsReturned = resultsReturned;
        return this;
    }

    public ScreenViewBuilder pageId(String value) {
        mScreenView.pageId = value;
        return this;
    }

    public ScreenViewBuilder sessionId(String value) {
        mScreenView.sessionId = value;
        return this;
    }

    public ScreenViewBuilder deviceId(String value) {
        mScreenView.deviceId = value;
        return this;
    }

    public ScreenViewBuilder companyPerks(String value) {
        mScreenView.companyPerks = value;
        return this;
    }

    public ScreenViewBuilder featuredDays(String value) {
        mScreenView.featuredDays = value;
        return this;
    }

    public ScreenViewBuilder cartValue(String value) {
        mScreenView.cartValue = value;
        return this;
    }

    public ScreenViewBuilder contentType(String value) {
        mScreenView.contentType = value;
        return this;
    }

    public ScreenViewBuilder adStatus(String value) {
        mScreenView.adStatus = value;
        return this;
    }

    public ScreenViewBuilder hasPhotos(String value) {
        mScreenView.hasPhotos = value;
        return this;
    }

    /**
     * The pays setters store their strings as given, with no mapping to a fixed set of values in
     * this class.
     */
    public ScreenViewBuilder paysElectric(String value) {
        mScreenView.paysElectric = value;
        return this;
    }

    public ScreenViewBuilder paysWater(String value) {
        mScreenView.paysWater = value;
        return this;
    }

    public ScreenViewBuilder paysGarbage(String value) {
        mScreenView.paysGarbage = value;
        return this;
    }

    public ScreenViewBuilder paysGas(String value) {
        mScreenView.paysGas = value;
        return this;
    }

    public ScreenViewBuilder paysSewer(String value) {
        mScreenView.paysSewer = value;
        return this;
    }

    public ScreenViewBuilder paysInternet(String value) {
        mScreenView.paysInternet = value;
        return this;
    }

    public ScreenViewBuilder paysCable(String value) {
        mScreenView.paysCable = value;
        return this;
    }

    public ScreenViewBuilder paysHOA(String value) {
        mScreenView.paysHOA = value;
        return this;
    }

    public ScreenViewBuilder paysRenterInsurance(String value) {
        mScreenView.paysRenterInsurance = value;
        return this;
    }

    public ScreenViewBuilder leaseLength(String value) {
        mScreenView.leaseLength = value;
        return this;
    }

    public ScreenViewBuilder securityDeposit(String value) {
        mScreenView.securityDeposit = value;
        return this;
    }

    public ScreenViewBuilder amountRefundable(String value) {
        mScreenView.amountRefundable = value;
        return this;
    }

    public ScreenViewBuilder petDeposit(String value) {
        mScreenView.petDeposit = value;
        return this;
    }

    public ScreenViewBuilder monthlyPetFee(String value) {
        mScreenView.monthlyPetFee = value;
        return this;
    }

    public ScreenViewBuilder applicationFee(String value) {
        mScreenView.applicationFee = value;
        return this;
    }

    public ScreenViewBuilder onApprovedCredit(String value) {
        mScreenView.onApprovedCredit = value;
        return this;
    }

    public ScreenViewBuilder backgroundCheck(String value) {
        mScreenView.backgroundCheck = value;
        return this;
    }

    public ScreenViewBuilder pets(String value) {
        mScreenView.pets = value;
        return this;
    }

    public ScreenViewBuilder smoking(String value) {
        mScreenView.smoking = value;
        return this;
    }

    public ScreenViewBuilder propertyAmenities(String value) {
        mScreenView.propertyAmenities = value;
        return this;
    }

    public ScreenViewBuilder communityAmenities(String value) {
        mScreenView.communityAmenities = value;
        return this;
    }

    /**
     * Joins the list entries with "|" in list order, lowercasing each with the default locale. A
     * null list returns null, an empty list returns an empty string, and a null element throws
     * NullPointerException at toLowerCase. Duplicates are kept, so ["Ford", "ford"] gives
     * "ford|ford".
     */
    private String collapseNames(ArrayList<String> values) {
        if (values == null) return null;

        StringBuilder collapsed = new StringBuilder();
        for (String value: values) {
            // A separator is added only once something has been appended, so there is no leading
            // pipe. An empty first entry leaves the buffer empty, so the next entry gets no
            // separator either: ["", "Kia"] gives "kia".
            if (collapsed.length() > 0) collapsed.append("|");
            collapsed.append(value.toLowerCase());
        }
        return collapsed.toString();
    }

    /**
     * Returns the same object as build. Either accessor can be used, and neither copies nor
     * finalises the view.
     */
    public ScreenView getScreenView() {
        return mScreenView;
    }
}
