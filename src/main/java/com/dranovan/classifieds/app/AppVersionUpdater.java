/*
 * Runs a one-time check of stored login state: a logged-in user without a ppid is logged out, and
 * a shared-preferences flag records that the check is done so later calls return at once. When no
 * user is logged in, the flag stays unset and the check runs again on the next call.
 */
package com.dranovan.classifieds.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dranovan.classifieds.logging.ErrorLogger;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.CurrentUser;

public class AppVersionUpdater {

    private static final String PREF_NAME = "AppVersionUpdater";
    private static final String PREF_HANDLED_USER_PPID = "PREF_HANDLED_USER_PPID";

    private Context mContext;

    public AppVersionUpdater(Context context) {
        mContext= context;
    }

    public void check(){
        checkUserPpid();
    }

    private void checkUserPpid() {
        SharedPreferences prefs = getSharedPreferences();
        if(prefs.getBoolean(PREF_HANDLED_USER_PPID, false)){
            Log.v("cbj", "checkUserPpid already done");
            return;
        }
        CurrentUser user = AppData.getCurrentUser();
        if(user == null || !user.isLoggedIn()){
            Log.v("cbj", "checkUserPpid not logged in");
            return;
        }
        // A null ppid and an empty one are handled alike: login info is cleared and the check is
        // marked done so it does not repeat.
        if(user.getPpid() == null || user.getPpid().isEmpty()){
            Log.v("cbj", "checkUserPpid clearing");
            ErrorLogger.INSTANCE.logLoggedOut("User Logged Out - Missing PPID");
            AppData.INSTANCE.clearLoginInfo();
            setHandled(PREF_HANDLED_USER_PPID, true);
            return;
        }
        Log.v("cbj", "checkUserPpid ppid good");
        setHandled(PREF_HANDLED_USER_PPID, true);
    }

    private void setHandled(String pref, boolean value) {
        // commit writes synchronously, so the flag is stored before the method returns.
        getSharedPreferences().edit().putBoolean(pref, value).commit();
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
