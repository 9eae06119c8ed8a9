/*
 * Shared answer classes for requests that every vertical makes alike, such as favourites, featured
 * dates, saved searches, alerts and zip lookups. Each extends ResponseEvent, so it carries the
 * request, error and status fields. Most hold only the few values the answer returns. SavedSearch
 * needs its id and vertical at construction, while its loaded search is assigned afterwards.
 */
package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.Vertical;

import java.util.List;

/**
 * Answers to KslRequestEvents. The per-vertical events extend these, so one handler can take
 * the answer of any vertical.
 */
public class KslResponseEvents {

    public static class AddFavorite extends ResponseEvent {
        public Listing listing;
    }

    public static class RemoveFavorite extends ResponseEvent {
        public Listing listing;
    }

    public static class PurchaseFeaturedDates extends ResponseEvent {
    }

    public static class SavedSearches extends ResponseEvent {
        public Vertical vertical;
        /**
         * The model SavedSearch is named in full because the nested class SavedSearch shadows that
         * name inside this file.
         */
        public List<com.dranovan.classifieds.model.SavedSearch> results;
    }

    public static class SavedSearch extends ResponseEvent {
        public String id;
        public Vertical vertical;
        public com.dranovan.classifieds.model.SavedSearch savedSearch;

        /**
         * Only id and vertical are set; savedSearch stays null until assigned, yet the event still
         * tells which search was asked for.
         */
        public SavedSearch(String id, Vertical vertical) {
            this.id = id;
            this.vertical = vertical;
        }
    }

    public static class CreateSavedSearch extends ResponseEvent {
        public String id;
    }

    /**
     * The new search's id and name, and the outcome of setting its alerts (null when none were
     * asked for).
     */
    public static class CreateSavedSearchWithAlerts extends ResponseEvent {
        public String id;
        public String name;
        public UpdateAlertSettings alertSettings;
    }

    public static class UpdateSavedSearch extends ResponseEvent {
    }

    public static class DeleteSavedSearch extends ResponseEvent {
        public String id;
    }

    public static class RemoveSavedSearchAlert extends ResponseEvent {
        public String savedSearchId;
        public String listingId;
    }

    /**
     * Holds the same five fields as KslRequestEvents.UpdateAlertSettings, so the settings can be
     * read back from the answer.
     */
    public static class UpdateAlertSettings extends ResponseEvent {
        public String savedSearchId;
        public boolean emailActive;
        public String emailFrequency;
        public boolean pushActive;
        public String pushFrequency;
    }

    public static class GetCitiesAndStatesByZip extends ResponseEvent {
        public List<String> cities;
        public List<String> states;
    }
}
