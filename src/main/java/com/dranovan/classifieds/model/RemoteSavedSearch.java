/*
 * Client model of a saved search held on the server, with alert settings, creation time and its
 * search parameters as a raw JSON string. fromJsonResult and fromJson read the server's response.
 * The from*SavedSearch factories turn a local Cars, General or Jobs SavedSearch into parameter
 * JSON through RefineConverter, reshaping certain keys per vertical. toLocalSavedSearch goes the
 * other way: it starts from the vertical's default options and replaces them with options
 * converted from paramsJson when that parses.
 */
package com.dranovan.classifieds.model;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.helper.DateHelper;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.model.api.ListingTypeMeta;
import com.dranovan.classifieds.model.helper.RefineOptionsCarsHelper;
import com.dranovan.classifieds.model.helper.RefineOptionsGeneralHelper;
import com.dranovan.classifieds.model.helper.RefineOptionsJobsHelper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;

public class RemoteSavedSearch {
    /**
     * Wire values for alert frequency; getFrequencySelectValues offers them in this order.
     */
    public static final String NOTIFICATION_FREQUENCY_IMMEDIATELY = "immediately";
    public static final String NOTIFICATION_FREQUENCY_DAILY = "daily";
    public static final String NOTIFICATION_FREQUENCY_WEEKLY = "weekly";

    private String id;
    private String name;
    /**
     * Search parameters as a JSON string. It stays null when a factory could not build them, and
     * toLocalSavedSearch then keeps the default options.
     */
    private String paramsJson;
    private int alertCount;
    private int unreadAlertCount;
    private boolean alertsEnabled;
    private String emailAlertFrequency;
    private String pushAlertFrequency;
    private Date created;

    /**
     * Builds three options in the frequency group, immediately, daily and weekly, each passing its
     * localized label for both text arguments.
     */
    public static ArrayList<SelectValue> getFrequencySelectValues(Context context) {
        ArrayList<SelectValue> values = new ArrayList<>();
        values.add(SelectValue.build(NOTIFICATION_FREQUENCY_IMMEDIATELY, context.getString(R.string.immediately), "frequency", context.getString(R.string.immediately)));
        values.add(SelectValue.build(NOTIFICATION_FREQUENCY_DAILY, context.getString(R.string.daily), "frequency", context.getString(R.string.daily)));
        values.add(SelectValue.build(NOTIFICATION_FREQUENCY_WEEKLY, context.getString(R.string.weekly), "frequency", context.getString(R.string.weekly)));
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParamsJson() {
        return paramsJson;
    }

    public void setParamsJson(String paramsJson) {
        this.paramsJson = paramsJson;
    }

    public int getAlertCount() {
        return alertCount;
    }

    public void setAlertCount(int alertCount) {
        this.alertCount = alertCount;
    }

    public int getUnreadAlertCount() {
        return unreadAlertCount;
    }

    public void setUnreadAlertCount(int unreadAlertCount) {
        this.unreadAlertCount = unreadAlertCount;
    }

    public boolean isAlertsEnabled() {
        return alertsEnabled;
    }

    public void setAlertsEnabled(boolean alertsEnabled) {
        this.alertsEnabled = alertsEnabled;
    }

    public String getEmailAlertFrequency() {
        return emailAlertFrequency;
    }

    public void setEmailAlertFrequency(String emailAlertFrequency) {
        this.emailAlertFrequency = emailAlertFrequency;
    }

    public String getPushAlertFrequency() {
        return pushAlertFrequency;
    }

    public void setPushAlertFrequency(String pushAlertFrequency) {
        this.pushAlertFrequency = pushAlertFrequency;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Reads the array under result; a null element or a missing array gives an empty list, never
     * null.
     */
    public static ArrayList<RemoteSavedSearch> fromJsonResult(JsonElement el) {
        ArrayList<RemoteSavedSearch> searches = new ArrayList<>();
        if(el == null)return searches;
        JsonArray array = JsonHelper.getJsonArrayUnderElement(el, "result");
        if(array != null) {
            for(JsonElement element : array) {
                RemoteSavedSearch search = RemoteSavedSearch.fromJson(element);
                if(search != null) {
                    searches.add(search);
                }
            }
        }
        return searches;
    }
    /**
     * Missing keys fall back to null strings, false and zero counts; the unread count comes from
     * alertViewedCount. Email and push frequencies are set only when that method's active flag is
     * true, so an inactive method leaves its frequency null.
     */
    public static RemoteSavedSearch fromJson(JsonElement el) {

        if(el == null)return null;
        RemoteSavedSearch search = new RemoteSavedSearch();
        search.setId(JsonHelper.getStringFromElement(el, "id", null));
        search.setName(JsonHelper.getStringFromElement(el, "searchName", null));
        search.setParamsJson(JsonHelper.getStringFromElement(el, "searchParams", null));
        search.setAlertsEnabled(JsonHelper.getBooleanFromElement(el, "alert", false));
        search.setAlertCount(JsonHelper.getIntFromElement(el, "alertCount", 0));
        search.setUnreadAlertCount(JsonHelper.getIntFromElement(el, "alertViewedCount", 0));

        JsonObject deliveryMethod = JsonHelper.getJsonObjectUnderElement(el, "deliveryMethods");
        if(deliveryMethod != null) {
            JsonObject emailMethod = JsonHelper.getJsonObjectUnderObject(deliveryMethod, "email");
            if(emailMethod != null && JsonHelper.getBooleanFromObject(emailMethod, "active", false)) {
                search.setEmailAlertFrequency(JsonHelper.getStringFromObject(emailMethod, "frequency", null));
            }
            JsonObject pushMethod = JsonHelper.getJsonObjectUnderObject(deliveryMethod, "push");
            if(pushMethod != null && JsonHelper.getBooleanFromObject(pushMethod, "active", false)) {
                search.setPushAlertFrequency(JsonHelper.getStringFromObject(pushMethod, "frequency", null));
            }
        }
        // createTime is either an object holding epoch seconds or a plain string. In the object
        // case sec is widened to long before multiplying, so 60 gives Date(60000) without int
        // overflow, and a zero or missing sec leaves created null. In the string case the text
        // goes to DateHelper, with an empty default when the key is absent.
        Date date = null;
        JsonObject createTime = JsonHelper.getJsonObjectUnderElement(el, "createTime");
        if(createTime != null) {
            long epochSec = JsonHelper.getIntFromElement(createTime, "sec", 0);
            if(epochSec != 0) {
                date = new Date(epochSec * 1000);
            }
        } else {
            date = DateHelper.dateFromGmtOrEpochFormats(JsonHelper.getStringFromElement(el, "createTime", ""));
        }
        search.setCreated(date);
        return search;
    }

    /**
     * Unless the options belong to Cars, the result has only its name set. A photosOnly key is
     * always dropped and becomes hasPhotos true only when it was true, so false sends neither key.
     */
    public static RemoteSavedSearch fromCarSavedSearch(SavedSearch savedSearch) {
        RemoteSavedSearch rss = new RemoteSavedSearch();
        rss.setName(savedSearch.getName());
        RefineOptions refineOptions = savedSearch.getRefineOptions();
        if(refineOptions != null && refineOptions.getVertical() == Vertical.Cars) {
            RefineConverter refineConverter = RefineConverter.Companion.create(refineOptions);
            JsonObject json = refineConverter.toJson();
            if(json != null) {
                if(json.has("photosOnly")) {
                    Boolean photosOnly = JsonHelper.getBooleanFromObject(json, "photosOnly", false);
                    json.remove("photosOnly");
                    if(photosOnly) {
                        json.addProperty("hasPhotos", true);
                    }
                }

                rss.setParamsJson(json.toString());
            }
        }
        return rss;
    }
    /**
     * For General options the converter output is normalized: category, subCategory and postedTime
     * are forced to arrays, the two price bounds are forced to ints, and geo_distance is removed
     * before serializing.
     */
    public static RemoteSavedSearch fromGeneralSavedSearch(SavedSearch savedSearch) {
        RemoteSavedSearch rss = new RemoteSavedSearch();
        rss.setName(savedSearch.getName());
        RefineOptions refineOptions = savedSearch.getRefineOptions();
        if(refineOptions != null && refineOptions.getVertical() == Vertical.General) {
            RefineConverter refineConverter = RefineConverter.Companion.create(refineOptions);
            JsonObject json = refineConverter.toJson();
            if(json != null) {
                JsonHelper.forceElementToArray(json, "category");
                JsonHelper.forceElementToArray(json, "subCategory");
                JsonHelper.forceElementToArray(json, "postedTime");

                JsonHelper.forceElementToInt(json, "priceFrom");
                JsonHelper.forceElementToInt(json, "priceTo");
                json.remove("geo_distance");
                rss.setParamsJson(json.toString());
            }
        }
        return rss;
    }
    /**
     * Jobs parameters are the converter's JSON unchanged.
     */
    public static RemoteSavedSearch fromJobsSavedSearch(SavedSearch savedSearch) {
        RemoteSavedSearch rss = new RemoteSavedSearch();
        rss.setName(savedSearch.getName());
        RefineOptions refineOptions = savedSearch.getRefineOptions();
        if(refineOptions != null && refineOptions.getVertical() == Vertical.Jobs) {
            RefineConverter refineConverter = RefineConverter.Companion.create(refineOptions);
            JsonObject json = refineConverter.toJson();
            rss.setParamsJson(json.toString());
        }
        return rss;
    }

    /**
     * Only Cars, General and Jobs are handled; any other vertical yields null. Each case starts
     * from a freshly built default option set.
     */
    public SavedSearch toLocalSavedSearch(Vertical vertical) {
        if(vertical == Vertical.Cars) {
            return toLocalSavedSearch(RefineOptionsCarsHelper.buildOptions());
        }
        else if(vertical == Vertical.General) {
            return toLocalSavedSearch(RefineOptionsGeneralHelper.buildOptions());
        }
        else if(vertical == Vertical.Jobs) {
            return toLocalSavedSearch(RefineOptionsJobsHelper.buildOptions());
        }
        else {
            return null;
        }
    }

    /**
     * The result is marked synced, links back to this search and takes the vertical's default sort
     * key. A missing or unparseable paramsJson, a non-object root, or a converter without options
     * leaves the default options in place, and parse exceptions are swallowed to allow that.
     */
    protected SavedSearch toLocalSavedSearch(RefineOptions refineOptions) {
        SavedSearch ss = new SavedSearch();
        ss.setRemoteSavedSearch(this);
        ss.setName(this.getName());
        ss.setSynced(true);
        ss.setId(this.getId());
        ss.setVertical(refineOptions.getVertical());
        ss.setSortKey(ListingTypeMeta.defaultSortKey(refineOptions.getVertical()));
        ss.setRefineOptions(refineOptions);
        if(this.getParamsJson() == null){
            return ss;
        }

        JsonElement el;
        try {
            JsonParser parser = new JsonParser();
            el = parser.parse(this.getParamsJson());
        } catch(Exception e) {
            return ss;
        }

        if(el != null && el.isJsonObject()) {
            //create frozen copy of realm for refine converter
            Realm threadSafeRealm = DataStore.Companion.getRealm().freeze();
            // Options are converted for the vertical of the default set, not for any vertical read
            // from the JSON.
            RefineConverter refineConverter = RefineConverter.Companion.create(el.getAsJsonObject(), refineOptions.getVertical(), threadSafeRealm);

            if(refineConverter != null && refineConverter.getRefineOptions() != null) {
                ss.setRefineOptions(refineConverter.getRefineOptions());
            }
        }
        return ss;
    }
}
