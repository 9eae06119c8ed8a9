/*
 * Hosts the refine form for one vertical. onCreate reads the vertical and sort key from the
 * launching intent or from saved state, picks a refine fragment by vertical ordinal and binds it
 * to the search options held in app data. When the fragment calls refine, applyRefinement puts the
 * current keyword into the options, records them as a recent search, stores them as the refined
 * options in app data and finishes with RESULT_OK and the sort key. Only the vertical and sort key
 * are saved across recreation; the fragment manager restores the fragment itself. A restored
 * instance asks the fragment to refresh on each resume after its first.
 */
package com.dranovan.classifieds.feature.search.refine

import appdata.AppDataImpl
import base.BaseActivity
import com.dranovan.classifieds.model.Category
import recent.RecentSearchRepository
import refine.RefineCarsFragment
import refine.RefineFragment
import refine.RefineGeneralFragment
import refine.RefineJobsFragment
import com.dranovan.classifieds.fragment.RefineHomesFragment
import refine.RefineServicesFragment
import refine.RefineView
import com.dranovan.classifieds.model.FormItemValue
import com.dranovan.classifieds.model.RefineOptions
import search.SearchMode
import state.SearchState
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.dranovan.classifieds.R

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class RefineActivity : BaseActivity(), RefineView {
    // The keyword field's set-up of RefineView, over BaseActivity's plain vertical change.
    override fun initVertical(vertical: Vertical) = super<RefineView>.initVertical(vertical)
    override fun updateVertical(vertical: Vertical) = super<RefineView>.updateVertical(vertical)


    companion object {

        @JvmStatic
        private suspend fun applyRefinement(activity: RefineActivity, refineFragment: RefineFragment?, options: RefineOptions?, searchState: SearchState?, sortKey: String?) {
            if (ListingTypeMeta.isKeywordSearchSupported(activity.vertical) && searchState == null) {
                if (options != null) {
                    options.removeFormItem(ListingTypeMeta.getKeywordSearchKey(activity.vertical))
                }
                // The old keyword entry is removed before the new one is added, and the new
                // entry's selected flag is left false.
                if (options != null) {
                    val formItem = FormItemValue()
                    formItem.name = ListingTypeMeta.getKeywordSearchKey(activity.vertical)
                    formItem.value = activity.selectedCategory.value
                    formItem.selected = false
                    options.addFormItem(formItem)
                }
            }

            if (options != null && searchState == null) {
                // Add the refine search option set to the recent search list too
                val vertical = options.vertical
                withContext(Dispatchers.IO) {
                    activity.recentSearchRepository.save(options, vertical, sortKey)
                }
            }

            if (searchState != null) {
                activity.vertical = searchState.vertical
            }

            // Ordinals above 8 throw NoWhenBranchMatchedException; the other branches only read
            // app data.
            when (activity.vertical.ordinal) {
                0, 8 -> {
                }
                1, 2, 4, 5 -> {
                    activity.getAppData()
                }
                3, 6, 7 -> {
                    val homesFragment = refineFragment as RefineHomesFragment?
                    if (homesFragment?.searchType?.ordinal == 0) {
                        activity.getAppData()
                    } else {
                        activity.getAppData()
                    }
                }
                else -> throw NoWhenBranchMatchedException()
            }

            (activity.getAppData() as AppDataImpl).refinedOptions = options

            // The sort key goes back to the caller under the same extra name it arrived with in
            // onCreate.
            val intent = Intent()
            intent.putExtra("EXTRA_SORT_KEY", sortKey)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }

    /**
     * Holds the search options read from app data on a fresh start, and stays null on a restored
     * instance.
     */
    private var locationListener: RefineOptions? = null
    /**
     * mIsRestored and mHasResumed together let onResume refresh the fragment only on a restored
     * instance, and never on that instance's first resume.
     */
    private var mIsRestored = false
    private var mHasResumed = false

    /**
     * Comes from the intent or saved state, is handed to the fragment, and is written back in
     * onSaveInstanceState.
     */
    private var sortKey: String? = null

    @Inject protected lateinit var stateHolder: Category
    @Inject protected lateinit var recentSearchRepository: RecentSearchRepository

    override suspend fun getScreenName(): String {
        return "refine"
    }

    override val layoutResId: Int
        get() = R.layout.activity_refine

    override fun onVerticalSelected(vertical: Vertical?) {}

    override fun onResetRequested() {}

    /**
     * Looks the fragment up by the tag it was added with in onCreate, and does nothing if no
     * fragment is hosted.
     */
    override fun onRefreshRequested() {
        val refineFragment = supportFragmentManager.findFragmentByTag("refineFragment") as? RefineFragment
        refineFragment?.refresh()
    }

    /**
     * After the base class handles the new key, the fragment is given the current category value.
     */
    override fun onSortKeyChanged(sortKey: String?) {
        super.onSortKeyChanged(sortKey)
        val refineFragment = supportFragmentManager.findFragmentByTag("refineFragment") as? RefineFragment
        refineFragment?.updateCategory(selectedCategory.value)
    }

    /**
     * General gives "Search - Classifieds", Communities and RentalHomes give "Search - Homes", and
     * every other vertical uses its own string.
     */
    override suspend fun buildTitle(): String {
        var verticalName = vertical.toString()
        when (vertical) {
            Vertical.General -> verticalName = "Classifieds"
            Vertical.Communities,
            Vertical.RentalHomes -> verticalName = "Homes"
            else -> {}
        }
        return String.format("Search - %s", verticalName)
    }

    override suspend fun refine(refineFragment: RefineFragment?, options: RefineOptions?, searchState: SearchState?, sortKey: String?) {
        applyRefinement(this, refineFragment, options, searchState, sortKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isTopLevelScreen = false

        var fragment: RefineFragment? = null
        val title = resources.getString(R.string.refine_search_title)

        setScreenTitle(title)

        if (savedInstanceState != null) {
            // These keys match onSaveInstanceState; a missing value falls back to ordinal 1, as
            // does a missing intent extra below.
            val verticalOrdinal = savedInstanceState.getInt("mVertical", 1)
            updateVertical(Vertical.values()[verticalOrdinal])
            sortKey = savedInstanceState.getString("mSortKey")
        } else {
            val verticalOrdinal = intent.getIntExtra("EXTRA_VERTICAL", 1)
            updateVertical(Vertical.values()[verticalOrdinal])
            sortKey = intent.getStringExtra("EXTRA_SORT_KEY")

            // Options are read and a fragment is built only on a fresh start; a restored instance
            // reuses the fragment the fragment manager brings back.
            locationListener = (getAppData() as AppDataImpl).searchOptions
            // the keyword field shows the keyword in force, which the refined options are given back
            onKeywordUpdated(locationListener?.getValueWithKey(ListingTypeMeta.getKeywordSearchKey(vertical))?.singleValue)

            // Ordinals 0 and 8 host no fragment; 6 and 7 share RefineHomesFragment and differ
            // only in ARG_SEARCH_TYPE.
            when (vertical.ordinal) {
                0, 8 -> {}
                1 -> fragment = RefineGeneralFragment()
                2 -> fragment = RefineCarsFragment()
                3 -> fragment = RefineHomesFragment()
                4 -> fragment = RefineJobsFragment()
                5 -> fragment = RefineServicesFragment()
                6 -> {
                    fragment = RefineHomesFragment()
                    val bundle = Bundle()
                    bundle.putInt("ARG_SEARCH_TYPE", 0)
                    fragment.arguments = bundle
                }
                7 -> {
                    fragment = RefineHomesFragment()
                    val bundle = Bundle()
                    bundle.putInt("ARG_SEARCH_TYPE", 2)
                    fragment.arguments = bundle
                }
                else -> throw NoWhenBranchMatchedException()
            }

            // Existing arguments, such as the ARG_SEARCH_TYPE set for ordinals 6 and 7, are kept
            // and the refine mode is added beside them. For ordinals 0 and 8 the fragment is null,
            // so every step here is skipped.
            var args = fragment?.arguments
            if (args == null) {
                args = Bundle()
            }
            args.putSerializable("searchType", SearchMode.REFINE)
            fragment?.arguments = args
            fragment?.isNewSearch = false
            fragment?.bindOptions(locationListener)
            fragment?.sortKey = sortKey

            if (fragment != null) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(R.id.activity_refine_layout_container, fragment, "refineFragment")
                transaction.commit()
            }
        }

        // The keyword field shows only for verticals that support keyword search, on both fresh
        // and restored starts.
        categoryView?.visibility = if (ListingTypeMeta.isKeywordSearchSupported(vertical)) View.VISIBLE else View.GONE

        lifecycleScope.launch {
            mIsRestored = savedInstanceState != null
        }
    }

    override fun onResume() {
        super.onResume()

        // The first resume only sets mHasResumed; later resumes of a restored instance refresh the
        // fragment.
        if (mIsRestored && mHasResumed) {
            lifecycleScope.launch {
                onRefreshRequested()
            }
        }
        mHasResumed = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("mVertical", vertical.ordinal)
        outState.putString("mSortKey", sortKey)
    }
}
