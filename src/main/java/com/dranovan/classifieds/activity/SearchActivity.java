/*
 * Runs the search refinement screen: it picks a refine fragment for the current vertical, preloads
 * it with the options stored for that vertical in the AppData singleton, and mirrors the keyword
 * in the action bar search view. When the fragment submits, the keyword from the search view is
 * merged into the options and the options are stored back per vertical. Then either the options
 * and sort key go back to the calling screen, or a new ResultsActivity is started. A screen view
 * is logged each time a vertical is set up, and again on each resume after the first.
 */
package com.dranovan.classifieds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;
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

public class SearchActivity extends BaseActivity implements RefineFragment.RefineFragmentListener {

  public static final String EXTRA_VERTICAL = "EXTRA_VERTICAL";
  public static final String EXTRA_PRESENTED_FROM_RESULTS = "EXTRA_PRESENTED_FROM_RESULTS";
  public static final String EXTRA_CREATE_RESULTS_ACTIVITY = "EXTRA_CREATE_RESULTS_ACTIVITY";

  private static final String FRAGMENT_TAG = "refineFragment";

  private boolean mPresentedFromResults = false;
  protected RefineOptions mRefineOptions;
  /**
   * Defaults to true, so a caller must pass false explicitly to get options back as a result
   * instead of a new results screen.
   */
  private boolean mCreateResultsActivity = true;
  /**
   * The vertical the screen opened with, compared on submit to decide whether the caller's results
   * screen can be reused.
   */
  private Vertical mInitialVertical;

  private boolean mAnalyticsLogged = false;
  /**
   * With mAnalyticsLogged this skips the first resume, since initVertical has just logged the
   * view; later resumes log it again.
   */
  private boolean mFirstResumed = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setAnalyticsLogEnable(false);

    initActionBarBack(R.string.search);

    mPresentedFromResults = getIntent().getBooleanExtra(EXTRA_PRESENTED_FROM_RESULTS, false);
    mCreateResultsActivity = getIntent().getBooleanExtra(EXTRA_CREATE_RESULTS_ACTIVITY, true);

    // On recreation initVertical is skipped: the fragment manager restores the fragment under
    // FRAGMENT_TAG and mRefineOptions stays unset.
    if (savedInstanceState != null) {
      setVertical(Vertical.values()[savedInstanceState.getInt("mVertical", Vertical.General.ordinal())]);
    } else {
      setVertical(Vertical.values()[getIntent().getIntExtra(EXTRA_VERTICAL, Vertical.General.ordinal())]);
      initVertical(false);
    }
    mInitialVertical = getVertical();

    Log.d("MAPTEST", "SearchActivity - initialVertical: " + mInitialVertical);
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (mAnalyticsLogged && mFirstResumed) {
      logScreenViewEvent(screenName());
    }

    mFirstResumed = true;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("mVertical", getVertical().ordinal());
  }

  private void initVertical(boolean useBackstack) {
    RefineFragment newFragment = null;
    // Communities and RentalHomes reuse RefineHomesFragment, told apart by the ARG_SEARCH_TYPE
    // ordinal passed as an argument.
    switch (getVertical()) {
      case General:
        newFragment = new RefineGeneralFragment();
        mRefineOptions = AppData.INSTANCE.getGeneralSearchOptions();
        break;
      case Jobs:
        newFragment = new RefineJobsFragment();
        mRefineOptions = AppData.INSTANCE.getJobSearchOptions();
        break;
      case Cars:
        newFragment = new RefineCarsFragment();
        mRefineOptions = AppData.INSTANCE.getCarSearchOptions();
        break;
      case Services:
        newFragment = new RefineServicesFragment();
        mRefineOptions = AppData.INSTANCE.getServiceSearchOptions();
        break;
      case Homes:
        newFragment = new RefineHomesFragment();
        mRefineOptions = AppData.INSTANCE.getHomeSearchOptions();
        break;
      case Communities:
        Bundle communityArgs = new Bundle();
        communityArgs.putInt("ARG_SEARCH_TYPE", Constants.HomesSearchType.Communities.ordinal());
        newFragment = new RefineHomesFragment();
        mRefineOptions = AppData.INSTANCE.getCommunitySearchOptions();
        newFragment.setArguments(communityArgs);
        break;
      case RentalHomes:
        Bundle rentalHomeArgs = new Bundle();
        rentalHomeArgs.putInt("ARG_SEARCH_TYPE", Constants.HomesSearchType.ForRent.ordinal());
        newFragment = new RefineHomesFragment();
        mRefineOptions = AppData.INSTANCE.getRentalHomeSearchOptions();
        newFragment.setArguments(rentalHomeArgs);
        break;
    }
    newFragment.setShowInlineKeyword(false);
    newFragment.setShowVerticalTabButtons(true);
    // The stored options can be null when nothing was saved for this vertical yet, and the
    // fragment then keeps its own defaults.
    if (mRefineOptions != null) {
      newFragment.setRefineOptions(mRefineOptions);
    }

    setSearchViewVisibility(ListingTypeMeta.isKeywordSearchSupported(getVertical()) ? View.VISIBLE : View.GONE);

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

    fragmentTransaction.replace(R.id.content_frame, newFragment, FRAGMENT_TAG);
    fragmentTransaction.commit();

    // Prefills the search box with any keyword already stored in the options, without submitting
    // it.
    if (ListingTypeMeta.isKeywordSearchSupported(getVertical())) {
      if (mRefineOptions != null && mRefineOptions.getValueWithKey(ListingTypeMeta.getKeywordSearchKey(getVertical())) != null) {
        getSearchView().setQuery(mRefineOptions.getValueWithKey(ListingTypeMeta.getKeywordSearchKey(getVertical())).getSingleValue(), false);
      }
    }

    logScreenViewEvent(screenName());
    mAnalyticsLogged = true;
  }

  @Override
  protected void onSearchSubmit(String query) {
    super.onSearchSubmit(query);
    // The lookup can return null before the asynchronous commit in initVertical has run, so the
    // event is dropped then.
    RefineFragment fragment = (RefineFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    if (fragment != null) {
      fragment.handleSearch();
    }
  }

  @Override
  protected void onSearchTextChange(String text) {
    super.onSearchTextChange(text);
    RefineFragment fragment = (RefineFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    if (fragment != null) {
      fragment.handleKeywordTextChange(getSearchView().getQuery().toString());
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_search;
  }

  @Override
  public void onVerticalSelected(Vertical vertical) {
    if (getVertical() != vertical) {
      setVertical(vertical);
      initVertical(true);
    }
  }

  @Override
  public void onCancelled() {
  }

  @Override
  public void onKeywordUpdated(String keyword) {
    getSearchView().setQuery(keyword, false);
  }

  @Override
  public void onRefineOptionsSubmitted(RefineFragment refineFragment, RefineOptions refineOptions) {
    // The search view text replaces any keyword already in the options, so the search box is the
    // single source of the keyword.
    if (ListingTypeMeta.isKeywordSearchSupported(getVertical())) {
      refineOptions.remove(ListingTypeMeta.getKeywordSearchKey(getVertical()));
      refineOptions.add(FormItemValue.build(ListingTypeMeta.getKeywordSearchKey(getVertical()), getSearchView().getQuery().toString()));
    }

    int searchType = 0;
    switch (getVertical()) {
      case General:
        AppData.INSTANCE.setGeneralSearchOptions(refineOptions);
        break;
      case Jobs:
        AppData.INSTANCE.setJobSearchOptions(refineOptions);
        break;
      case Cars:
        AppData.INSTANCE.setCarSearchOptions(refineOptions);
        break;
      case Services:
        AppData.INSTANCE.setServiceSearchOptions(refineOptions);
        break;
      case Homes:
      case Communities:
      case RentalHomes:
        // These three verticals always use RefineHomesFragment, which makes the cast hold, and the
        // options are filed by the fragment's current search type rather than by vertical.
        searchType = ((RefineHomesFragment)refineFragment).getSearchType().ordinal();
        if (searchType == Constants.HomesSearchType.Communities.ordinal()) {
          AppData.INSTANCE.setCommunitySearchOptions(refineOptions);
        } else if (searchType == Constants.HomesSearchType.ForRent.ordinal()) {
          AppData.INSTANCE.setRentalHomeSearchOptions(refineOptions);
        } else {
          AppData.INSTANCE.setHomeSearchOptions(refineOptions);
        }

        // If the submitted options belong to a vertical other than the one opened with, the
        // caller's results can't be reused, so a new results screen is forced.
        if (mInitialVertical != refineOptions.getVertical()) {
          mCreateResultsActivity = true;
        }

        // All home search types continue as Homes, with searchType carrying the distinction to the
        // results screen.
        setVertical(Vertical.Homes);
        break;
    }

    // Example: opened with create false on General and submitted on General, the options return to
    // the caller; had the user switched to Jobs, a new ResultsActivity starts instead.
    if (!mCreateResultsActivity && mInitialVertical == getVertical()) {
      Intent returnIntent = new Intent();
      // The options go back through the AppData singleton rather than the intent; only the sort
      // key travels as an extra.
      AppData.INSTANCE.setResultRefineOptions(refineOptions);
      String sortKey = refineFragment.getSortKey();
      returnIntent.putExtra("EXTRA_SORT_KEY", sortKey);
      setResult(RESULT_OK, returnIntent);
      finish();
    } else {
      String sortKey = refineFragment.getSortKey();
      createResultsActivity(refineOptions, searchType, sortKey);
    }

  }

  private void createResultsActivity(RefineOptions refineOptions, int searchType, String sortKey) {
    Intent intent = new Intent(this, ResultsActivity.class);
    intent.putExtra("EXTRA_VERTICAL", getVertical().ordinal());
    // searchType is 0 unless a homes vertical set it from the fragment.
    intent.putExtra("EXTRA_SEARCH_TYPE", searchType);
    intent.putExtra("EXTRA_SORT_KEY", sortKey);

    AppData.INSTANCE.setResultRefineOptions(refineOptions);

    startActivity(intent);
    // Finishing removes the search screen, so pressing back from the results screen skips it.
    finish();
  }

  public void onCancelButtonPressed() {
    finish();
  }

  public void onSearchButtonPressed() {
    if (mPresentedFromResults) {
      finish();
    } else {
      Intent intent = new Intent(this, ResultsActivity.class);
      startActivity(intent);
    }
  }

  @Override
  protected String screenName() {
    String vertical = getVertical().toString();
    if (getVertical() == Vertical.General) {
      vertical = "Classifieds";
    } else if (getVertical() == Vertical.Communities || getVertical() == Vertical.RentalHomes) {
      // Search screen only
      vertical = Vertical.Homes.toString();
    }
    return "Search - " + vertical;
  }

  @Override
  protected String getAnalyticsCategoryName() {
    // Uses the options loaded for the current vertical, which are null when none were stored or
    // after recreation.
    return Analytics.INSTANCE.getCategoryFromRefineOptions(getVertical(), mRefineOptions);
  }

  @Override
  protected String getAnalyticsTemplateName() {
    return "search";
  }

}
