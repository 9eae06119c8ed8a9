/*
 * Shows the sort-and-refine screen for one vertical. It loads the matching refine fragment with
 * the in-progress options from AppData and the sort key from the intent, and offers keyword search
 * in the toolbar when the vertical supports it. When the fragment submits, the toolbar keyword is
 * merged into the options, which are stored in AppData under the vertical and as the result
 * options, and the chosen sort key is returned in the result intent. Screen views are logged by
 * hand: once when the fragment loads, then on each later resume.
 */
package com.dranovan.classifieds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.app.Constants;
import com.dranovan.classifieds.fragment.RefineCarsFragment;
import com.dranovan.classifieds.fragment.RefineFragment;
import com.dranovan.classifieds.fragment.RefineGeneralFragment;
import com.dranovan.classifieds.fragment.RefineHomesFragment;
import com.dranovan.classifieds.fragment.RefineJobsFragment;
import com.dranovan.classifieds.fragment.RefineServicesFragment;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.FormItemValue;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.ListingTypeMeta;

public class RefineActivity extends BaseActivity implements RefineFragment.RefineFragmentListener {

	public static final String EXTRA_VERTICAL = "EXTRA_VERTICAL";
	public static final String EXTRA_SORT_KEY = "EXTRA_SORT_KEY";
	private static final String FRAGMENT_TAG = "refineFragment";

	protected RefineOptions mRefineOptions;
	/**
	 * False until the first onResume, letting that resume skip logging.
	 */
	private boolean mFirstResumed = false;
	/**
	 * Set only by loadRefineFragment, after it logs the first screen view.
	 */
	private boolean mAnalyticsLogged;
	private String mSortKey = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Automatic analytics logging is off because this class logs its own screen views.
		setAnalyticsLogEnable(false);
		initActionBarClose(getResources().getString(R.string.sort_and_refine_your_search));

		// On recreation only the vertical and sort key are restored; the fragment manager brings
		// back the fragment, so it is not loaded again.
		if (savedInstanceState != null) {
			setVertical(Vertical.values()[savedInstanceState.getInt("mVertical", Vertical.General.ordinal())]);
			mSortKey = savedInstanceState.getString("mSortKey");
		} else {
			setVertical(Vertical.values()[getIntent().getIntExtra(EXTRA_VERTICAL, Vertical.General.ordinal())]);
			mSortKey = getIntent().getStringExtra(EXTRA_SORT_KEY);
			mRefineOptions = AppData.INSTANCE.getEditingRefineOptions();
			loadRefineFragment();
		}

		// The toolbar search view is hidden for verticals without keyword search.
		setSearchViewVisibility(!ListingTypeMeta.isKeywordSearchSupported(getVertical()) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onResume () {
		super.onResume();
		// The first resume follows loadRefineFragment, which has already logged the view, so only
		// later resumes log it.
		if (mAnalyticsLogged && mFirstResumed) { // the first screen view is logged by loadRefineFragment
			logScreenViewEvent(screenName());
		}
		mFirstResumed = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mVertical", getVertical().ordinal());
		outState.putString("mSortKey", mSortKey);
	}

	/**
	 * Communities and RentalHomes reuse RefineHomesFragment, distinguished by an ARG_SEARCH_TYPE
	 * ordinal that onRefineOptionsSubmitted reads back. The inline keyword field is turned off
	 * because the toolbar search view supplies the keyword.
	 */
	private void loadRefineFragment() {
		RefineFragment refineFragment = null;
		switch (getVertical()) {
			case General:
				refineFragment = new RefineGeneralFragment();
				break;
			case Cars:
				refineFragment = new RefineCarsFragment();
				break;
			case Homes:
				refineFragment = new RefineHomesFragment();
				break;
			case Jobs:
				refineFragment = new RefineJobsFragment();
				break;
			case Services:
				refineFragment = new RefineServicesFragment();
				break;
			case Communities:
				refineFragment = new RefineHomesFragment();
				Bundle args = new Bundle();
				args.putInt("ARG_SEARCH_TYPE", Constants.HomesSearchType.Communities.ordinal());
				refineFragment.setArguments(args);
				break;
			case RentalHomes:
				refineFragment = new RefineHomesFragment();
				Bundle rentalArgs = new Bundle();
				rentalArgs.putInt("ARG_SEARCH_TYPE", Constants.HomesSearchType.ForRent.ordinal());
				refineFragment.setArguments(rentalArgs);
				break;
		}
		refineFragment.setShowInlineKeyword(false);
		refineFragment.setRefineOptions(mRefineOptions);
		refineFragment.setSortKey(mSortKey);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, refineFragment, FRAGMENT_TAG);
		transaction.commit();
		logScreenViewEvent(screenName());
		mAnalyticsLogged = true;
	}

	@Override
	protected void onSearchSubmit(String query) {
		super.onSearchSubmit(query);
		RefineFragment fragment = (RefineFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if (fragment != null) {
			fragment.handleSearch();
		}
	}

	@Override
	protected void onSearchTextChange(String query) {
		super.onSearchTextChange(query);
		RefineFragment fragment = (RefineFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if (fragment != null) {
			// Reads the text from the search view itself rather than the query parameter.
			fragment.handleKeywordTextChange(getSearchView().getQuery().toString());
		}
	}

	@Override
	public void onKeywordUpdated(String selectedSuggestion) {
		// A chosen suggestion fills the search view without submitting it.
		getSearchView().setQuery(selectedSuggestion, false);
	}

	/**
	 * Cancelling needs no action from this screen.
	 */
	@Override
	public void onCancelled() {

	}

	@Override
	public void onRefineOptionsSubmitted(RefineFragment fragment, RefineOptions refineOptions) {
		if (ListingTypeMeta.isKeywordSearchSupported(getVertical())) {
			//Set RefineOptions keyword
			refineOptions.remove(ListingTypeMeta.getKeywordSearchKey(getVertical()));
			// Removing before adding leaves a single keyword entry, taken from the search view's
			// current text.
			refineOptions.add(FormItemValue.build(ListingTypeMeta.getKeywordSearchKey(getVertical()), getSearchView().getQuery().toString()));
		}
		switch (getVertical()) {
			case General:
				AppData.INSTANCE.setGeneralSearchOptions(refineOptions);
				break;
			case Cars:
				AppData.INSTANCE.setCarSearchOptions(refineOptions);
				break;
			case Homes:
			case Communities:
			case RentalHomes:
				// All three verticals share one fragment class, so the store is chosen by its
				// search type. The cast holds because loadRefineFragment creates a
				// RefineHomesFragment for each of them.
				RefineHomesFragment refineHomesFragment = (RefineHomesFragment) fragment;
				if (refineHomesFragment.getSearchType().ordinal() == Constants.HomesSearchType.Communities.ordinal()) {
					AppData.INSTANCE.setCommunitySearchOptions(refineOptions);
				} else if(refineHomesFragment.getSearchType().ordinal() == Constants.HomesSearchType.ForRent.ordinal()) {
					AppData.INSTANCE.setRentalHomeSearchOptions(refineOptions);
				} else {
					AppData.INSTANCE.setHomeSearchOptions(refineOptions);
				}
				break;
			case Jobs:
				AppData.INSTANCE.setJobSearchOptions(refineOptions);
				break;
			case Services:
				AppData.INSTANCE.setServiceSearchOptions(refineOptions);
				break;
		}
		// The sort key is taken from the fragment, so a sort changed on this screen is what
		// returns to the caller.
		AppData.INSTANCE.setResultRefineOptions(refineOptions);
		Intent result = new Intent();
		result.putExtra(EXTRA_SORT_KEY, fragment.getSortKey());
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected String screenName() {
		String verticalWord = getVertical().toString();
		if (getVertical() == Vertical.General)
			verticalWord = "Classifieds";
		else if (getVertical() == Vertical.Communities || getVertical() == Vertical.RentalHomes )
			verticalWord = Vertical.Homes.toString();
		return "Search - " + verticalWord;
	}

	@Override
	protected String getAnalyticsCategoryName() {
		return Analytics.INSTANCE.getCategoryFromRefineOptions(getVertical(), mRefineOptions);
	}
	@Override
	protected String getAnalyticsTemplateName() { return "refine"; }

	@Override
	public void onVerticalSelected(Vertical vertical) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_refine;
	}
}
