/*
 * Creates or edits a saved search through a refine form fragment chosen by vertical. onCreate
 * takes the vertical from an ordinal extra, loads the search being edited from AppData or starts a
 * new one, and initVertical swaps in the matching form; picking another vertical tab rebuilds it.
 * On submit, verticals that ListingTypeMeta marks remote go to the API as a create or an update,
 * and the matching response handler stores the result in Realm and finishes. Other verticals are
 * written straight to Realm in one transaction after a name-uniqueness check. On errors the form's
 * save button is re-enabled.
 */
package com.dranovan.classifieds.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.api.event.UserPreferencesRequestEvents;
import com.dranovan.classifieds.app.Constants;
import com.dranovan.classifieds.fragment.RefineCarsFragment;
import com.dranovan.classifieds.fragment.RefineFragment;
import com.dranovan.classifieds.fragment.RefineGeneralFragment;
import com.dranovan.classifieds.fragment.RefineHomesFragment;
import com.dranovan.classifieds.fragment.RefineJobsFragment;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.DialogHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.RemoteSavedSearch;
import com.dranovan.classifieds.model.SavedSearch;
import com.dranovan.classifieds.model.UserPreferences;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.ListingTypeMeta;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

public class CreateSavedSearchActivity extends BaseActivity implements RefineFragment.RefineFragmentListener {

    /**
     * Tag the form is added under, so enableFragmentSaveButton can find it later.
     */
    private static final String FRAGMENT_TAG = "fragment_tag";
    public static final String EXTRA_VERTICAL = "EXTRA_VERTICAL";
    public static final String EXTRA_EDITING_SAVED_SEARCH = "EXTRA_EDITING_SAVED_SEARCH";
    /**
     * A non-empty id here makes a remote submit send an update for that id instead of a create.
     */
    public static final String EXTRA_REMOTE_SAVED_SEARCH_ID = "EXTRA_REMOTE_SAVED_SEARCH_ID";

    private Vertical mInitialVertical;
    private String mSavedSearchName;
    /**
     * The search being edited or built; it is replaced by a new instance on every submit.
     */
    private SavedSearch mSavedSearch;
    /**
     * Remote object of the search from before a remote submit rebuilt mSavedSearch, kept for
     * onUpdateSavedSearch to copy back.
     */
    private RemoteSavedSearch mSavingRemoteSavedSearch;
    private boolean mEditingSavedSearch;
    private String mRemoteSavedSearchId;

    private View mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBarClose();

        // The extra holds a Vertical ordinal and defaults to General.
        setVertical(Vertical.values()[getIntent().getIntExtra(EXTRA_VERTICAL, Vertical.General.ordinal())]);

        mInitialVertical = getVertical();

        mEditingSavedSearch = getIntent().getBooleanExtra(EXTRA_EDITING_SAVED_SEARCH, false);
        setActionBarTitle(mEditingSavedSearch ? R.string.edit_saved_search : R.string.create_saved_search);

        mRemoteSavedSearchId = getIntent().getStringExtra(EXTRA_REMOTE_SAVED_SEARCH_ID);

        if (mEditingSavedSearch) {
            // When editing, the search comes from AppData and must be set there before this
            // activity starts.
            mSavedSearch = AppData.INSTANCE.getEditingSavedSearch();
        } else {
            mSavedSearch = new SavedSearch();
        }

        mProgressBar = findViewById(com.dranovan.android.classifieds.R.id.progress_bar);

        initVertical(false);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    private void initVertical(boolean animate) {

        RefineFragment f;

        switch (getVertical()) {
            case Cars:
                f = new RefineCarsFragment();
                break;
            case Homes:
                f = new RefineHomesFragment();
                break;
            // Communities and RentalHomes reuse the homes form, which learns the search type from
            // an ARG_SEARCH_TYPE argument holding a HomesSearchType ordinal.
            case Communities: {
                f = new RefineHomesFragment();
                Bundle b = new Bundle();
                b.putInt("ARG_SEARCH_TYPE", Constants.HomesSearchType.Communities.ordinal());
                f.setArguments(b);
                break;
            }
            case RentalHomes: {
                f = new RefineHomesFragment();
                Bundle b = new Bundle();
                b.putInt("ARG_SEARCH_TYPE", Constants.HomesSearchType.ForRent.ordinal());
                f.setArguments(b);
                break;
            }
            case Jobs:
                f = new RefineJobsFragment();
                break;
            case General:
                f = new RefineGeneralFragment();
                break;
            default:
                f = null;
                break;
        }

        f.setShowVerticalTabButtons(true);
        f.setSetupFormForSavedSearch(true);
        f.setSavedSearch(mSavedSearch);

        // Options are prefilled only for the search's own vertical, so switching to another tab
        // shows that form empty rather than filled with options from another vertical.
        if (mSavedSearch.getVertical() == getVertical()) {
            f.setRefineOptions(mSavedSearch.getRefineOptions());
        }

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // Uses replace, so only one form is in content_frame after each tab switch.
        fm.replace(R.id.content_frame, f, FRAGMENT_TAG);
        fm.commit();

    }

    @Override
    public void onVerticalSelected(Vertical vertical) {
        onVerticalSelected(vertical, true);
    }

    public void onVerticalSelected(Vertical vertical, boolean animate) {
        // Selecting the current vertical is a no-op, so re-tapping its tab does not reset the
        // form.
        if (getVertical() != vertical) {
            setVertical(vertical);
            initVertical(animate);
        }
    }

    @Override
    public void onKeywordUpdated(String keyword) {

    }

    @Override
    public void onRefineOptionsSubmitted(RefineFragment fragment, RefineOptions refineOptions) {

        // Remote verticals are saved by the server; the Realm path below handles all the others.
        if (ListingTypeMeta.isSavedSearchRemote(getVertical())) {

            mSavedSearchName = fragment.getSavedSearchName();
            String sortKey = fragment.getSortKey();

            // Captured before mSavedSearch is replaced on the next line, because the rebuilt
            // search does not carry the old remote object.
            if (mSavedSearch != null) {
                mSavingRemoteSavedSearch = mSavedSearch.getRemoteSavedSearch();
            }

            mSavedSearch = SavedSearch.build(mSavedSearchName, refineOptions, getVertical(), sortKey);
            mSavedSearch.setSynced(true);

            // No remote id means the search was never on the server, so it is created; otherwise
            // that id is updated.
            if (TextUtils.isEmpty(mRemoteSavedSearchId)) {

                // Hidden again by onCreateSavedSearch or onUpdateSavedSearch.
                showProgressBar(true);

                if (getVertical() == Vertical.Cars) {
                    CarRequestEvents.CreateSavedSearch request = new CarRequestEvents.CreateSavedSearch();
                    request.savedSearch = RemoteSavedSearch.fromCarSavedSearch(mSavedSearch);
                    postApiRequest(request);
                } else if (getVertical() == Vertical.General) {
                    GeneralRequestEvents.CreateSavedSearch request = new GeneralRequestEvents.CreateSavedSearch();
                    request.savedSearch = RemoteSavedSearch.fromGeneralSavedSearch(mSavedSearch);
                    postApiRequest(request);
                } else if (getVertical() == Vertical.Jobs) {
                    JobRequestEvents.CreateSavedSearch request = new JobRequestEvents.CreateSavedSearch();
                    request.savedSearch = RemoteSavedSearch.fromJobsSavedSearch(mSavedSearch);
                    postApiRequest(request);
                }

            } else { // Updating a Saved Search for remote vertical

                showProgressBar(true);

                if (getVertical() == Vertical.Cars) {
                    CarRequestEvents.UpdateSavedSearch request = new CarRequestEvents.UpdateSavedSearch();
                    request.savedSearch = RemoteSavedSearch.fromCarSavedSearch(mSavedSearch);
                    request.savedSearch.setId(mRemoteSavedSearchId);
                    postApiRequest(request);
                } else if (getVertical() == Vertical.General) {
                    RemoteSavedSearch remoteSavedSearch = RemoteSavedSearch.fromGeneralSavedSearch(mSavedSearch);
                    remoteSavedSearch.setId(mRemoteSavedSearchId);
                    GeneralRequestEvents.UpdateSavedSearch request = new GeneralRequestEvents.UpdateSavedSearch(remoteSavedSearch);
                    postApiRequest(request);
                } else if (getVertical() == Vertical.Jobs) {
                    JobRequestEvents.UpdateSavedSearch request = new JobRequestEvents.UpdateSavedSearch();
                    request.savedSearch = RemoteSavedSearch.fromJobsSavedSearch(mSavedSearch);
                    request.savedSearch.setId(mRemoteSavedSearchId);
                    postApiRequest(request);
                }

            }

        } else {

            Realm realm = DataStore.Companion.getRealm();
            // Every change below, including deleting the old search, sits in one transaction so
            // that a rejected name rolls it all back.
            realm.beginTransaction();

            String name = fragment.getSavedSearchName();
            String sortKey = fragment.getSortKey();

            SavedSearch original = null;
            if (mEditingSavedSearch) {
                // An unmanaged search is first written into Realm so it can be copied out and
                // deleted.
                if (!mSavedSearch.isManaged()) {
                    mSavedSearch = realm.copyToRealmOrUpdate(mSavedSearch);
                }
                // Detached copy of the old search, put back into mSavedSearch if the new name is
                // rejected.
                original = realm.copyFromRealm(mSavedSearch);
                // The old entry is removed before the name check, so an edited search that keeps
                // its own name does not count as a duplicate.
                mSavedSearch.deleteFromRealm();
            }

            // The local path uses the form's vertical rather than the activity's.
            mSavedSearch = SavedSearch.build(name, refineOptions, fragment.getVerticalForForm(), sortKey);

            // On a name clash the transaction is cancelled, which also undoes the deletion above,
            // so the stored search stays as it was.
            if (SavedSearch.isAllowableSearchName(realm, mSavedSearch)) {

                realm.copyToRealmOrUpdate(mSavedSearch);
                realm.commitTransaction();

                // RESULT_OK tells the caller a search was saved; the rejected path sets no result.
                setResult(RESULT_OK);
                addSavedSearchToCustomizedHome();

                // The action label tells edits from creations; the value joins the member id and
                // the lowercased name with pipes.
                Analytics.INSTANCE.triggerGaEvent(
                        mEditingSavedSearch ? "saved search|edit save" : "saved search|create|nav",
                        AnalyticsFormat.getSavedSearchAction(mSavedSearch),
                        AnalyticsFormat.pipesConcatForFormat(new String[] {
                                AnalyticsFormat.getMemberIdString(),
                                name.toLowerCase()
                        })
                );

                finish();

            } else {
                realm.cancelTransaction();
                if (original != null) {
                    mSavedSearch = original;
                }

                DialogHelper.showAlert(this, getResources().getString(R.string.you_already_have_a_search));

                // Lets the user change the name and submit again.
                fragment.enableSearchButton();
            }
        }

    }

    @Override
    public void onCancelled() {
        // A cancel is logged only for edits, and only when the search has a name to report.
        if (mEditingSavedSearch) {
            String name = mSavedSearch != null ? mSavedSearch.getName() : null;
            if (name != null) {
                Analytics.INSTANCE.triggerGaEvent(
                        "saved search|edit cancel",
                        AnalyticsFormat.getSavedSearchAction(mSavedSearch),
                        AnalyticsFormat.pipesConcatForFormat(new String[] {
                                AnalyticsFormat.getMemberIdString(),
                                name.toLowerCase()
                        })
                );
            }
        }
    }

    private void showProgressBar(boolean show) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void addSavedSearchToCustomizedHome() {

        // The search is added to local preferences first, then the whole current preference set is
        // sent to the API.
        UserPreferences.Companion.add(mSavedSearch);

        // Update on KSL API

        UserPreferencesRequestEvents.UpdatePreferences request = new UserPreferencesRequestEvents.UpdatePreferences(
                UserPreferences.Companion.current());

        postApiRequest(request);

    }

    private void enableFragmentSaveButton() {
        // Null when no form is attached under the tag, in which case nothing happens.
        RefineFragment f = (RefineFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (f != null) {
            f.enableSearchButton();
        }
    }

    @Subscribe
    public void onCreateSavedSearch(KslResponseEvents.CreateSavedSearch response) {

        showProgressBar(false);

        // On failure, ApiError handles the response and the form's button is re-enabled for
        // another try; the activity stays open.
        if (ApiError.invalidResponseAndHandle(this, this, response)) {
            enableFragmentSaveButton();
            return;
        }

        // The server's id is kept and the search persisted only when the response carries one;
        // without an id the activity still logs and finishes.
        if (!TextUtils.isEmpty(response.id)) {
            mSavedSearch.setId(response.id);
            mSavedSearch.setSynced(true);
            Realm realm = DataStore.Companion.getRealm();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(mSavedSearch);
            realm.commitTransaction();

            addSavedSearchToCustomizedHome();

        }

        // mSavedSearchName is set during a remote submit, so this handler relies on that submit
        // having run first.
        Analytics.INSTANCE.triggerGaEvent(
                "saved search|create|nav",
                AnalyticsFormat.getSavedSearchAction(mSavedSearch),
                AnalyticsFormat.pipesConcatForFormat(new String[] {
                        AnalyticsFormat.getMemberIdString(),
                        mSavedSearchName.toLowerCase()
                })
        );

        finish();

    }

    @Subscribe
    public void onUpdateSavedSearch(KslResponseEvents.UpdateSavedSearch response) {

        showProgressBar(false);

        if (ApiError.invalidResponseAndHandle(this, this, response)) {
            enableFragmentSaveButton();
            return;
        }

        // Restores the remote object and id captured before the rebuild, so the updated local copy
        // keeps pointing at the same server search; if none was captured, nothing is written to
        // Realm.
        if (mSavingRemoteSavedSearch != null) {
            mSavedSearch.setRemoteSavedSearch(mSavingRemoteSavedSearch);
            mSavedSearch.setId(mSavingRemoteSavedSearch.getId());
            mSavedSearch.setSynced(true);
            Realm realm = DataStore.Companion.getRealm();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(mSavedSearch);
            realm.commitTransaction();
        }

        Analytics.INSTANCE.triggerGaEvent(
                "saved search|edit save",
                AnalyticsFormat.getSavedSearchAction(mSavedSearch),
                AnalyticsFormat.pipesConcatForFormat(new String[] {
                        AnalyticsFormat.getMemberIdString(),
                        mSavedSearchName.toLowerCase()
                })
        );

        finish();

    }

}
