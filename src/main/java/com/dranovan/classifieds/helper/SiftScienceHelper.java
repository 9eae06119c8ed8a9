package com.dranovan.classifieds.helper;

import android.content.Context;

import com.dranovan.classifieds.R;
import appcontext.AppContextProvider;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.CurrentUser;

import siftscience.android.Sift;

/**
 * Wraps the Sift SDK.
 *
 * The codebase should call the following interface events in each Activity.
 *
 * onStart opens Sift and sets the user id, so the current login state is
 * applied on each instance.
 * onResume calls resume
 * onPause calls pause
 * onDestroy calls close
 * clearUserId removes the user id
 */
public class SiftScienceHelper {

    /**
     * Set once Sift has been opened with an account and beacon configuration. Later non-forced
     * opens reuse that configuration.
     */
    private static boolean m_isSetup = false;
    private static Configuration sConfiuration = Configuration.Production;

    public static Configuration getConfiuration() {
        return sConfiuration;
    }

    /**
     * Forces a reopen so the account id and beacon key follow the new configuration.
     */
    public static void setConfiguration(Configuration configuration, Context context) {
        SiftScienceHelper.sConfiuration = configuration;
        open(context, true); // Change of configuration - always open with new accountID and beaconID
    }

    // This functions can be safely called without re-opening but the initial open call needs
    // to be called at least once in order to initialize
    public static void open(Context context, boolean forceReopen)
    {
        if(context== null)
            return;

        if (!forceReopen && m_isSetup)
            Sift.open(context);
        else {
            Sift.open(context, new Sift.Config.Builder().withAccountId(getAccountId())
                    .withBeaconKey(getBeaconId())
                    .build());
            m_isSetup =true;
        }

        // Runs on every open, so the user id always reflects the current login state.
        Sift.collect();
        setUserId();

    }
    /**
     * A logged-out user clears any id left over from an earlier session.
     */
    public static void setUserId()
    {
        CurrentUser user = AppData.INSTANCE.getCurrentUser();
        if(user.isLoggedIn())
            Sift.setUserId(user.getMemberId());
        else
            SiftScienceHelper.clearUserId();  //Just in case lets remove it here
    }
    public static void onStart(Context context)
    {
        open(context, false);
    }
    public static void onResume(Context context)
    {
        if(context== null)
            return;
        Sift.resume(context);
    }
    public static void onPause()
    {
        Sift.pause();
    }
    public static void onDestroy()
    {
        Sift.close();
    }

    public static void clearUserId(){
        Sift.unsetUserId();
    }



    /**
     * Only Production and Test map to strings. Any other value returns null.
     */
    private static String getAccountId(){
        switch(sConfiuration) {
            case Production:
                return AppContextProvider.getContext().getString(R.string.sift_account_id_production);
            case Test:
                return AppContextProvider.getContext().getString(R.string.sift_account_id_testing);
        }
        return null;
    }

    private static String getBeaconId(){
        switch(sConfiuration) {
            case Production:
                return AppContextProvider.getContext().getString(R.string.sift_beacon_key_production);
            case Test:
                return AppContextProvider.getContext().getString(R.string.sift_beacon_key_testing);
        }
        return null;
    }

    public enum Configuration {
        Test, Production
    }


}
