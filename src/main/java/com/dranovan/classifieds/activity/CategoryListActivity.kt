/*
 * Lists the categories of one vertical, either the top level or the children of one parent, read
 * from the local store, and routes a tap to a results screen, to another instance of this screen
 * for the next level, or back to the caller as a chosen value. onCreateInit copies the intent
 * extras into fields, builds the adapter and list, then calls loadData to fill the rows. If the
 * local query finds nothing, queryCategories posts one API request, and the @Subscribe handlers
 * call loadData again when the reply arrives. A search box filters the adapter as the user types.
 * In value-selection mode the child level hands its pick back through setResult, and the parent
 * level passes it on through onActivityResult, so the original caller gets it once both screens
 * close.
 */
package com.dranovan.classifieds.activity

import android.app.Activity
import android.os.Bundle
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dranovan.classifieds.R
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.api.event.GeneralDataLoadEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeocodeResponseEvents
import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.JobResponseEvents
import com.dranovan.classifieds.api.event.ServiceRequestEvents
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.BaseOption
import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.CategoryListItem
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.FormItemValue
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.ui.views.TextInputView
import com.dranovan.classifieds.widget.CategoryListAdapter
import com.squareup.otto.Subscribe
import com.dranovan.classifieds.feature.search.srp.ServiceResultsActivity

open class CategoryListActivity : BaseActivity(), AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Every view and adapter field is nullable, and loadData and onRefresh check each one before
     * use, since a layout or a subclass may leave it unset.
     */
    protected var adapter: CategoryListAdapter? = null
    protected var listView: ListView? = null
    protected var searchInput: TextInputView? = null
    protected var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * Null means the list shows top-level categories; non-null means it shows the children of this
     * id. It also switches the analytics names, the screen name, the search hint and whether the
     * "view all" row can appear.
     */
    private var parentCatId: String? = null
    /**
     * Together with selectedCatId, marks which row addAllCategoriesToAdapter checks and scrolls
     * to.
     */
    private var selectedParentCatId: String? = null
    private var selectedCatId: String? = null
    /**
     * When true, taps return a value to the caller instead of opening search results.
     */
    protected var onlyValueSelection: Boolean = false
    private var hideDeprecated: Boolean = false
    /**
     * Guards loadData so an empty local result starts at most one request while this activity
     * lives; onRefresh calls queryCategories directly and skips this guard.
     */
    private var categoriesRequested = false
    // shouldDisplayViewAll: boolean to show "View All [SUBCATEGORY_NAME]" row
    private var shouldDisplayViewAll = true

    /**
     * The getter builds a new watcher on each read, so onCreateInit registers the instance it gets
     * at that moment.
     */
    protected open val searchTextWatcher: TextWatcher
        get() = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // lowercase() without an argument uses the invariant locale, so the filter does
                // not change with the device language.
                val filter = s.toString().lowercase()
                adapter?.setSearchString(filter)
                adapter?.filter?.filter(filter)
                // Filtering shifts row positions, so a checked position kept from before would
                // mark a different row.
                listView?.clearChoices()
            }

            override fun afterTextChanged(s: Editable) {
            }
        }

    /**
     * When a subclass sets this to false before super.onCreate, onCreate skips onCreateInit, and
     * the views, adapter and intent fields stay unset until onCreateInit is called.
     */
    protected var parentSetContentView = true

    override fun getLayoutId(): Int = R.layout.activity_category_list

    override val analyticsTemplateName: String
        get() = if (parentCatId == null) "category" else "subcategory"

    /**
     * The getter looks up the parent category in Realm on each read and ignores any value passed
     * to the setter, which only stores it in the base class.
     */
    override var analyticsCategoryName: String?
        get() = if (parentCatId == null) null else Category.queryParentCategory(DataStore.getRealm(), vertical, parentCatId)?.name
        set(analyticsCategoryName) {
            super.analyticsCategoryName = analyticsCategoryName
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableSiftScienceCalls = true

        if (parentSetContentView) {
            onCreateInit()
        }
    }

    /**
     * Only one case is handled here: RESULT_OK from the child list started with
     * REQUEST_CAT_RETURN_BACK while in selection mode. The child's data Intent is passed on
     * unchanged to this screen's caller, and this screen closes. Every other result goes to the
     * base class.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var handled = false

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAT_RETURN_BACK) {
                if (onlyValueSelection) {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                    handled = true
                }
            }
        }

        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    protected fun onCreateInit() {
        initActionBarClose(intent.getStringExtra(EXTRA_ACTIVITY_TITLE))

        parentCatId = intent.getStringExtra(EXTRA_PARENT_CAT_ID)
        selectedParentCatId = intent.getStringExtra(EXTRA_SELECTED_PARENT_CAT_ID)
        selectedCatId = intent.getStringExtra(EXTRA_SELECTED_CAT_ID)
        onlyValueSelection = intent.getBooleanExtra(EXTRA_ONLY_VALUE_SELECTION, false)
        shouldDisplayViewAll = intent.getBooleanExtra(EXTRA_SHOULD_DISPLAY_VIEW_ALL, true)
        hideDeprecated = intent.getBooleanExtra(EXTRA_HIDE_DEPRECATED, false)
        // The vertical comes in as an enum ordinal. A missing extra gives 0, the first constant,
        // and an ordinal out of range throws.
        vertical = Vertical.values()[intent.getIntExtra(EXTRA_VERTICAL, 0)]

        listView = findViewById<View>(R.id.list) as ListView
        swipeRefresh = findViewById<View>(com.dranovan.android.classifieds.R.id.swipe_refresh) as SwipeRefreshLayout
        if (swipeRefresh != null) {
            swipeRefresh!!.setOnRefreshListener(this)
        }
        // The adapter is created and given its settings before loadData runs, because loadData
        // adds rows to it.
        adapter = CategoryListAdapter(this, R.layout.list_item_category)
        adapter!!.setHideCategoryCount(hideCategoryCount())
        adapter!!.setParentCatId(parentCatId)
        adapter!!.setVertical(vertical)

        adapter!!.setFallbackToKeyword(intent.getBooleanExtra(EXTRA_FALLBACK_TO_KEYWORD, false))
        listView!!.adapter = adapter

        listView!!.onItemClickListener = this

        loadData()

        // The search view is optional in the layout. For a child list its hint switches to the
        // subcategory text.
        searchInput = findViewById<TextInputView>(R.id.search)
        if (searchInput != null) {
            searchInput!!.addTextChangedListener2(searchTextWatcher)
            if (parentCatId != null) {
                searchInput!!.setHint(getString(R.string.search_subcategory_keyword))
            }
        }
    }

    /**
     * Clears the adapter and rebuilds it from the local store on every call, so a second call from
     * a response handler replaces the rows instead of adding to them. It also stops the refresh
     * spinner.
     */
    protected open fun loadData() {
        if (adapter != null) {
            adapter!!.clear()
        }
        if (adapter != null) {
            adapter!!.setHideCategoryCount(hideCategoryCount())
        }
        if (adapter != null) {
            adapter!!.setParentCatId(parentCatId)
        }
        if (parentCatId == null) {
            val categories = Category.queryParentCategories(vertical)
            addAllCategoriesToAdapter(categories)
        }
        else {
            val categories = Category.queryChildCategories(vertical, parentCatId)
            addAllCategoriesToAdapter(categories)
        }

        // An empty local result triggers one network request. The response handlers below call
        // loadData again to fill the list.
        if (adapter != null && adapter!!.count == 0 && !categoriesRequested) {
            categoriesRequested = true
            queryCategories()
        }

        if (swipeRefresh != null) {
            swipeRefresh!!.isRefreshing = false
        }

        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * A hook for subclasses: returning true tells the adapter to hide the counts. It is read again
     * on each loadData.
     */
    protected open fun hideCategoryCount(): Boolean {
        return false
    }

    /**
     * Overridable entry point; the default fills this screen's own adapter.
     */
    protected open fun addAllCategoriesToAdapter(categories: List<Category>) {
        addAllCategoriesToAdapter(categories, adapter)
    }

    /** Base options (the homes list's rent types) as rows of the list. */
    protected fun addAllBaseOptionsToAdapter(options: List<BaseOption>) {
        for (option in options) {
            val item = CategoryListItem()
            item.dataType = CategoryListItem.DataType.BaseOptionModel
            item.baseOption = option
            adapter?.add(item)
        }
    }

    /**
     * index holds the adapter position of the last row added and starts at -1, so the first row is
     * 0. With the "view all" row present it becomes 0 and the first category 1. Positions are
     * counted only from rows added in this call, so they match the list only when the adapter was
     * empty before. When more than one row matches, the last match is selected.
     */
    protected fun addAllCategoriesToAdapter(categories: List<Category>, adapter: ArrayAdapter<CategoryListItem>?) {
        var itemToSelect = -1
        var index = -1
        val realm = DataStore.getRealm()

        // The "view all" row is added only for a General child list when the flag allows it. It
        // has no category; onItemClick tells it apart by its data type.
        if (parentCatId != null && vertical === Vertical.General && shouldDisplayViewAll) {
            // add an "All {PARENT_CAT}" item to the top of the results
            val item = CategoryListItem()
            item.dataType = CategoryListItem.DataType.AllCategoryModel
            item.category = null
            adapter?.add(item)
            index++
        }

        for (category in categories) {
            val item = CategoryListItem()
            item.dataType = CategoryListItem.DataType.CategoryModel
            // copyFromRealm gives an unmanaged copy, so the row does not depend on the Realm
            // instance staying open.
            item.category = realm.copyFromRealm(category)

            // Skipped rows do not advance index, so the positions still match the adapter.
            if (hideDeprecated && category.isDeprecated) {
                continue
            }

            adapter?.add(item)
            index++

            if (category.catId != null
                && (category.catId == selectedCatId || category.catId == selectedParentCatId)) {
                itemToSelect = index
            }
        }

        // setSelection scrolls to the row and setItemChecked marks it.
        if (itemToSelect != -1) {
            listView?.setSelection(itemToSelect)
            listView?.setItemChecked(itemToSelect, true)
        }
    }

    /**
     * Keyword rows go to handleKeywordClicked. The "view all" row opens results for the parent
     * unless in selection mode. Any other row resolves an id and then returns it, opens the next
     * level, or opens results.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        val item = adapter?.getItem(position)

        var catId: String? = null

        if (item != null) {
            // In selection mode the "view all" row falls through to the last branch. Its data type
            // matches no case in the when, so catId stays null, and a child list returns the
            // parent id with a null EXTRA_CAT_ID.
            if (item.dataType === CategoryListItem.DataType.AllCategoryModel && !onlyValueSelection) {
                val intent = Intent(this, ResultsActivity::class.java)
                intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
                intent.putExtra("EXTRA_CATEGORY", parentCatId)
                saveSearchOptions(intent)
                startActivity(intent)
            } else if (item.isKeyword) {
                handleKeywordClicked(item)
                return
            } else {
                // A category search is logged only when the search box has text and keyword
                // fallback is on.
                if (searchInput != null) {
                    if (!searchInput!!.isEmpty()) {
                        if (shouldFallbackToKeyword()) {
                            Analytics.logCategorySearch(vertical, item.category?.name, null)
                        }
                    }
                }

                when (item.dataType) {
                    CategoryListItem.DataType.CategoryModel -> catId = item.category?.catId
                    CategoryListItem.DataType.BaseOptionModel -> catId = item.baseOption?.key
                    else -> {}
                }

                // A child level returns the pair (parent, tapped id) to the caller. The top level
                // instead opens a child list for a result and forwards its own flags, so the next
                // level behaves the same way.
                if (onlyValueSelection) {
                    if (parentCatId != null) {
                        val resultData = Intent()
                        resultData.putExtra(EXTRA_PARENT_CAT_ID, parentCatId)
                        resultData.putExtra(EXTRA_CAT_ID, catId)
                        setResult(Activity.RESULT_OK, resultData)
                        finish()
                        return
                    }

                    val intent = Intent(this, CategoryListActivity::class.java)
                    intent.putExtra(EXTRA_PARENT_CAT_ID, catId)
                    intent.putExtra(EXTRA_SELECTED_CAT_ID, selectedCatId)
                    intent.putExtra(EXTRA_VERTICAL, vertical.ordinal)
                    intent.putExtra(EXTRA_ACTIVITY_TITLE, resources.getString(R.string.subcategory))
                    intent.putExtra(EXTRA_ONLY_VALUE_SELECTION, onlyValueSelection)
                    intent.putExtra(EXTRA_HIDE_DEPRECATED, hideDeprecated)
                    intent.putExtra(EXTRA_FALLBACK_TO_KEYWORD, shouldFallbackToKeyword())
                    intent.putExtra(EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH, shouldPerformKeywordSearch())
                    intent.putExtra(EXTRA_SHOULD_DISPLAY_VIEW_ALL, shouldDisplayViewAll)
                    startActivityForResult(intent, REQUEST_CAT_RETURN_BACK)
                } else {
                    // Jobs and child lists go straight to results. Jobs sends the tapped id as the
                    // category; other verticals send the parent as the category and the tapped id
                    // as the subcategory.
                    if (vertical == Vertical.Jobs || parentCatId != null) {
                        val intent = Intent(this, ResultsActivity::class.java)
                        intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)

                        if (vertical == Vertical.Jobs) {
                            intent.putExtra("EXTRA_CATEGORY", catId)
                        } else {
                            intent.putExtra("EXTRA_CATEGORY", parentCatId)
                            intent.putExtra("EXTRA_SUBCATEGORY", catId)
                        }

                        saveSearchOptions(intent)

                        startActivity(intent)
                    } else if (vertical == Vertical.Services) {
                        val intent = Intent(this, ServiceResultsActivity::class.java)
                        intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
                        intent.putExtra("EXTRA_CATEGORY", catId)
                        saveSearchOptions(intent)

                        startActivity(intent)
                    } else {
                        // Other verticals at the top level open another list. Only General passes
                        // the tapped id as the parent; the others pass an empty string.
                        val intent = Intent(this, CategoryListActivity::class.java)

                        if (vertical == Vertical.General) {
                            intent.putExtra(EXTRA_PARENT_CAT_ID, catId)
                        }
                        else {
                            intent.putExtra(EXTRA_PARENT_CAT_ID, "")
                        }

                        intent.putExtra(EXTRA_SELECTED_CAT_ID, selectedCatId)
                        intent.putExtra(EXTRA_VERTICAL, vertical.ordinal)
                        intent.putExtra(EXTRA_HIDE_DEPRECATED, hideDeprecated)
                        intent.putExtra(EXTRA_FALLBACK_TO_KEYWORD, shouldFallbackToKeyword())
                        intent.putExtra(EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH, shouldPerformKeywordSearch())
                        intent.putExtra(EXTRA_ACTIVITY_TITLE, resources.getString(R.string.subcategory))

                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Both flags are read from the launching intent on each call instead of being cached in
     * fields.
     */
    protected fun shouldFallbackToKeyword(): Boolean {
        return intent.getBooleanExtra(EXTRA_FALLBACK_TO_KEYWORD, false)
    }

    protected fun shouldPerformKeywordSearch(): Boolean {
        return intent.getBooleanExtra(EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH, false)
    }

    /**
     * With keyword search enabled, opens results for the keyword. Otherwise the keyword goes back
     * to the caller as the result, and this screen closes.
     */
    protected fun handleKeywordClicked(item: CategoryListItem?) {
        if (item == null) return

        Analytics.logCategoryKeywordSearch(vertical, item.keyword)

        if (shouldPerformKeywordSearch()) {
            val intent = Intent(this, ResultsActivity::class.java)
            intent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
            intent.putExtra("EXTRA_KEYWORD", item.keyword)
            saveSearchOptions(intent)
            startActivity(intent)
        } else {
            // pass keyword back to previous activity
            val resultIntent = Intent()
            resultIntent.putExtra("EXTRA_KEYWORD", item.keyword)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    /**
     * Reads the category, subcategory and keyword back from the intent just filled, so callers
     * must add those extras first. If none is present, nothing is saved. Otherwise both category
     * keys are stored, even with a null value. From handleKeywordClicked, for example, only
     * EXTRA_KEYWORD is set, so category and subCategory are saved as null. The keyword is stored
     * only for General and Jobs, under each vertical's search key.
     */
    private fun saveSearchOptions(intent: Intent) {
        val bundle = intent.extras
        val category = if (bundle != null && bundle.containsKey("EXTRA_CATEGORY")) intent.getStringExtra("EXTRA_CATEGORY") else null
        val subcat = if (bundle != null && bundle.containsKey("EXTRA_SUBCATEGORY")) intent.getStringExtra("EXTRA_SUBCATEGORY") else null
        val keyword = if (bundle != null && bundle.containsKey("EXTRA_KEYWORD")) intent.getStringExtra("EXTRA_KEYWORD") else null

        if (category != null || subcat != null || keyword != null) {
            val options = RefineOptions.newForVertical(vertical)
            options.add(FormItemValue.build("category", category))
            options.add(FormItemValue.build("subCategory", subcat))

            if (vertical == Vertical.General) {
                options.add(FormItemValue.build(ListingTypeMeta.getKeywordSearchKey(Vertical.General), keyword))
            } else if (vertical == Vertical.Jobs) {
                options.add(FormItemValue.build(ListingTypeMeta.getKeywordSearchKey(Vertical.Jobs), keyword))
            }

            AppData.setSearchOptions(options, vertical)
        }
    }

    /**
     * Verticals with no request here just reload from the store. This class subscribes only to the
     * General and Jobs category events, so for those two verticals the reply reaches loadData
     * through the handlers below.
     */
    protected fun queryCategories() {
        when (vertical) {
            Vertical.General -> postApiRequest(GeneralRequestEvents.Categories())
            Vertical.Jobs -> postApiRequest(JobRequestEvents.Categories())
            Vertical.Homes -> postApiRequest(HomeRequestEvents.Categories())
            Vertical.Services -> postApiRequest(ServiceRequestEvents.TopCategories())

            else -> loadData()
        }
    }

    /**
     * Empties the list at once and requests fresh data; the spinner stays on until loadData runs.
     */
    override fun onRefresh() {
        if (adapter != null) {
            adapter!!.clear()
        }

        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }

        queryCategories()
    }

    /**
     * Only Jobs and General have a screen name here; every other vertical returns null.
     */
    override fun screenName(): String? {
        if (vertical == Vertical.Jobs) {
            return "Jobs Home Screen"
        }

        if (vertical == Vertical.General) {
            if (parentCatId == null) {
                return "Category Selection"
            } else {
                return "SubCategory Selection"
            }
        }

        return null
    }

    /**
     * When invalidResponseAndHandle returns true, it has already dealt with the error response, so
     * no reload happens. Otherwise the list is rebuilt from the store.
     */
    @Subscribe @Suppress("UNUSED_PARAMETER")
    fun onDataLoaded(e: GeneralDataLoadEvents.Categories) {
        if (ApiError.invalidResponseAndHandle(this, this, e)) {
            return
        }

        loadData()
    }

    @Subscribe @Suppress("UNUSED_PARAMETER")
    fun onDataLoaded(e: JobResponseEvents.Categories) {
        if (ApiError.invalidResponseAndHandle(this, this, e)) {
            return
        }

        loadData()
    }

    /**
     * Passes the geocode reply to the base class handler.
     */
    @Subscribe
    open fun onLatLngToZipCityStateResponse(result: GeocodeResponseEvents.LatLngToCityStateZip) {
        super.onLatLngToCityStateZipResult(result)
    }

    companion object {
        const val EXTRA_ACTIVITY_TITLE = "EXTRA_ACTIVITY_TITLE"
        const val EXTRA_PARENT_CAT_ID = "EXTRA_PARENT_CAT_ID"
        const val EXTRA_CAT_ID = "EXTRA_CAT_ID"
        const val EXTRA_ONLY_VALUE_SELECTION = "EXTRA_ONLY_VALUE_SELECTION"
        const val EXTRA_HIDE_DEPRECATED = "EXTRA_HIDE_DEPRECATED"
        const val EXTRA_VERTICAL = "EXTRA_VERTICAL"
        const val EXTRA_SELECTED_PARENT_CAT_ID = "EXTRA_SELECTED_PARENT_CAT_ID"
        const val EXTRA_SELECTED_CAT_ID = "EXTRA_SELECTED_CAT_ID"
        const val EXTRA_FALLBACK_TO_KEYWORD = "EXTRA_FALLBACK_TO_KEYWORD"
        const val EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH = "EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH"
        const val EXTRA_SHOULD_DISPLAY_VIEW_ALL = "EXTRA_SHOULD_DISPLAY_VIEW_ALL"

        /**
         * The request code for a child list opened in selection mode; onActivityResult matches it
         * to pass the child's pick back up.
         */
        protected const val REQUEST_CAT_RETURN_BACK = 1
    }

}
