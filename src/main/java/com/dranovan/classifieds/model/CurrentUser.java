/*
 * Holds the signed-in member's profile, identifiers and logged-in flag as plain fields with
 * getters and setters. Two values are derived from them: isAdmin from the group, and a display
 * name from the first and last names. No setter checks or changes its input, and nothing here
 * keeps isLoggedIn in step with the other fields.
 */
package com.dranovan.classifieds.model;

/**
 * The signed-in member as AppData keeps it (loaded from and saved to the app's preferences). The
 * persistent token with the member id identifies the member to the API.
 */
public class CurrentUser {

    private String memberId;
    private String persistent;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String street1;
    private String street2;
    private String city;
    private String state;
    private String zip;
    /**
     * isAdmin compares this with "admin", ignoring case.
     */
    private String group;
    private String ppid;
    private String createTime;
    /**
     * Stored as given and changed only through setIsLoggedIn; it is not derived from memberId or
     * persistent.
     */
    private boolean isLoggedIn;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getPersistent() {
        return persistent;
    }

    public void setPersistent(String persistent) {
        this.persistent = persistent;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getPpid() {
        return ppid;
    }

    public void setPpid(String ppid) {
        this.ppid = ppid;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /** Whether the member is in the admin group (the debug log and menu are for admins only). */
    public boolean isAdmin() {
        // The constant comes first, so a null group gives false instead of throwing.
        return "admin".equalsIgnoreCase(group);
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }

    /** First and last name with a space between, leaving out a missing part. */
    public String getFullName() {
        // A null first name starts from an empty builder, so no "null" text appears.
        StringBuilder name = new StringBuilder(firstName != null ? firstName : "");
        if (lastName != null && !lastName.isEmpty()) {
            // The space is added only when a first name is already there. Example: "First" and
            // "Last" give "First Last"; a null first name with "Last" gives "Last" with no leading
            // space; both null or empty give "".
            if (name.length() > 0) name.append(' ');
            name.append(lastName);
        }
        return name.toString();
    }
}
