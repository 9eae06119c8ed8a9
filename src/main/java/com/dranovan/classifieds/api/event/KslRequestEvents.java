package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.RemoteSavedSearch;
import com.dranovan.classifieds.model.Vertical;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Requests that the classifieds API answers alike for every vertical (favourites, push tokens,
 * featured dates, saved searches and their alerts). The per-vertical events extend these.
 */
public class KslRequestEvents {

    public static class AddFavorite extends RequestEvent {
        public Listing listing;
        public String memberId;
    }

    public static class RemoveFavorite extends RequestEvent {
        public Listing listing;
        public String memberId;
    }

    public static class UpdatePushToken extends RequestEvent {
        public String memberId;
        public Vertical vertical;
        public String pushToken;
        public boolean enabled;
    }

    public static class UnThrottlePushNotifications extends RequestEvent {
        public String memberId;
        public String persistent;
        public Vertical vertical;
        public String savedSearchId;
    }

    /**
     * Featured days bought for a listing: the days and their total cost.
     */
    public static class PurchaseFeaturedDates extends RequestEvent {
        public Listing listing;
        public BigDecimal cost;
        public List<Date> dates;
    }

    public static class CreateSavedSearch extends RequestEvent {
        public RemoteSavedSearch savedSearch;
    }

    /**
     * A saved search created together with its alert settings; the settings get the new
     * search's id once it is known.
     */
    public static class CreateSavedSearchWithAlerts extends CreateSavedSearch {
        public UpdateAlertSettings alertSettings;
    }

    public static class RemoveSavedSearchAlert extends RequestEvent {
        public String alertId;
        public String savedSearchId;
        public String listingId;
    }

    public static class UpdateAlertSettings extends RequestEvent {
        public String savedSearchId;
        public boolean emailActive;
        public String emailFrequency;
        public boolean pushActive;
        public String pushFrequency;
    }

    public static class GetCitiesAndStatesByZip extends RequestEvent {
        public String zip;

        public GetCitiesAndStatesByZip(String zip) {
            this.zip = zip;
        }
    }
}
