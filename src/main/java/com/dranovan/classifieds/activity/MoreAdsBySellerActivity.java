/*
 * Shows a seller's other listings by supplying MoreAdsBySellerFragment to the ListingsActivity
 * flow. It reuses the my-listings layout, adds a back-style close action and leaves the options
 * menu empty.
 */
package com.dranovan.classifieds.activity;

import android.os.Bundle;
import android.view.Menu;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.fragment.ListingsFragment;
import com.dranovan.classifieds.fragment.MoreAdsBySellerFragment;

public class MoreAdsBySellerActivity extends ListingsActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initActionBarBackClose();
        setActionBarBackText(getResources().getString(R.string.back));
    }

    @Override
    protected ListingsFragment createFragment(Bundle bundle)
    {
        MoreAdsBySellerFragment fragment = new MoreAdsBySellerFragment();
        // The incoming bundle becomes the fragment's arguments unchanged.
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_my_listings;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Skips the parent's menu setup; returning true with nothing added leaves the options menu
        // empty.
        return true;
    }
}
