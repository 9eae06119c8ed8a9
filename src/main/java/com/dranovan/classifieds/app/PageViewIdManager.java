/*
 * Produces the page-view, session and device ids and keeps them in shared preferences so sessions
 * and devices persist across launches. Each generate call makes a new page-view id and then either
 * reuses or replaces the saved session and device ids, each judged by its own timeout.
 * initInstance must run before getInstance, which otherwise returns null, and the getters return
 * null until generate has run.
 */
package com.dranovan.classifieds.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class PageViewIdManager {

    /**
     * Two years in milliseconds using long math: 1000L * 60 * 60 * 24 * 365 * 2 = 63072000000,
     * which would not fit in an int.
     */
    private static final long DEVICE_TIMEOUT = 1000L * 60 * 60 * 24 * 365 * 2;//2 years
    /**
     * Thirty minutes in milliseconds: 1000 * 60 * 30 = 1800000, well within int range.
     */
    private static final long SESSION_TIMEOUT = 1000 * 60 * 30;//1/2 hr

    private static final String PREF_NAME = "PageViewIdManager";
    private static final String PREF_DEVICE_ID = "PREF_DEVICE_ID";
    private static final String PREF_SESSION_ID = "PREF_SESSION_ID";
    private static final String PREF_PAGE_ID = "PREF_PAGE_ID";
    private static final String PREF_DEVICE_TIMESTAMP = "PREF_DEVICE_TIMESTAMP";
    private static final String PREF_SESSION_TIMESTAMP = "PREF_SESSION_TIMESTAMP";

    private String mPageViewId;
    private String mSessionId;
    private static PageViewIdManager sInstance;
    private Context mContext;
    private String mDeviceId;

    private PageViewIdManager(Context context){
        mContext = context;
    }

    public static void initInstance(Context context){
        sInstance = new PageViewIdManager(context);
    }

    public static PageViewIdManager getInstance(){
        return sInstance;
    }

    public void generate(){
        mPageViewId = euid();

        //save to pref here
        getSharedPreferences().edit().putString(PREF_PAGE_ID, mPageViewId).commit();
        Date d = new Date();
        long timestampNow = d.getTime();
        long lastSessionStamp = getSharedPreferences().getLong(PREF_SESSION_TIMESTAMP, 0L);
        // The stamp defaults to 0, so on first run the difference exceeds the timeout and a new id
        // is made; the stamp moves only when a new id is created, so a session ends thirty minutes
        // after it began, whatever page views came in between.
        if((timestampNow - lastSessionStamp) > SESSION_TIMEOUT){
            mSessionId = euid();
            getSharedPreferences().edit().putString(PREF_SESSION_ID, mSessionId).putLong(PREF_SESSION_TIMESTAMP, timestampNow).commit();
        }else{
            mSessionId = getSharedPreferences().getString(PREF_SESSION_ID, null);
        }
        long lastDeviceStamp = getSharedPreferences().getLong(PREF_DEVICE_TIMESTAMP, 0L);
        // Same rule as the session: the device id is replaced two years after it was created, not
        // two years after last use.
        if((timestampNow - lastDeviceStamp) > DEVICE_TIMEOUT){
            mDeviceId = euid();
            getSharedPreferences().edit().putString(PREF_DEVICE_ID, mDeviceId).putLong(PREF_DEVICE_TIMESTAMP, timestampNow).commit();
        }else{
            mDeviceId = getSharedPreferences().getString(PREF_DEVICE_ID, null);
        }
    }

    public String getPageViewId(){
        return mPageViewId;
    }

    public String getSessionId(){
        return mSessionId;
    }

    public String getDeviceId(){
        return mDeviceId;
    }

    private String euid(){
        // A random whole number from 0 up to 2147483647, written in decimal.
        String part1 = Long.toString((long)Math.floor(Math.random() * 2147483648L));
        long timeNum = new Date().getTime();
        // The current time in milliseconds is XORed with a second random value and made
        // non-negative, so ids made in different milliseconds differ even for equal random draws.
        String part2 = Long.toString(Math.abs((long)Math.floor(Math.random() * 2147483648L) ^ timeNum));


        // Both decimal strings are re-encoded in base 36 using digits and lowercase letters and
        // then joined, so the id has no fixed length.
        String euid1 = convertFromBaseToBase(part1, 10, 36);
        String euid2 = convertFromBaseToBase(part2, 10, 36);

        return euid1 + euid2;
    }

    private static String convertFromBaseToBase (String baseStr, int oldBase, int newBase) {
        try {
            long baseTen = Long.parseLong(baseStr, oldBase);

            return Long.toString(baseTen, newBase);
        } catch (Exception e) {
            // Any parse failure yields null instead of throwing.
            return null;
        }
    }

    private SharedPreferences getSharedPreferences() {
        return  mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
