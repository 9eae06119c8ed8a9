/*
 * Nested answer classes for the member's account. The names differ from the request side: Register
 * answers RegisterAccount and Update answers UpdateAccount. Login, Register and Update carry a
 * UserResponse, UpdatePassword carries a JsonResponse, and the rest hold only the base fields.
 */
package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.api.JsonResponse;
import com.dranovan.classifieds.model.api.UserResponse;

/**
 * Response counterparts to UserRequestEvents: the member as the API now knows them, where the
 * request changes or proves who they are.
 */
public class UserResponseEvents {

    public static class Login extends ResponseEvent {
        public UserResponse response;

        /**
         * The response is stored as given and may be null, for example when the error flag is set
         * instead.
         */
        public Login(UserResponse response) {
            this.response = response;
        }
    }

    public static class CheckAccessToken extends ResponseEvent {
    }

    public static class Register extends ResponseEvent {
        public UserResponse response;

        public Register(UserResponse response) {
            this.response = response;
        }
    }

    public static class Update extends ResponseEvent {
        public UserResponse response;

        public Update(UserResponse response) {
            this.response = response;
        }
    }

    public static class UpdatePassword extends ResponseEvent {
        public JsonResponse response;

        public UpdatePassword(JsonResponse response) {
            this.response = response;
        }
    }

    public static class ResendActivation extends ResponseEvent {
    }

    public static class ForgotPassword extends ResponseEvent {
    }
}
