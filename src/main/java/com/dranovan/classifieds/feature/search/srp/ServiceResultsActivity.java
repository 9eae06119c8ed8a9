/*
 * Supplies the services results fragment to the shared results screen, passing the given bundle on
 * as the fragment's arguments.
 */
package com.dranovan.classifieds.feature.search.srp;

import com.dranovan.classifieds.fragment.ResultsFragment;
import com.dranovan.classifieds.fragment.ServicesResultsFragment;

import android.os.Bundle;

public class ServiceResultsActivity extends ResultsActivity {

    @Override
    public final ResultsFragment createFragment(final Bundle savedInstanceState) {
        final ResultsFragment fragment = new ServicesResultsFragment();
        fragment.setArguments(savedInstanceState);
        return fragment;
    }
}
