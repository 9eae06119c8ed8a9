package com.dranovan.classifieds.feature.search.srp;

import results.ResultsFragment;
import results.ServiceResultsFragment;

import android.os.Bundle;

/**
 * Results screen that uses the service results fragment.
 */
public class ServiceResultsActivity extends ResultsActivity {

    @Override
    public final ResultsFragment createFragment(final Bundle savedInstanceState) {
        // The bundle passed in becomes the fragment's arguments.
        final ResultsFragment fragment = new ServiceResultsFragment();
        fragment.setArguments(savedInstanceState);
        return fragment;
    }
}
