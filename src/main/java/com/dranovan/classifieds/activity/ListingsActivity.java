/*
 * Abstract base for screens that host one ListingsFragment in R.id.content_frame. Subclasses build
 * the fragment in createFragment. On first creation the activity's intent extras are used as that
 * fragment's arguments bundle. Menu item selections go to the hosted fragment first, found by its
 * tag, and reach the superclass only if the fragment does not handle them.
 */
package com.dranovan.classifieds.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.fragment.ListingsFragment;
import com.dranovan.classifieds.model.Vertical;

public abstract class ListingsActivity extends RightMenuActivity {

    private static final String TAG_LISTINGS_FRAGMENT = "TAG_LISTINGS_FRAGMENT";
    public static final String EXTRA_VERTICAL = "EXTRA_VERTICAL";

    public static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    public static final String EXTRA_SUBCATEGORY = "EXTRA_SUBCATEGORY";
    public static final String EXTRA_LISTING_QUERY_STORE_ID = "EXTRA_LISTING_QUERY_STORE_ID";
    public static final String EXTRA_OWNS_LISTING_QUERY_STORE = "EXTRA_OWNS_LISTING_QUERY_STORE";
    public static final String EXTRA_LIST_TITLE = "EXTRA_LIST_TITLE";
    public static final String EXTRA_KEYWORD = "EXTRA_KEYWORD";
    public static final String EXTRA_SEARCH_TYPE = "EXTRA_SEARCH_TYPE";
    public static final String EXTRA_PRESENTED_FROM_SAVED_SEARCH = "EXTRA_PRESENTED_FROM_SAVED_SEARCH";
    public static final String EXTRA_SORT_KEY = "EXTRA_SORT_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the side menu before the vertical is read or a fragment is added.
        initSlidingMenu(savedInstanceState);

        // This is read from the intent on every creation, including recreation, so the vertical is
        // never restored from saved state here.
        setVertical(Vertical.values()[getIntent().getIntExtra(EXTRA_VERTICAL, Vertical.General.ordinal())]);
        // When the activity is recreated, the FragmentManager restores the tagged fragment itself.
        // Adding another here would stack a second one.
        if (savedInstanceState == null) {
            replaceListingsFragment(getIntent().getExtras(), false);
        }
    }

    /**
     * Subclasses return the concrete listings fragment, built from the given bundle, which may be
     * null if the intent had no extras.
     */
    protected abstract ListingsFragment createFragment(Bundle bundle);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The tag must match the one used in replaceListingsFragment, or menu events never reach
        // the fragment.
        ListingsFragment fragment = (ListingsFragment)getSupportFragmentManager().findFragmentByTag(TAG_LISTINGS_FRAGMENT);
        boolean processed = false;
        if (fragment != null) {
            processed = fragment.onOptionsItemSelected(item);
        }
        // Example: if there is no fragment, or it returns false, the superclass handles the item.
        return processed || super.onOptionsItemSelected(item);
    }

    /**
     * Can also be called later to swap in a fragment for new arguments. Passing true fades between
     * the old and new fragment.
     */
    protected void replaceListingsFragment(Bundle bundle, boolean useAnimation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (useAnimation) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        ListingsFragment fragment = createFragment(bundle);
        // Replace removes whatever fragment is in the container. The shared tag therefore always
        // points at the current one.
        transaction.replace(R.id.content_frame, fragment, TAG_LISTINGS_FRAGMENT);
        transaction.commit();
    }

}
