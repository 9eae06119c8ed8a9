/*
 * Shows four vertical choices as radio buttons plus cancel and search buttons, and forwards every
 * tap to the hosting SearchActivity. newInstance sets the vertical that decides which radio button
 * starts checked; the activity's methods handle each choice and both buttons.
 */
package com.dranovan.classifieds.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.activity.SearchActivity;
import com.dranovan.classifieds.model.Vertical;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Callers must use this factory: initButtons switches on mVertical, and a switch on a null
     * enum value throws NullPointerException.
     */
    public static SearchFragment newInstance(Vertical vertical) {
        SearchFragment fragment = new SearchFragment();
        fragment.mVertical = vertical;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disable logging screen view
        setAnalyticsLogEnable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        initButtons(rootView);

        return rootView;
    }

    private void initButtons(View rootView) {
        RadioButton buttonSearchGeneral = rootView.findViewById(R.id.button_search_general);
        RadioButton buttonSearchCars = rootView.findViewById(R.id.button_search_cars);
        RadioButton buttonSearchHomes = rootView.findViewById(R.id.button_search_homes);
        RadioButton buttonSearchJobs = rootView.findViewById(R.id.button_search_jobs);

        View buttonCancel = rootView.findViewById(R.id.button_cancel);
        View buttonSearch = rootView.findViewById(R.id.button_search);

        // This fragment is the single listener for all six buttons; onClick tells them apart by
        // view id.
        buttonSearchGeneral.setOnClickListener(this);
        buttonSearchCars.setOnClickListener(this);
        buttonSearchHomes.setOnClickListener(this);
        buttonSearchJobs.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        buttonSearch.setOnClickListener(this);

        // Only the button for the current vertical starts checked; a value outside these four
        // leaves all of them unchecked.
        switch (mVertical) {
            case General:
                buttonSearchGeneral.setChecked(true);
                break;
            case Cars:
                buttonSearchCars.setChecked(true);
                break;
            case Homes:
                buttonSearchHomes.setChecked(true);
                break;
            case Jobs:
                buttonSearchJobs.setChecked(true);
                break;
        }
    }

    @Override public void onClick(View v) {
        // The cast assumes the host is a SearchActivity; any other host throws ClassCastException
        // on the first tap.
        SearchActivity searchActivity = (SearchActivity) getActivity();

        // Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.button_search_general:
                searchActivity.onVerticalSelected(Vertical.General);
                break;
            case R.id.button_search_cars:
                searchActivity.onVerticalSelected(Vertical.Cars);
                break;
            case R.id.button_search_homes:
                searchActivity.onVerticalSelected(Vertical.Homes);
                break;
            case R.id.button_search_jobs:
                searchActivity.onVerticalSelected(Vertical.Jobs);
                break;
            case R.id.button_cancel:
                searchActivity.onCancelButtonPressed();
                break;
            case R.id.button_search:
                searchActivity.onSearchButtonPressed();
                break;
        }
    }
}
