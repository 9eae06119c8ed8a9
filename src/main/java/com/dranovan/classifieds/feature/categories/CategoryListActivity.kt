/*
 * Shows a refreshable, searchable list of categories or of one parent's subcategories, read from
 * intent extras, and turns a tap into a search, a deeper category level or a returned result.
 * onCreate reads the extras, wires the list and search box, and starts the view model's category
 * and region loads. Category rows are built from the held categories by reloadCategories, which
 * filters by level and passes them through showCategories into populateAdapter. onItemClick uses
 * the row type, onlyValueSelection, vertical and parentCategoryId to pick among results screens,
 * another CategoryListActivity or setResult. Before a results screen starts, addSearchExtras saves
 * the chosen category, subcategory or keyword as the vertical's saved search.
 */
package com.dranovan.classifieds.feature.categories

import com.dranovan.classifieds.analytics.Analytics
import analytics.AnalyticsLabels

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import base.BaseActivity

import categorylist.CategoryAdapter

import categoryui.CategoryPresenter
import categoryui.CategoryViewModel

import com.dranovan.android.classifieds.R
import com.squareup.otto.Subscribe
import com.dranovan.classifieds.feature.newSearch.srp.ResultsActivityCompose
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.feature.search.srp.ServiceResultsActivity
import com.dranovan.classifieds.ui.views.TextInputView

import geocoding.ZipCityStateResult

import java.util.ArrayList

import kotlinx.coroutines.launch

import listeners.SearchTextListener

import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.CategoryListItem

import navigation.Launcher

import searchconfig.SearchConfig

import searchparams.SearchParams

import searchstate.SearchHashes

import com.dranovan.classifieds.model.Vertical

open class CategoryListActivity :
    BaseActivity(4), AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private var listView: ListView? = null
    private var adapter: CategoryAdapter? = null
    var searchInput: TextInputView? = null
    /**
     * When true, a pick is handed back to the caller with setResult instead of opening a results
     * screen, and nested levels are chained through request code 1.
     */
    var onlyValueSelection = false
    var category: Category? = null
    var launcher: Launcher? = null

    var presenter: CategoryPresenter? = null

    /**
     * Built at field initialisation with this activity, before onCreate runs; the loads on it
     * start only at the end of onCreate.
     */
    @JvmField var viewModel: CategoryViewModel? = CategoryViewModel(this)

    var parentCategoryId: String? = null
    /**
     * These two ids come from the launching intent and only mark which row populateAdapter scrolls
     * to and checks.
     */
    private var selectedParentCategoryId: String? = null
    private var selectedCategoryId: String? = null
    private var hideDeprecated = false

    /**
     * Source list for reloadCategories, which filters it by level; onRefresh empties it before
     * reloading.
     */
    var categories: List<Category> = emptyList()
    private var shouldDisplayViewAll = true
    final override val selectedCategoryName: String?
        get() = category?.name
    final override val searchScope: String
        get() = if (parentCategoryId == null) "category" else "subcategory"

    final override val layoutId: Int = R.layout.activity_category_list

    /**
     * Only Jobs and General get a screen name; General also tells the top level apart from a
     * subcategory level, and every other vertical gets null.
     */
    final override suspend fun screenName(): String? =
        when (vertical) {
            Vertical.Jobs -> "Jobs Home Screen"
            Vertical.General ->
                if (parentCategoryId == null) "Category Selection" else "SubCategory Selection"
            else -> null
        }

    var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Starts true so the first loadCategories call goes through; that call sets it to false, and
     * only onRefresh sets it back.
     */
    var isLoading = true

    final override fun updateLabel(label: String?) {
        this.label = label
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        displayHomeAsUp = true
        setToolbarTitle(intent.getStringExtra("EXTRA_ACTIVITY_TITLE"))
        parentCategoryId = intent.getStringExtra("EXTRA_PARENT_CAT_ID")
        selectedParentCategoryId = intent.getStringExtra("EXTRA_SELECTED_PARENT_CAT_ID")
        selectedCategoryId = intent.getStringExtra("EXTRA_SELECTED_CAT_ID")
        onlyValueSelection = intent.getBooleanExtra("EXTRA_ONLY_VALUE_SELECTION", false)
        shouldDisplayViewAll = intent.getBooleanExtra("EXTRA_SHOULD_DISPLAY_VIEW_ALL", true)
        hideDeprecated = intent.getBooleanExtra("EXTRA_HIDE_DEPRECATED", false)
        // The vertical travels as an enum ordinal, so a missing extra selects the first Vertical
        // constant.
        updateVertical(Vertical.values()[intent.getIntExtra("EXTRA_VERTICAL", 0)])
        listView = findViewById<View>(R.id.list) as ListView
        swipeRefreshLayout = findViewById<View>(R.id.swipe_refresh) as SwipeRefreshLayout
        swipeRefreshLayout?.setOnRefreshListener(this)
        val categoryAdapter = CategoryAdapter(this)
        adapter = categoryAdapter
        // A runtime type check, so the flag is true for ServiceCategoryListActivity and any class
        // derived from it.
        categoryAdapter.isServiceList = this is ServiceCategoryListActivity
        categoryAdapter.selectedCategory = category
        categoryAdapter.fallbackToKeyword = intent.getBooleanExtra("EXTRA_FALLBACK_TO_KEYWORD", false)
        listView?.adapter = adapter
        listView?.onItemClickListener = this

        searchInput = findViewById(R.id.search)
        // Subcategory levels get their own hint; the top level keeps the layout's hint.
        searchInput?.let {
            it.addSearchListener(createSearchListener())
            if (parentCategoryId != null) {
                it.setHint(getString(R.string.search_subcategory_keyword))
            }
        }
        // The two loads run in separate coroutines on the activity's lifecycle scope, so neither
        // waits for the other and both stop when the activity is destroyed.
        lifecycleScope.launch {
            viewModel?.loadCategories(vertical)
        }
        lifecycleScope.launch {
            viewModel?.loadLocalizedRegions()
        }
    }

    open fun showCategories(categories: ArrayList<Category>) {
        populateAdapter(categories, adapter)
    }

    @Subscribe
    open fun onLatLngToZipCityStateResponse(result: ZipCityStateResult) {
    }

    /**
     * Row positions in the adapter are counted so the selected category can be highlighted.
     * Example: with "View All" shown it sits at 0; if A is deprecated and hidden and B matches
     * selectedCategoryId, B is added at position 1 and that row is checked.
     */
    fun populateAdapter(categories: ArrayList<Category>, adapter: ArrayAdapter<CategoryListItem>?) {
        var selected = -1
        // Begins at -1 and goes up only when a row is actually added, so it always equals the
        // index of the last row added.
        var position = -1

        // Add a "View All" entry for general subcategories
        if (parentCategoryId != null && vertical == Vertical.General && shouldDisplayViewAll) {
            val item = CategoryListItem()
            // Type 1 marks the "View All" row, which carries no category; onItemClick relies on
            // this.
            item.type = 1
            item.category = null
            adapter?.add(item)
            position++
        }

        for (category in categories) {
            val item = CategoryListItem()
            item.type = 2
            item.category = category

            // Skip deprecated categories when they should be hidden
            if (hideDeprecated && category.isDeprecated) {
                // Skipped rows do not advance position, so hidden categories leave no gaps in the
                // indexes.
                continue
            }
            adapter?.add(item)
            position++
            if (category.id == selectedCategoryId || category.id == selectedParentCategoryId) {
                selected = position
            }
        }

        // Nothing is scrolled or checked if no category matched.
        if (selected != -1) {
            listView?.setSelection(selected)
            listView?.setItemChecked(selected, true)
        }
    }

    open fun createSearchListener(): SearchTextListener {
        return SearchTextListener(3, this)
    }

    /**
     * Records the keyword in analytics, then either opens a results screen for it right away, when
     * EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH is set, or returns it to the caller under EXTRA_KEYWORD
     * and finishes. A null item does nothing.
     */
    fun openKeywordResults(item: CategoryListItem?) {
        if (item != null) {
            Analytics.trackEvent(
                "find category|keyword search",
                AnalyticsLabels.verticalLabel(vertical),
                item.keyword,
                null,
            )
            val onlyShouldPerformSearch = intent.getBooleanExtra("EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH", false)

            if (onlyShouldPerformSearch) {
                val intentToPerformSearch =
                    Intent(
                        this,
                        if (SearchConfig.useComposeResults(vertical)) {
                            ResultsActivityCompose::class.java
                        } else {
                            ResultsActivity::class.java
                        }
                    )

                intentToPerformSearch.putExtra("EXTRA_VERTICAL", vertical.ordinal)
                intentToPerformSearch.putExtra("EXTRA_KEYWORD", item.keyword)
                // Must run after EXTRA_KEYWORD is put, because addSearchExtras reads the keyword
                // back from this intent.
                addSearchExtras(intentToPerformSearch)
                startActivity(intentToPerformSearch)
            } else {
                val intent =
                    Intent().apply {
                        putExtra("EXTRA_KEYWORD", item.keyword)
                    }

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Request code 1 is the nested level started in value-selection mode by onItemClick; its
        // result is passed on unchanged, so each level of the chain finishes and the pick reaches
        // the first caller.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && onlyValueSelection) {
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Clicks before the adapter exists are ignored.
        val categoryAdapter = adapter ?: return
        val item = categoryAdapter.items[position] as CategoryListItem?

        if (item != null) {
            // "View All" searches the whole parent category, but only outside value-selection
            // mode; in that mode it falls through and yields a null category id.
            if (item.type == 1 && !onlyValueSelection) {
                val intent =
                    Intent(
                        this,
                        if (SearchConfig.useComposeResults(vertical)) {
                            ResultsActivityCompose::class.java
                        } else {
                            ResultsActivity::class.java
                        }
                    )
                intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
                intent.putExtra("EXTRA_CATEGORY", parentCategoryId)
                addSearchExtras(intent)
                startActivity(intent)
                return
            }

            if (item.isKeyword) {
                openKeywordResults(item)
                return
            }

            // Only when the box holds text and keyword fallback is on is the tap logged as a
            // category pick from a search.
            if (searchInput != null && !searchInput!!.isEmpty() && shouldFallbackToKeyword()) {
                val param1 = item.category!!.name
                val param2 = null
                Analytics.trackEvent(
                    "find category|category search",
                    AnalyticsLabels.verticalLabel(vertical),
                    AnalyticsLabels.joinLabels(arrayOf(param1, param2)),
                    null,
                )
            }

            // Item types: 1 is the "View All" entry, 2 is a category
            var categoryId: String? = null
            // Types 0 and 1 give no category id, so choosing them reports only the parent id.
            when (item.type) {
                0 -> categoryId = null
                1 -> categoryId = null
                2 -> categoryId = item.category!!.id
            }
            if (onlyValueSelection) {
                // We can either return the top level category or the subcategory
                if (parentCategoryId != null) {
                    // subcategory clicked
                    val intent =
                        Intent().apply {
                            putExtra("EXTRA_PARENT_CAT_ID", parentCategoryId)
                            putExtra("EXTRA_CAT_ID", categoryId)
                        }

                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    // top-level category clicked
                    val intent = Intent(this, CategoryListActivity::class.java)
                    intent.putExtra("EXTRA_PARENT_CAT_ID", categoryId)
                    intent.putExtra("EXTRA_SELECTED_CAT_ID", selectedCategoryId)
                    intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
                    intent.putExtra(
                        "EXTRA_ACTIVITY_TITLE",
                        resources.getString(R.string.subcategory)
                    )
                    intent.putExtra("EXTRA_ONLY_VALUE_SELECTION", onlyValueSelection)
                    intent.putExtra("EXTRA_HIDE_DEPRECATED", hideDeprecated)
                    intent.putExtra("EXTRA_FALLBACK_TO_KEYWORD", shouldFallbackToKeyword())
                    intent.putExtra(
                        "EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH",
                        getIntent().getBooleanExtra("EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH", false)
                    )
                    intent.putExtra("EXTRA_SHOULD_DISPLAY_VIEW_ALL", shouldDisplayViewAll)
                    startActivityForResult(intent, 1)
                }
            } else {
                // Jobs categories and any subcategory level go straight to results rather than to
                // another level.
                if (vertical == Vertical.Jobs || parentCategoryId != null) {
                    val intent =
                        Intent(
                            this,
                            if (SearchConfig.useComposeResults(vertical)) {
                                ResultsActivityCompose::class.java
                            } else {
                                ResultsActivity::class.java
                            }
                        )

                    intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)

                    if (vertical == Vertical.Jobs) {
                        intent.putExtra("EXTRA_CATEGORY", categoryId)
                    } else { // pass the parent category along with the selected subcategory
                        intent.putExtra("EXTRA_CATEGORY", parentCategoryId)
                        intent.putExtra("EXTRA_SUBCATEGORY", categoryId)
                    }

                    addSearchExtras(intent)
                    startActivity(intent)
                } else if (vertical == Vertical.Services) {
                    val intent =
                        Intent(
                            this,
                            if (SearchConfig.useComposeResults(vertical)) {
                                ResultsActivityCompose::class.java
                            } else {
                                ServiceResultsActivity::class.java
                            }
                        )

                    intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
                    intent.putExtra("EXTRA_CATEGORY", categoryId)
                    addSearchExtras(intent)
                    startActivity(intent)
                } else {
                    // Other top-level taps open one more level. Only General passes the tapped
                    // category as the parent; other verticals pass a fixed value, and "View All"
                    // is not offered again.
                    val intent = Intent(this, CategoryListActivity::class.java)

                    if (vertical == Vertical.General) {
                        intent.putExtra("EXTRA_PARENT_CAT_ID", categoryId)
                    } else {
                        intent.putExtra("EXTRA_PARENT_CAT_ID", "")
                    }
                    intent.putExtra("EXTRA_SELECTED_CAT_ID", selectedCategoryId)
                    intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
                    intent.putExtra("EXTRA_HIDE_DEPRECATED", hideDeprecated)
                    intent.putExtra("EXTRA_FALLBACK_TO_KEYWORD", shouldFallbackToKeyword())
                    intent.putExtra(
                        "EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH",
                        getIntent().getBooleanExtra("EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH", false)
                    )
                    intent.putExtra(
                        "EXTRA_ACTIVITY_TITLE",
                        resources.getString(R.string.subcategory)
                    )
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Rebuilds the rows from categories: with no parent id only categories that are not children
     * are kept, otherwise only those whose parentId equals parentCategoryId. The filtered list
     * goes through showCategories, which subclasses can override.
     */
    open fun reloadCategories() {
        adapter?.clear()
        adapter?.isServiceList = this is ServiceCategoryListActivity
        adapter?.selectedCategory = category
        if (parentCategoryId == null) {
            val cats = ArrayList<Category>()
            for (category in categories) {
                if (!category.isChild) {
                    cats.add(category)
                }
            }
            showCategories(cats)
        } else {
            val subCat = ArrayList<Category>()
            for (category in categories) {
                if (category.parentId == parentCategoryId) {
                    subCat.add(category)
                }
            }
            showCategories(subCat)
        }

        // An empty result asks for a load. The isLoading guard in loadCategories stops this from
        // looping, because after the first call it returns at once.
        if (adapter?.items?.isEmpty() == true) {
            loadCategories()
        }

        swipeRefreshLayout?.isRefreshing = false
        adapter?.notifyDataSetChanged()
    }

    /**
     * Clears the held data and the rows, then re-arms the guard so the next loadCategories call
     * goes through.
     */
    override fun onRefresh() {
        isLoading = true
        categories = emptyList()
        adapter?.clear()
        adapter?.notifyDataSetChanged()
        loadCategories()
    }

    /**
     * Runs at most once per refresh cycle. Example: after onRefresh, a vertical outside 1, 4, 5, 6
     * calls reloadCategories; the empty list calls back here, isLoading is already false, and the
     * call returns.
     */
    fun loadCategories() {
        if (!isLoading) {
            return
        }

        isLoading = false

        when (vertical.ordinal) {
            // These ordinals fetch master categories through the view model in a coroutine; all
            // others rebuild at once from the held categories.
            1, 4, 5, 6 -> {
                    lifecycleScope.launch {
                        viewModel?.loadMasterCategories(vertical)
                    }
                }
            else -> reloadCategories()
        }
    }

    /**
     * Reads back the category, subcategory and keyword extras already put on the intent, so
     * callers must add them first. If all three are missing nothing is saved.
     */
    fun addSearchExtras(intent: Intent) {
        val category =
            if (intent.extras?.containsKey("EXTRA_CATEGORY") == true) {
                intent.getStringExtra("EXTRA_CATEGORY")
            } else {
                null
            }
        val subcategory =
            if (intent.extras?.containsKey("EXTRA_SUBCATEGORY") == true) {
                intent.getStringExtra("EXTRA_SUBCATEGORY")
            } else {
                null
            }
        val keyword =
            if (intent.extras?.containsKey("EXTRA_KEYWORD") == true) {
                intent.getStringExtra("EXTRA_KEYWORD")
            } else {
                null
            }
        if (category != null || subcategory != null || keyword != null) {
            val hash = SearchHashes.forVertical(vertical)

            hash?.addParam(SearchParams.create("category", category, null))
            hash?.addParam(SearchParams.create("subCategory", subcategory, null))

            // The keyword parameter's name depends on whether the vertical uses a text query;
            // verticals other than General and Jobs get no keyword parameter at all.
            if (vertical == Vertical.General) {
                hash?.addParam(
                    SearchParams.create(
                        if (!Vertical.General.usesTextQuery()) {
                            "search"
                        } else {
                            "text"
                        },
                        keyword,
                        null))
            } else if (vertical == Vertical.Jobs) {
                hash?.addParam(
                    SearchParams.create(
                        if (!Vertical.Jobs.usesTextQuery()) {
                            "keywords"
                        } else {
                            "text"
                        },
                        keyword,
                        null))
            }

            SearchConfig.saveSearch(vertical, hash)
        }
    }

    /**
     * Read from this activity's own intent each time, and passed on to deeper levels unchanged.
     */
    fun shouldFallbackToKeyword(): Boolean {
        return intent.getBooleanExtra("EXTRA_FALLBACK_TO_KEYWORD", false)
    }

    // used by GeneralParentCategoryListActivity.kt and ServiceCategoryListActivity.kt
    /** Typed text that matches no category may search listings for it (EXTRA_FALLBACK_TO_KEYWORD). */
    val isKeywordMode: Boolean
        get() = shouldFallbackToKeyword()

    val swipeRefresh: SwipeRefreshLayout?
        get() = swipeRefreshLayout

    /**
     * Expose base-class fields to other classes.
     */
    fun appData(): appdata.AppData = appData

    fun configStore(): Any = appConfigStore

    /** The "search for" row: a search for its text. */
    fun handleSpecialItem(item: CategoryListItem) = openKeywordResults(item)

    /**
     * SearchTextListener serves as the TextWatcher, so a subclass that overrides
     * createSearchListener changes this too.
     */
    open fun createTextWatcher(): android.text.TextWatcher = createSearchListener()

    /** Rebuilds the rows from the categories held. */
    open fun refreshList() = reloadCategories()

    /**
     * Adds every category as a type 2 row; unlike populateAdapter it adds no "View All", keeps
     * deprecated categories and marks no selection.
     */
    fun addToAdapter(categories: ArrayList<Category>, adapter: CategoryAdapter?) {
        for (category in categories) {
            adapter?.add(CategoryListItem().also { it.type = 2; it.category = category })
        }
    }

    /** The rows as kept by the list's options: every one, and those the search keeps. */
    class CategoryLists {
        val all = ArrayList<CategoryListItem>()
        val filtered = ArrayList<CategoryListItem>()
    }

    var categoryLists: CategoryLists? = CategoryLists()

    /**
     * The same item object goes into both lists, so a change to a row shows in all and filtered
     * alike.
     */
    open fun addCategories(categories: ArrayList<Category>) {
        for (category in categories) {
            val item = CategoryListItem().also { it.type = 2; it.category = category }
            categoryLists?.all?.add(item)
            categoryLists?.filtered?.add(item)
        }
    }
}
