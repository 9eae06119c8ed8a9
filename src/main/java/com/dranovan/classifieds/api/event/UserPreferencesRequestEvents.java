package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.UserPreferences;

/**
 * Fetch or store the member's preferences (home screen layout, verticals shown).
 */
public class UserPreferencesRequestEvents {

    public static class GetPreferences extends RequestEvent {
    }

    public static class UpdatePreferences extends RequestEvent {
        public UserPreferences preferences;

        public UpdatePreferences(UserPreferences preferences) {
            this.preferences = preferences;
        }
    }
}
