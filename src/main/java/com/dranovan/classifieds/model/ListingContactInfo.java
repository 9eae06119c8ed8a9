/*
 * Holds the editable contact details of a listing being posted: they are seeded from the current
 * user and checked before posting. Across recreation the object writes itself into a Bundle as a
 * Serializable, and loadValue copies the saved fields back onto the existing instance. Equality
 * and hashing cover every field but phoneMobile.
 */
package com.dranovan.classifieds.model;

import android.text.TextUtils;

import android.os.Bundle;

import com.dranovan.classifieds.view.FormFieldPersistable;

import java.io.Serializable;
import java.util.Objects;

/**
 * The contact details a listing is posted with. The place-ad form starts from the signed-in
 * member's details and the contact info screen edits them; the form then copies them onto the
 * listing.
 */
public class ListingContactInfo implements Serializable, FormFieldPersistable {

    public String name;
    public String email;
    public String phone;
    public String phoneMobile;
    public String city;
    public String state;
    public String zip;
    private boolean acceptsTexts;

    public static ListingContactInfo buildForCurrentUser() {
        CurrentUser user = AppData.INSTANCE.getCurrentUser();
        ListingContactInfo info = new ListingContactInfo();
        // Null first or last names count as empty, and trim drops the stray space. First "Ann"
        // with last null gives "Ann"; both null gives an empty name, which
        // isMissingRequiredDataToPost rejects. phoneMobile and acceptsTexts keep their defaults.
        String first = user.getFirstName() == null ? "" : user.getFirstName();
        String last = user.getLastName() == null ? "" : user.getLastName();
        info.name = (first + " " + last).trim();
        info.email = user.getEmail();
        info.phone = user.getPhone();
        info.city = user.getCity();
        info.state = user.getState();
        info.zip = user.getZip();
        return info;
    }

    /** A listing is posted with a name, a full location and at least one of email or phone. */
    public boolean isMissingRequiredDataToPost() {
        // TextUtils.isEmpty treats null and "" alike. With name, zip, city and state set, a phone
        // alone passes; clearing the phone as well fails, since email and phone may not both be
        // empty.
        return TextUtils.isEmpty(name) || TextUtils.isEmpty(zip) || TextUtils.isEmpty(city)
                || TextUtils.isEmpty(state) || (TextUtils.isEmpty(email) && TextUtils.isEmpty(phone));
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPhoneMobile() { return phoneMobile; }
    public void setPhoneMobile(String phoneMobile) { this.phoneMobile = phoneMobile; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }
    public boolean acceptsTexts() { return acceptsTexts; }
    public void setAcceptsTexts(boolean acceptsTexts) { this.acceptsTexts = acceptsTexts; }

    /** The place-ad form keeps the contact info across recreation with its other fields. */
    @Override
    public void saveValue(String name, Bundle bundle) {
        // Stores this object itself, so every instance field, acceptsTexts included, goes into the
        // bundle.
        bundle.putSerializable(name, this);
    }

    @Override
    public void loadValue(String name, Bundle bundle) {
        // A missing entry leaves the current values untouched. Otherwise each field is copied onto
        // this object rather than replacing it, so references other code holds see the restored
        // details.
        ListingContactInfo saved = (ListingContactInfo) bundle.getSerializable(name);
        if (saved == null) return;
        this.name = saved.name;
        email = saved.email;
        phone = saved.phone;
        phoneMobile = saved.phoneMobile;
        city = saved.city;
        state = saved.state;
        zip = saved.zip;
        acceptsTexts = saved.acceptsTexts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ListingContactInfo)) return false;
        ListingContactInfo other = (ListingContactInfo) o;
        // phoneMobile is not compared, so two infos that differ only in mobile phone are equal.
        // hashCode uses the same fields, which keeps the two consistent.
        return acceptsTexts == other.acceptsTexts && Objects.equals(name, other.name)
                && Objects.equals(email, other.email) && Objects.equals(phone, other.phone)
                && Objects.equals(city, other.city) && Objects.equals(state, other.state)
                && Objects.equals(zip, other.zip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, email, phone, city, state, zip, acceptsTexts);
    }
}
