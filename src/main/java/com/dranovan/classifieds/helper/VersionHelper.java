/*
 * Keeps app version bookkeeping in a private SharedPreferences file: flags for showing what's-new
 * and updated-terms screens, whether the OS-version notice was handled, and in-app update prompt
 * state. getInstance returns one lazily created object, and init must store a Context before any
 * other method runs, since every read and write goes through it. updateVersionCode compares the
 * installed versionCode with the stored one and raises the what's-new flag after an upgrade. Each
 * setter writes with commit, so the value is on disk when the call returns.
 */
package com.dranovan.classifieds.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

public class VersionHelper {

    private static VersionHelper sInstance = null;
    /**
     * Static, so the Context passed to init is shared by every caller of getInstance.
     */
    private static Context mContext;

    private static final String PREFS_NAME = "VersionHelper";
    private static final String PREFS_NAME_VERSION_CODE = "VersionCode";
    private static final String PREFS_NAME_NEEDS_DISPLAY_WHATS_NEW = "NeedsDisplayWhatsNew";
    private static final String PREFS_NAME_NEEDS_DISPLAY_UPDATED_TERMS = "NeedsDisplayUpdatedTerms";
    private static final String PREFS_NAME_LAST_HANDLED_MIN_SDK_VERSION = "PlannedMinSdkVersion";
    private static final String PREFS_NAME_LAST_IN_APP_UPDATE_PROMPT_VERSION_CODE = "LastInAppUpdatePromptVersionCode";
    private static final String PREFS_NAME_LAST_IN_APP_UPDATE_PROMPT_COUNT = "LastInAppUpdatePromptCount";
    private static final String PREFS_NAME_LAST_IN_APP_UPDATE_PROMPT_TIME = "LastInAppUpdatePromptTime";
    private static final String PREFS_NAME_IS_FIRST_LAUNCH_AFTER_IMMEDIATE_UPDATE = "IsFirstLaunchAfterImmediateUpdate";

    // If/when planned min SDK is changed, update this value.
     private static final int PLANNED_MIN_SDK_VERSION = 23; // 6.0 Marshmallow

    private VersionHelper() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static VersionHelper getInstance() {
        if (sInstance == null) {
            sInstance = new VersionHelper();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * On a first run the stored code defaults to -1, so an installed code of 42 sets the
     * what's-new flag and stores 42; on the next launch 42 is not above 42 and the flag is left as
     * it is.
     */
    public void updateVersionCode() {
        int currentVersionCode = -1;

        try {
            if (mContext != null) {
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                currentVersionCode = packageInfo.versionCode;
            }
        } catch (Exception ex) {
            // Do nothing
        }

        // Stays -1 when there is no context or the package lookup throws, and then nothing is
        // compared or stored.
        if (currentVersionCode > 0) {
            if (currentVersionCode > getLastVersionCode()) {
                newVersion();
            }
            // Written after every successful read, so a lower installed code also replaces the
            // stored one.
            setLastVersionCode(currentVersionCode);
        }
    }

    private int getLastVersionCode() {
        return getSharedPreferences().getInt(PREFS_NAME_VERSION_CODE, -1);
    }

    private void setLastVersionCode(int value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putInt(PREFS_NAME_VERSION_CODE, value);
        editor.commit();
    }

    private void newVersion() {
        setNeedsDisplayWhatsNew(true);
    }

    public boolean needsDisplayWhatsNew() {
        // Defaults to true, so a key that was never written counts as needing the screen.
        return getSharedPreferences().getBoolean(PREFS_NAME_NEEDS_DISPLAY_WHATS_NEW, true);
    }

    public void setNeedsDisplayWhatsNew(boolean value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(PREFS_NAME_NEEDS_DISPLAY_WHATS_NEW, value);
        editor.commit();
    }

    public boolean needsDisplayUpdatedTerms() {
        // Also defaults to true when the key was never written.
        return getSharedPreferences().getBoolean(PREFS_NAME_NEEDS_DISPLAY_UPDATED_TERMS, true);
    }

    public void setNeedsDisplayUpdatedTerms(boolean value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(PREFS_NAME_NEEDS_DISPLAY_UPDATED_TERMS, value);
        editor.commit();
    }

    /**
     * With no stored value (0) on a device at SDK 21, both 0 < 23 and 21 < 23 hold, so it returns
     * true; a device at or above the planned version always gets false.
     */
    public boolean needsDisplayUpdateOS() {
        int lastVersionHandled = getSharedPreferences().getInt(PREFS_NAME_LAST_HANDLED_MIN_SDK_VERSION, 0);
        return lastVersionHandled < PLANNED_MIN_SDK_VERSION && Build.VERSION.SDK_INT < PLANNED_MIN_SDK_VERSION;
    }

    /**
     * Stores the planned version itself, so the check above stays false until
     * PLANNED_MIN_SDK_VERSION is raised above the stored value.
     */
    public void setNeedsDisplayUpdateOSHandled() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putInt(PREFS_NAME_LAST_HANDLED_MIN_SDK_VERSION, PLANNED_MIN_SDK_VERSION);
        editor.commit();
    }

    /**
     * Defaults to 0 when no prompt has been recorded.
     */
    public int getLastInAppUpdatePromptVersionCode() {
        return getSharedPreferences().getInt(PREFS_NAME_LAST_IN_APP_UPDATE_PROMPT_VERSION_CODE, 0);
    }

    public void setLastInAppUpdatePromptVersionCode(int value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putInt(PREFS_NAME_LAST_IN_APP_UPDATE_PROMPT_VERSION_CODE, value);
        editor.commit();
    }

    public int getLastInAppUpdatePromptCount() {
        return getSharedPreferences().getInt(PREFS_NAME_LAST_IN_APP_UPDATE_PROMPT_COUNT, 0);
    }

    public void setLastInAppUpdatePromptCount(int value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putInt(PREFS_NAME_LAST_IN_APP_UPDATE_PROMPT_COUNT, value);
        editor.commit();
    }

    /**
     * Defaults to 0 when no prompt time has been stored.
     */
    public long getLastInAppUpdatePromptTime() {
        return getSharedPreferences().getLong(PREFS_NAME_LAST_IN_APP_UPDATE_PROMPT_TIME, 0);
    }

    public void setLastInAppUpdatePromptTime(long value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putLong(PREFS_NAME_LAST_IN_APP_UPDATE_PROMPT_TIME, value);
        editor.commit();
    }

    public boolean isFirstLaunchAfterImmediateUpdate() {
        // Defaults to false, unlike the display flags above.
        return getSharedPreferences().getBoolean(PREFS_NAME_IS_FIRST_LAUNCH_AFTER_IMMEDIATE_UPDATE, false);
    }

    public void setIsFirstLaunchAfterImmediateUpdate(boolean value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(PREFS_NAME_IS_FIRST_LAUNCH_AFTER_IMMEDIATE_UPDATE, value);
        editor.commit();
    }

    private SharedPreferences getSharedPreferences() {
        // Opens the file by name on each call in MODE_PRIVATE; a null mContext here throws
        // NullPointerException.
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferences().edit();
    }
}
