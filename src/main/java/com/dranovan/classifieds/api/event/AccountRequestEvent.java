package com.dranovan.classifieds.api.event;

/**
 * The member's account details, as the account screens fill them in for one request.
 */
public class AccountRequestEvent extends RequestEvent {
    public String email;
    public String password;
    public String firstName;
    public String lastName;
    public String addressLine1;
    public String addressLine2;
    public String zip;
    public String city;
    public String state;
    public String phone;
}
