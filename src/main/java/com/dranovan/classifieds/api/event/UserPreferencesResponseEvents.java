package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.Vertical;

import java.util.ArrayList;
import java.util.List;

/**
 * Response counterparts to UserPreferencesRequestEvents, and the defaults GetUserDefaults works
 * out from the member's favourites and listings.
 */
public class UserPreferencesResponseEvents {

    public static class UpdatePreferences extends ResponseEvent {
    }

    /**
     * The verticals in which the member has favourites, and those in which they have listings.
     */
    public static class GetDefaults extends ResponseEvent {
        public List<Vertical> favoritesVerticals = new ArrayList<>();
        public List<Vertical> myListingsVerticals = new ArrayList<>();
    }
}
