/*
 * Shows the saved searches of the current vertical as a list, with actions to create, edit, run
 * and delete them, change their alerts and pin them to the home screen. The list comes from one of
 * two places, chosen in refreshSavedSearches by ListingTypeMeta.isSavedSearchRemote. For those
 * verticals the rows arrive in a @Subscribe response to a request posted by
 * updateRemoteSavedSearches. For the others the rows are read straight from Realm. mSavedSearches
 * is the one list instance the adapter draws, so every source edits it in place and then notifies
 * the adapter. Child screens report back through onActivityResult, and the alert frequency flow
 * relies on mEditingSavedSearch being set before its picker opens.
 */
package com.dranovan.classifieds.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.feature.alerts.AlertListingsActivity;
import com.dranovan.classifieds.activity.BaseActivity;
import com.dranovan.classifieds.feature.savedsearches.CreateSavedSearchActivity;
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity;
import com.dranovan.classifieds.activity.ResultsActivity;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.KslRequestEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.api.event.RequestEvent;
import com.dranovan.classifieds.api.event.UserPreferencesRequestEvents;
import com.dranovan.classifieds.api.event.UserPreferencesResponseEvents;
import com.dranovan.classifieds.app.Constants;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.RemoteSavedSearch;
import com.dranovan.classifieds.model.SavedSearch;
import com.dranovan.classifieds.model.SelectValue;
import com.dranovan.classifieds.model.Tutorial;
import com.dranovan.classifieds.model.UserPreferences;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.ListingTypeMeta;
import com.dranovan.classifieds.ui.views.ExpandOptionButton;
import com.dranovan.classifieds.ui.views.VerticalTabs;
import com.dranovan.classifieds.widget.OnSavedSearchInteractionListener;
import com.dranovan.classifieds.widget.SavedSearchesAdapter;
import com.squareup.otto.Subscribe;

import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SavedSearchesFragment extends BaseFragment implements View.OnClickListener,
    OnSavedSearchInteractionListener, SwipeRefreshLayout.OnRefreshListener {

  /**
   * Request codes that route onActivityResult. Create and edit both use the edit code, so either
   * one finishing with RESULT_OK reloads the list.
   */
  private static final int ACTIVITY_CODE_EDIT_SAVED_SEARCH = 1;
  private static final int ACTIVITY_CODE_ALERT_FREQUENCY   = 2;

  /**
   * Argument and intent key for a Vertical stored by its ordinal. It is read back with
   * Vertical.values()[ordinal].
   */
  public static final String EXTRA_VERTICAL = "EXTRA_VERTICAL";

  /**
   * Lets the host switch verticals. The tabs and the three homes radio buttons call it instead of
   * changing this fragment's list themselves.
   */
  public interface VerticalSelectedListener {
    void onVerticalSelected(Vertical vertical);
  }

  private Button mCreateSavedSearchButton;
  private VerticalTabs mVerticalTabs;
  private RadioButton mBuyNewButton;
  private RadioButton mForSaleButton;
  private RadioButton mForRentButton;
  private RecyclerView mRecyclerView;
  private SavedSearchesAdapter mAdapter;
  /**
   * The same instance is handed to the adapter in onCreateView, so it must only be cleared and
   * refilled, never reassigned, or the adapter would keep drawing the old list.
   */
  private ArrayList<SavedSearch> mSavedSearches;
  private VerticalSelectedListener mVerticalSelectedListener;
  private SwipeRefreshLayout mSwipeRefresh;
  /**
   * Set when the alert frequency picker opens, and read and cleared when its result returns, so
   * the picked value lands on the row that opened it.
   */
  private SavedSearch mEditingSavedSearch;

  /**
   * Kept only so its change listener can be removed in onDestroyView. It stays null when the
   * preferences already had home groups.
   */
  private RealmResults<UserPreferences> mUserPrefResults = null;
  /**
   * One-shot flag: the first preference change callback clears it, so the adapter is refreshed
   * once and not on every later change.
   */
  private boolean mRefreshedAdapterOnPrefsChange = false;
  /**
   * Set after the frequency picker returns, so the onResume that follows skips one list fetch. The
   * row was already updated locally and an alert settings update was posted.
   */
  private boolean mConsumeResumeRefresh = false;
  /**
   * Weak anchor for the display-on-home tutorial, so the tutorial does not keep a recycled row
   * view alive.
   */
  private WeakReference<View> mTutorialAnchorDisplayOnHome = null;

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    // Order matters: the vertical is read from the arguments before the homes buttons and tab
    // selection depend on it, and the adapter and swipe refresh exist before refreshSavedSearches
    // touches them.
    View view = inflater.inflate(R.layout.fragment_saved_searches, container, false);

    mCreateSavedSearchButton = view.findViewById(R.id.button_create_saved_search);
    mCreateSavedSearchButton.setOnClickListener(this);

    mVerticalTabs = view.findViewById(com.dranovan.android.classifieds.R.id.vertical_tabs);
    // Dereferences mVerticalSelectedListener, so the host is expected to implement
    // VerticalSelectedListener; onAttach only sets it in that case.
    mVerticalTabs.setListener(vertical -> mVerticalSelectedListener.onVerticalSelected(vertical));

    if (getLifecycleActivity() instanceof BaseActivity) {
      ((BaseActivity)getLifecycleActivity()).setAppBarElevation(0.0f);
    }

    Bundle args = getArguments();
    if (args != null && args.containsKey(EXTRA_VERTICAL)) {
      // The int is an enum ordinal; a value outside the Vertical range throws
      // ArrayIndexOutOfBoundsException here.
      mVertical = Vertical.values()[args.getInt(EXTRA_VERTICAL)];
    }

    setupViewForHomes(view);
    updateCheckedVerticalButton();

    mSavedSearches = new ArrayList<>();
    mAdapter = new SavedSearchesAdapter(mSavedSearches, this);
    mRecyclerView = view.findViewById(R.id.saved_searches_list);
    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
    mSwipeRefresh = view.findViewById(com.dranovan.android.classifieds.R.id.swipe_refresh);
    mSwipeRefresh.setOnRefreshListener(this);

    // Without stored home groups, refresh the adapter once when the user preferences change
    UserPreferences prefs = UserPreferences.Companion.current();
    if (prefs == null || prefs.getHomeGroups().isEmpty()) {
      mRefreshedAdapterOnPrefsChange = true;

      // findAllAsync returns results that load later. The listener fires on the first load and on
      // later changes, and the flag limits the adapter refresh to the first of these.
      mUserPrefResults = DataStore.Companion.getRealm().where(UserPreferences.class).findAllAsync();
      mUserPrefResults.addChangeListener(prefResults -> {
        if (prefResults != null && mRefreshedAdapterOnPrefsChange && mAdapter != null) {
          mRefreshedAdapterOnPrefsChange = false;
          mAdapter.notifyDataSetChanged();
        }
      });
    }

    // With null, a remote vertical keeps its empty list until the fetch from onResume answers,
    // while a local vertical is filled from Realm right away.
    refreshSavedSearches(null);

    return view;
  }

  private void setupViewForHomes(View view) {
    // Homes vertical tab buttons are shown only for the home verticals
    boolean homesTabVisible = getVertical() == Vertical.Homes
        || getVertical() == Vertical.RentalHomes
        || getVertical() == Vertical.Communities;

    view.findViewById(R.id.homes_vertical_tab_buttons_wrapper)
        .setVisibility(homesTabVisible
            ? View.VISIBLE
            : View.GONE);

    // The three radio button fields are only assigned here, so they stay null for any other
    // vertical; updateCheckedVerticalButton touches them only in the homes cases.
    if (homesTabVisible) {
      mBuyNewButton = view.findViewById(R.id.button_buy_new);
      mForSaleButton = view.findViewById(R.id.button_for_sale);
      mForRentButton = view.findViewById(R.id.button_for_rent);

      mBuyNewButton.setOnClickListener(this);
      mForSaleButton.setOnClickListener(this);
      mForRentButton.setOnClickListener(this);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Normal resumes refetch the list; the single resume after the frequency picker is skipped and
    // the flag is reset either way.
    if (!mConsumeResumeRefresh) {
      updateRemoteSavedSearches();
    }
    mConsumeResumeRefresh = false;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The listener is the host's when the host implements VerticalSelectedListener. Both onAttach
    // overloads set it so either callback path covers it.
    if (context instanceof VerticalSelectedListener) {
      mVerticalSelectedListener = (VerticalSelectedListener)context;
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof VerticalSelectedListener) {
      mVerticalSelectedListener = (VerticalSelectedListener)activity;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Stops the async preference results from calling back into an adapter whose view is gone.
    if (mUserPrefResults != null) {
      mUserPrefResults.removeAllChangeListeners();
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.button_create_saved_search:
        Intent createSavedSearchIntent = new Intent(getLifecycleActivity(), CreateSavedSearchActivity.class);
        // The vertical goes as its ordinal, the same form onCreateView reads back.
        createSavedSearchIntent.putExtra("EXTRA_VERTICAL", mVertical.ordinal());
        startActivityForResult(createSavedSearchIntent, ACTIVITY_CODE_EDIT_SAVED_SEARCH);

        Analytics.INSTANCE.triggerGaEvent("saved search|open|nav",
            AnalyticsFormat.getVerticalName(mVertical), AnalyticsFormat.getMemberIdString());

        break;

      // The homes buttons switch among the three home verticals through the host; the list itself
      // is not reloaded here.
      case R.id.button_buy_new:
        mVerticalSelectedListener.onVerticalSelected(Vertical.Communities);
        break;

      case R.id.button_for_sale:
        mVerticalSelectedListener.onVerticalSelected(Vertical.Homes);
        break;

      case R.id.button_for_rent:
        mVerticalSelectedListener.onVerticalSelected(Vertical.RentalHomes);
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled child screen changes nothing; only RESULT_OK results are handled.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case ACTIVITY_CODE_EDIT_SAVED_SEARCH:
          refreshSavedSearches(null);
          break;
        case ACTIVITY_CODE_ALERT_FREQUENCY:
          @SuppressWarnings("unchecked")
          ArrayList<SelectValue> selectedValues = (ArrayList<SelectValue>)data.getSerializableExtra("EXTRA_RESULT");
          if (selectedValues != null && selectedValues.size() > 0) {
            // Only the first selected value is used, and its key becomes the frequency string.
            String frequency = selectedValues.get(0).key;
            if (mEditingSavedSearch != null && mEditingSavedSearch.getRemoteSavedSearch() != null) {
              RemoteSavedSearch remoteSavedSearch = mEditingSavedSearch.getRemoteSavedSearch();
              // Verticals with in-app alerts store the frequency as push, the others as email, the
              // same split used when alerts are toggled.
              if (ListingTypeMeta.isSavedSearchInAppAlertsEnabled(mEditingSavedSearch.getVertical())) {
                remoteSavedSearch.setPushAlertFrequency(frequency);
              }
              else {
                remoteSavedSearch.setEmailAlertFrequency(frequency);
              }
              // The row shows the new frequency at once, before the server update posted next is
              // answered.
              mAdapter.notifyDataSetChanged();
              updateNotificationSettings(remoteSavedSearch);

              triggerSavedSearchEditSaveAnalyticsEvent(mEditingSavedSearch);
            }
          }
          // Cleared even when nothing was picked, so a later result cannot reach a stale row.
          mEditingSavedSearch = null;
          mConsumeResumeRefresh = true;
          break;
      }
    }
  }

  @Override
  protected void onDisplayTutorials() {
    super.onDisplayTutorials();

    // The create tutorial is always offered; the display-on-home one is added only after some row
    // has reported its switch.
    List<Tutorial> tutorials = new ArrayList<>();
    tutorials.add(
        new Tutorial.Builder()
            .id(Tutorial.Id.SAVED_SEARCH_CREATE)
            .position(Tutorial.Position.BOTTOM)
            .anchor(new WeakReference<>(mCreateSavedSearchButton))
            .build());

    if (mTutorialAnchorDisplayOnHome != null) {
      tutorials.add(
          new Tutorial.Builder()
              .id(Tutorial.Id.SAVED_SEARCH_HOME)
              .position(Tutorial.Position.BOTTOM)
              .anchor(mTutorialAnchorDisplayOnHome)
              .build());
    }

    displayTutorials(tutorials);
  }

  @Override
  public void onRefresh() {
    // Pull to refresh runs the same fetch as onResume.
    updateRemoteSavedSearches();
  }

  private void triggerSavedSearchEditSaveAnalyticsEvent(SavedSearch savedSearch) {
    RemoteSavedSearch remoteSavedSearch = savedSearch.getRemoteSavedSearch();
    if (remoteSavedSearch != null) {
      boolean alertsEnabled = remoteSavedSearch.isAlertsEnabled();
      // The push frequency is reported here whichever channel the vertical uses.
      String frequency = remoteSavedSearch.getPushAlertFrequency();

      Analytics.INSTANCE.triggerGaEvent("saved search|edit save",
          AnalyticsFormat.getSavedSearchAction(this.mVertical, remoteSavedSearch.getId(),
              alertsEnabled, frequency, null, true),
          AnalyticsFormat.pipesConcatForFormat(new String[]{
              AnalyticsFormat.getMemberIdString(), remoteSavedSearch.getName().toLowerCase()}));
    }
  }

  /**
   * Only Cars, General and Jobs have a fetch request. For any other vertical the spinner is simply
   * stopped, so a pull to refresh there just ends.
   */
  private void updateRemoteSavedSearches() {
    RequestEvent searchRequest = null;
    if (mVertical == Vertical.Cars) {
      searchRequest = new CarRequestEvents.SavedSearches();
    }
    else if (mVertical == Vertical.General) {
      searchRequest = new GeneralRequestEvents.SavedSearches();
    }
    else if (mVertical == Vertical.Jobs) {
      searchRequest = new JobRequestEvents.SavedSearches();
    }

    if (searchRequest != null) {
      postApiRequest(searchRequest);
      // The spinner stays on until refreshSavedSearches runs from the response handler, which
      // turns it off.
      mSwipeRefresh.setRefreshing(true);
    }
    else {
      mSwipeRefresh.setRefreshing(false);
    }
  }

  /**
   * Always stops the spinner. For a remote vertical a null argument leaves the current rows
   * untouched, as in the first call from onCreateView, and a list replaces them. For a local
   * vertical the argument is ignored and Realm is read.
   */
  private void refreshSavedSearches(List<SavedSearch> remoteResults) {
    mSwipeRefresh.setRefreshing(false);
    if (ListingTypeMeta.isSavedSearchRemote(mVertical)) {
      if (remoteResults != null) {
        mSavedSearches.clear();
        mSavedSearches.addAll(remoteResults);
        mAdapter.notifyDataSetChanged();
      }
    }
    else {
      Realm realm = DataStore.Companion.getRealm();
      // Rows are matched by the stored ordinal of their vertical, so only searches saved under the
      // current vertical are listed.
      RealmResults<SavedSearch> savedSearchResults = realm.where(SavedSearch.class).equalTo("verticalInt", mVertical.ordinal()).findAll();
      mSavedSearches.clear();
      mSavedSearches.addAll(savedSearchResults);
      mAdapter.notifyDataSetChanged();
    }

    // Trigger any tutorial visuals to be displayed
    triggerTutorialsDisplay();
  }

  @Override
  protected String getAnalyticsTemplateName() {
    return "saved searches";
  }

  private void updateCheckedVerticalButton() {
    mVerticalTabs.selectVertical(mVertical);

    // Each homes case checks the radio button for that vertical; other verticals fall through
    // untouched, since their buttons were never assigned.
    switch (mVertical) {
      case Homes:
        mForSaleButton.setChecked(getVertical() == Vertical.Homes);
        break;
      case RentalHomes:
        mForRentButton.setChecked(getVertical() == Vertical.RentalHomes);
        break;
      case Communities:
        mBuyNewButton.setChecked(getVertical() == Vertical.Communities);
        break;
    }
  }

  /**
   * Confirming first updates the home preferences if the search was pinned. For Cars, General and
   * Jobs it posts a delete request, and the row leaves the list only when
   * onDeleteRemoteSavedSearches gets the answer. Any other vertical deletes locally at once.
   */
  private void promptToDeleteSavedSearch(final SavedSearch savedSearch) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getLifecycleActivity());
    alertDialogBuilder
        .setTitle(R.string.delete_saved_search)
        .setMessage(R.string.are_you_sure_delete_saved_search)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            Analytics.INSTANCE.triggerGaEvent("saved search|delete success",
                AnalyticsFormat.getSavedSearchAction(savedSearch),
                AnalyticsFormat.pipesConcatForFormat(new String[]{
                    AnalyticsFormat.getMemberIdString(), savedSearch.getName()}));

            // Remove from user preferences
            if (UserPreferences.Companion.remove(savedSearch)) {
              // The whole current preference set is posted only when the remove call reports a
              // change.
              postApiRequest(new UserPreferencesRequestEvents.UpdatePreferences(UserPreferences.Companion.current()));
            }

            if (mVertical == Vertical.Cars) {
              CarRequestEvents.DeleteSavedSearch deleteRemoteSavedSearch = new CarRequestEvents.DeleteSavedSearch();
              deleteRemoteSavedSearch.id = savedSearch.getId();
              postApiRequest(deleteRemoteSavedSearch);
            }
            else if (mVertical == Vertical.General) {
              GeneralRequestEvents.DeleteSavedSearch deleteRemoteSavedSearch =
                  new GeneralRequestEvents.DeleteSavedSearch(savedSearch.getId());
              postApiRequest(deleteRemoteSavedSearch);
            }
            else if (mVertical == Vertical.Jobs) {
              JobRequestEvents.DeleteSavedSearch deleteRemoteSavedSearch = new JobRequestEvents.DeleteSavedSearch();
              deleteRemoteSavedSearch.id = savedSearch.getId();
              postApiRequest(deleteRemoteSavedSearch);
            }
            else {
              deleteSavedSearch(savedSearch);
            }
          }
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Analytics.INSTANCE.triggerGaEvent("saved search|delete cancel",
                AnalyticsFormat.getSavedSearchAction(savedSearch),
                AnalyticsFormat.pipesConcatForFormat(new String[]{
                    AnalyticsFormat.getMemberIdString(), savedSearch.getName()}));
          }
        });
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  private void deleteSavedSearch(SavedSearch savedSearch) {
    // Removes the row from the adapter's list first, then deletes the Realm copy.
    mSavedSearches.remove(savedSearch);
    mAdapter.notifyDataSetChanged();

    // Remove from realm
    Realm realm = DataStore.Companion.getRealm();
    // A managed object can be deleted directly; an unmanaged one is looked up by id. A null lookup
    // means no local copy, and nothing is written.
    SavedSearch deleteSavedSearch = savedSearch.isManaged()
        ? savedSearch
        : realm.where(SavedSearch.class).equalTo("id", savedSearch.getId()).findFirst();
    if (deleteSavedSearch != null) {
      // Realm deletes must run inside a write transaction.
      realm.beginTransaction();
      deleteSavedSearch.deleteFromRealm();
      realm.commitTransaction();
    }
  }

  private void handleRunSearch(SavedSearch savedSearch) {
    Intent intent = new Intent(getLifecycleActivity(), ResultsActivity.class);
    // The results screen gets the vertical, the sort key and a flag marking that it was opened
    // from a saved search.
    intent.putExtra(EXTRA_VERTICAL, mVertical.ordinal());
    intent.putExtra("EXTRA_SORT_KEY", savedSearch.getSortKey());
    intent.putExtra("EXTRA_PRESENTED_FROM_SAVED_SEARCH", true);

    // Home verticals also pass a search type ordinal: Homes maps to ForSale, RentalHomes to
    // ForRent and Communities to Communities.
    switch (mVertical) {
      case Homes:
        intent.putExtra("EXTRA_SEARCH_TYPE", Constants.HomesSearchType.ForSale.ordinal());
        break;
      case RentalHomes:
        intent.putExtra("EXTRA_SEARCH_TYPE", Constants.HomesSearchType.ForRent.ordinal());
        break;
      case Communities:
        intent.putExtra("EXTRA_SEARCH_TYPE", Constants.HomesSearchType.Communities.ordinal());
        break;
    }

    // Clone refine options
    RefineOptions refineOptions = RefineOptions.deepCopy(savedSearch.getRefineOptions());
    // The refine options travel through AppData, not the intent. The deep copy keeps later edits
    // to those options from reaching the saved search's own object.
    AppData.INSTANCE.setResultRefineOptions(refineOptions);

    startActivity(intent);
  }

  private void updateNotificationSettings(RemoteSavedSearch remoteSavedSearch) {
    KslRequestEvents.UpdateAlertSettings updateRemoteNotifications = null;
    // Only General, Cars and Jobs have an alert settings request; for any other vertical nothing
    // is posted.
    switch (mVertical) {
      case General:
        updateRemoteNotifications = new GeneralRequestEvents.UpdateAlertSettings();
        break;
      case Cars:
        updateRemoteNotifications = new CarRequestEvents.UpdateAlertSettings();
        break;
      case Jobs:
        updateRemoteNotifications = new JobRequestEvents.UpdateAlertSettings();
        break;
    }

    if (updateRemoteNotifications != null) {
      updateRemoteNotifications.savedSearchId = remoteSavedSearch.getId();
      // Each channel's active flag comes from whether its frequency is empty. With push set to
      // "immediately" and email null, pushActive is true and emailActive is false.
      updateRemoteNotifications.emailActive = !TextUtils.isEmpty(remoteSavedSearch.getEmailAlertFrequency());
      updateRemoteNotifications.emailFrequency = remoteSavedSearch.getEmailAlertFrequency();
      updateRemoteNotifications.pushActive = !TextUtils.isEmpty(remoteSavedSearch.getPushAlertFrequency());
      updateRemoteNotifications.pushFrequency = remoteSavedSearch.getPushAlertFrequency();

      postApiRequest(updateRemoteNotifications);
    }
  }

  @Override
  public void onSavedSearchViewInitialized(SwitchMaterial switchDisplayOnHome, SavedSearch savedSearch) {
    // Keeps only the first non-null switch reported, so the tutorial anchor does not move as rows
    // are bound.
    if (mTutorialAnchorDisplayOnHome == null && switchDisplayOnHome != null) {
      mTutorialAnchorDisplayOnHome = new WeakReference<>(switchDisplayOnHome);
    }
  }

  @Override
  public void onSavedSearchDeleteClicked(SavedSearch savedSearch) {
    Analytics.INSTANCE.triggerGaEvent("saved search|delete",
        AnalyticsFormat.getSavedSearchAction(savedSearch),
        AnalyticsFormat.pipesConcatForFormat(new String[]{
            AnalyticsFormat.getMemberIdString(), savedSearch.getName()}));

    promptToDeleteSavedSearch(savedSearch);
  }

  @Override
  public void onSavedSearchEditClicked(SavedSearch savedSearch) {
    Intent intent = new Intent(getLifecycleActivity(), CreateSavedSearchActivity.class);
    intent.putExtra("EXTRA_VERTICAL", mVertical.ordinal());
    intent.putExtra("EXTRA_EDITING_SAVED_SEARCH", true);

    // Remote verticals also pass the id. Every edit hands the object itself to the editor through
    // AppData.
    if (ListingTypeMeta.isSavedSearchRemote(mVertical)) {
      intent.putExtra("EXTRA_REMOTE_SAVED_SEARCH_ID", savedSearch.getId());
    }
    AppData.INSTANCE.setEditingSavedSearch(savedSearch);
    // Uses the edit request code, so a successful save reloads the list in onActivityResult.
    startActivityForResult(intent, ACTIVITY_CODE_EDIT_SAVED_SEARCH);

    Analytics.INSTANCE.triggerGaEvent("saved search|edit",
        AnalyticsFormat.getSavedSearchAction(savedSearch),
        AnalyticsFormat.pipesConcatForFormat(new String[]{
            AnalyticsFormat.getMemberIdString(), savedSearch.getName()}));
  }

  @Override
  public void onSavedSearchRunClicked(SavedSearch savedSearch) {
    Analytics.INSTANCE.triggerGaEvent("saved search|view",
        AnalyticsFormat.getSavedSearchAction(savedSearch),
        AnalyticsFormat.pipesConcatForFormat(new String[]{
            AnalyticsFormat.getMemberIdString(), savedSearch.getName()}));

    handleRunSearch(savedSearch);
  }

  @Override
  public void onSavedSearchAlertsClicked(SavedSearch savedSearch) {
    // Its alert fields are read without a null check, so this path requires a saved search that
    // has a remote part.
    RemoteSavedSearch remoteSavedSearch = savedSearch.getRemoteSavedSearch();
    Intent listingAlertIntent = new Intent(getLifecycleActivity(), AlertListingsActivity.class);
    listingAlertIntent.putExtra(EXTRA_VERTICAL, mVertical.ordinal());
    listingAlertIntent.putExtra("EXTRA_SAVED_SEARCH_ID", savedSearch.getId());
    listingAlertIntent.putExtra("EXTRA_SAVED_SEARCH_NAME", savedSearch.getName());
    listingAlertIntent.putExtra("EXTRA_ALERTS_ENABLED", remoteSavedSearch.isAlertsEnabled());
    listingAlertIntent.putExtra("EXTRA_ALERTS_EMAIL_FREQUENCY", remoteSavedSearch.getEmailAlertFrequency());
    listingAlertIntent.putExtra("EXTRA_ALERTS_PUSH_FREQUENCY", remoteSavedSearch.getPushAlertFrequency());

    startActivity(listingAlertIntent);
  }

  @Override
  public void onSavedSearchDisplayOnHomeChanged(SavedSearch savedSearch, boolean isDisplayed) {
    // The local preferences change first, then the whole current set is posted, whether pinning or
    // unpinning.
    if (isDisplayed) {
      UserPreferences.Companion.add(savedSearch);
    }
    else {
      UserPreferences.Companion.remove(savedSearch);
    }

    postApiRequest(new UserPreferencesRequestEvents.UpdatePreferences(UserPreferences.Companion.current()));
  }

  @Override
  public void onSavedSearchAlertsFrequencyClicked(SavedSearch savedSearch, ExpandOptionButton viewExpand) {
    // Remember which saved search gets the selected frequency
    mEditingSavedSearch = savedSearch;

    // Display alert frequency select page
    Intent alertFreqIntent = new Intent(getLifecycleActivity(), FieldValueSelectActivity.class);
    alertFreqIntent.putExtra(
        "EXTRA_LIST_ITEMS",
        RemoteSavedSearch.getFrequencySelectValues(getLifecycleActivity()));
    // The picker opens with the row's current selection preselected.
    alertFreqIntent.putExtra("EXTRA_INITIAL_VALUES", viewExpand.getSelectedValues());
    alertFreqIntent.putExtra("EXTRA_ACTIVITY_TITLE", getResources().getString(R.string.alert_frequency));
    startActivityForResult(alertFreqIntent, ACTIVITY_CODE_ALERT_FREQUENCY);
  }

  @Override
  public void onSavedSearchAlertsEnabledChanged(SavedSearch savedSearch, boolean enabled) {
    if (savedSearch.getRemoteSavedSearch() != null) {
      // Update enabled state
      RemoteSavedSearch remoteSavedSearch = savedSearch.getRemoteSavedSearch();
      remoteSavedSearch.setAlertsEnabled(enabled);

      // Default to immediately frequency for push/email depending on vertical notification alignment
      if (ListingTypeMeta.isSavedSearchInAppAlertsEnabled(savedSearch.getVertical())) {
        if (enabled) {
          remoteSavedSearch.setPushAlertFrequency("immediately");
        }
        else {
          // Disabling clears the frequency to null, which updateNotificationSettings turns into an
          // inactive channel.
          remoteSavedSearch.setPushAlertFrequency(null);
        }
      }
      else {
        if (enabled) {
          remoteSavedSearch.setEmailAlertFrequency("immediately");
        }
        else {
          remoteSavedSearch.setEmailAlertFrequency(null);
        }
      }

      // The row reflects the change at once, then the server update and analytics event follow.
      mAdapter.notifyDataSetChanged();
      updateNotificationSettings(remoteSavedSearch);

      triggerSavedSearchEditSaveAnalyticsEvent(savedSearch);
    }
  }

  @Subscribe
  public void onRemoteSavedSearches(KslResponseEvents.SavedSearches response) {
    // When the check returns true the handler stops here; otherwise the response rows replace the
    // list.
    if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), response)) {
      return;
    }

    refreshSavedSearches(response.results);
  }

  @Subscribe
  public void onDeleteRemoteSavedSearches(KslResponseEvents.DeleteSavedSearch response) {
    if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), response)) {
      return;
    }

    // Find matching deleted saved search from list
    SavedSearch deleteSavedSearch = null;
    // Finds the first row whose non-null id equals the deleted id. deleteSavedSearch then drops it
    // from the list and removes any Realm copy.
    for (int i = 0; i < mSavedSearches.size(); i++) {
      SavedSearch savedSearch = mSavedSearches.get(i);
      if (savedSearch.getId() != null && savedSearch.getId().equals(response.id)) {
        deleteSavedSearch = savedSearch;
        break;
      }
    }
    if (deleteSavedSearch != null) {
      deleteSavedSearch(deleteSavedSearch);
    }
  }

  @Subscribe
  public void onUpdateUserPreferences(UserPreferencesResponseEvents.UpdatePreferences response) {
    // The result is ignored; this handler only passes the response through the shared error check.
    ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), response);
  }

  @Subscribe
  public void onUpdateAlertSettingsResponse(KslResponseEvents.UpdateAlertSettings response) {
    // When the check returns true, the list is fetched again.
    if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), response)) {
      updateRemoteSavedSearches();
    }
  }
}
