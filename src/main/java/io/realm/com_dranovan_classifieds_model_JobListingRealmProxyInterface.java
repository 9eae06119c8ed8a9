/*
 * Defines the Realm accessor contract for a job listing. Each persisted field has a realmGet$
 * reader and a realmSet$ writer of the same type, and Realm's proxy implements them to reach the
 * stored object. It shares identity, date, counter, flag, photo and billing fields with the home
 * listing contract. In their place it holds job details: a linked Category, BaseOption choices for
 * job type, pay range, education and experience, and a RealmList of company perks.
 */
package io.realm;

import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.Category;
import com.dranovan.classifieds.model.Photo;

import java.util.Date;

/**
 * Each getter and setter pair shares one type; a change to one side alone breaks the pair.
 */
public interface com_dranovan_classifieds_model_JobListingRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$memberId();
    public void realmSet$memberId(String value);
    /**
     * Created and posted dates are nullable Date references, unlike the primitive counters and
     * flags after them.
     */
    public Date realmGet$createdDate();
    public void realmSet$createdDate(Date value);
    public Date realmGet$postedDate();
    public void realmSet$postedDate(Date value);
    /**
     * Phase, views and favorites are primitive ints that default to 0. No meaning for particular
     * phase values is given here.
     */
    public int realmGet$phase();
    public void realmSet$phase(int value);
    public int realmGet$numViews();
    public void realmSet$numViews(int value);
    public int realmGet$numFavorites();
    public void realmSet$numFavorites(int value);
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
     * Photos are a to-many list of Photo links and may be empty.
     */
    public RealmList<Photo> realmGet$photos();
    public void realmSet$photos(RealmList<Photo> value);
    public String realmGet$jobTitle();
    public void realmSet$jobTitle(String value);
    /**
     * Category is its own linked type rather than a BaseOption, and can be null when no category
     * is set.
     */
    public Category realmGet$category();
    public void realmSet$category(Category value);
    public BaseOption realmGet$jobType();
    public void realmSet$jobType(BaseOption value);
    public String realmGet$qualifications();
    public void realmSet$qualifications(String value);
    public String realmGet$companyName();
    public void realmSet$companyName(String value);
    public String realmGet$contactName();
    public void realmSet$contactName(String value);
    /**
     * The application method is stored as a raw int, not as an enum or a link. Callers must agree
     * on the number codes, and an unset value reads as 0.
     */
    public int realmGet$applyMethodInternal();
    public void realmSet$applyMethodInternal(int value);
    /**
     * The application URL is a plain string alongside the contact email and phones; nothing here
     * enforces which of them is filled.
     */
    public String realmGet$applicationUrl();
    public void realmSet$applicationUrl(String value);
    public String realmGet$contractId();
    public void realmSet$contractId(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$cellPhone();
    public void realmSet$cellPhone(String value);
    public String realmGet$city();
    public void realmSet$city(String value);
    public String realmGet$zip();
    public void realmSet$zip(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$responsibilities();
    public void realmSet$responsibilities(String value);
    /**
     * Salary and hourly bounds are four independent strings. Nothing ties a from value to its to
     * value, and any range check must parse both first.
     */
    public String realmGet$salaryFrom();
    public void realmSet$salaryFrom(String value);
    public String realmGet$salaryTo();
    public void realmSet$salaryTo(String value);
    public String realmGet$hourlyFrom();
    public void realmSet$hourlyFrom(String value);
    public String realmGet$hourlyTo();
    public void realmSet$hourlyTo(String value);
    /**
     * The pay range type is a BaseOption link that can be null.
     */
    public BaseOption realmGet$payRangeType();
    public void realmSet$payRangeType(BaseOption value);
    public String realmGet$promoCode();
    public void realmSet$promoCode(String value);
    /**
     * The hidden flags are primitive booleans, so contact details count as shown (false) until
     * something sets these.
     */
    public boolean realmGet$phoneHidden();
    public void realmSet$phoneHidden(boolean value);
    public boolean realmGet$emailHidden();
    public void realmSet$emailHidden(boolean value);
    /**
     * The closing date is a nullable Date, so a listing can have no closing date.
     */
    public Date realmGet$closingDate();
    public void realmSet$closingDate(Date value);
    public String realmGet$state();
    public void realmSet$state(String value);
    public String realmGet$additionalInstructions();
    public void realmSet$additionalInstructions(String value);
    public BaseOption realmGet$educationLevel();
    public void realmSet$educationLevel(BaseOption value);
    public String realmGet$contactNotes();
    public void realmSet$contactNotes(String value);
    public BaseOption realmGet$yearsOfExperience();
    public void realmSet$yearsOfExperience(BaseOption value);
    /**
     * Billing uses strings for names, card, address and phone, and BaseOption links for expiration
     * month, expiration year and state.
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
     * Company perks are a to-many list of BaseOption links and can be empty.
     */
    public RealmList<BaseOption> realmGet$companyPerks();
    public void realmSet$companyPerks(RealmList<BaseOption> value);
}
