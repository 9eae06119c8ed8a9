/*
 * Tracks live activities so that older screens can be finished when the heap runs low. Every
 * BaseActivity adds itself on creation and removes itself on destruction. Activities opened for a
 * new vertical are also recorded in a second list, and each such registration may trim the stack.
 * The class also launches the listing detail screen and checks whether a package is installed.
 */
package com.dranovan.classifieds.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dranovan.classifieds.activity.BaseActivity;
import com.dranovan.classifieds.activity.ListingDetailActivity;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.BaseListingsQueryStore;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.RefineOptions;

import java.util.ArrayList;

public class ActivityHelper {
    /**
     * Activities in creation order. The trim logic uses their indices to find the range of screens
     * to finish.
     */
    private static ArrayList<BaseActivity> sActivityStack = new ArrayList<BaseActivity>();

    public static void onActivityCreate(BaseActivity activity) {
        sActivityStack.add(activity);
    }

    /**
     * Removing from both lists keeps later trims from looking up an activity that is already gone.
     */
    public static void onActivityDestroy(BaseActivity activity) {
        sActivityStack.remove(activity);
        sActivitiesVerticalPush.remove(activity);
    }

    /**
     * A subset of the stack in push order. Entries 0 and 1 mark the range that is finished on low
     * memory.
     */
    private static ArrayList<BaseActivity> sActivitiesVerticalPush = new ArrayList<BaseActivity>();

    public static void onVerticalActivityCreate(BaseActivity activity) {
        sActivitiesVerticalPush.add(activity);
        //pop activities only if memory is low
        Runtime runtime = Runtime.getRuntime();
        // Used and maximum heap in MiB. Example: max 256 and used 210 gives 0.82, above 0.8, so
        // trimming qualifies. Max 128 and used 100 leaves 28 MiB, under 30, which also qualifies.
        // The size check needs at least four vertical pushes.
        long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        long maxHeapSizeInMB = runtime.maxMemory() / 1048576L;
        if ((usedMemInMB / (double)maxHeapSizeInMB > 0.8 || (maxHeapSizeInMB - usedMemInMB) < 30)
                && sActivitiesVerticalPush.size() > 3) {


            // Each removal shifts later entries down, so the loop finishes and removes at the same
            // index every time. Example: stack [A,B,C,D] with vertical list [B,D,...] gives
            // indices 1 and 3, so B and C are finished and D moves to index 1. The finished
            // entries stay in the vertical list until onActivityDestroy runs for them.
            int indexOfSecond = sActivityStack.indexOf(sActivitiesVerticalPush.get(0));
            int indexOfThird = sActivityStack.indexOf(sActivitiesVerticalPush.get(1));
            if (indexOfSecond != -1 && indexOfThird != -1) {
                //finish every activity from the first vertical push up to (not including) the second one
                for (int i = 0; i < indexOfThird - indexOfSecond; i++) {
                    sActivityStack.get(indexOfSecond).finish();
                    sActivityStack.remove(indexOfSecond);
                }
            }
        }
    }

    /**
     * Does nothing without both a listing and a launching activity. The listing and refine options
     * pass through the AppData singleton, not the intent. Only the store id (-1 when there is no
     * store) and the position travel as extras.
     */
    public static void openListingActivity(Activity launchFrom, BaseListingsQueryStore store, Listing listing, RefineOptions refineOptions, int listingPosition){
        if(listing != null && launchFrom != null) {
            int storeId = store != null ? store.getStoreId() : -1;
            AppData.INSTANCE
                    .setViewingListing(listing);
            Intent intent = new Intent().setClassName(launchFrom, navigator.ListingNavigator.DETAIL_SCREEN);
            intent.putExtra("EXTRA_LISTINGS_QUERY_STORE_ID", storeId);
            intent.putExtra("EXTRA_LISTING_POSITION", listingPosition);
            AppData.INSTANCE.setListingDetailRefineOptions
                    (refineOptions);
            launchFrom.startActivity(intent);
        }
    }

    /**
     * GET_ACTIVITIES only sets what the lookup returns. A NameNotFoundException is what signals
     * that the package is absent.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
