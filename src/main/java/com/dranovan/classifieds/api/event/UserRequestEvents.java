/*
 * Nested request classes for the member's account. Registration, update, activation resend and
 * password reset share AccountRequestEvent, while login and password change hold their own fields.
 */
package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.api.LoginInfo;

/**
 * Request events for the member's account, one nested class per request UserApi answers.
 */
public class UserRequestEvents {

    public static class Login extends RequestEvent {
        public LoginInfo request;

        public Login(LoginInfo request) {
            this.request = request;
        }
    }

    public static class CheckAccessToken extends RequestEvent {
    }

    public static class RegisterAccount extends AccountRequestEvent {
    }

    public static class UpdateAccount extends AccountRequestEvent {
    }

    /**
     * Both passwords travel as plain strings on the event.
     */
    public static class UpdatePassword extends RequestEvent {
        public String oldPassword;
        public String password;
    }

    public static class ResendActivation extends AccountRequestEvent {
    }

    public static class ForgotPassword extends AccountRequestEvent {
    }
}
