/*
 * Shows a list of values for one form field and returns the user's pick to the calling screen.
 * onCreate reads the launch extras and wires up the list, the bottom bar and the optional search
 * box. It then starts loadFieldOptions on the lifecycle scope, which fills FieldValueAdapter from
 * one source (the caller's list, categories, the options repository, sort options or generated
 * dates, months or years) and then marks the initial values. selectedValues is the shared
 * selection state: row clicks, Clear and initial marking change it, and returnSelection reads it
 * to build the RESULT_OK intent. In single-select mode a row click ends the activity at once; in
 * multi-select mode the bottom bar Done or the menu item ends it.
 */
package com.dranovan.classifieds.feature.fieldselection

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import callbacks.IndexedCallback
import categories.CategoryRepository
import com.dranovan.classifieds.R
import com.dranovan.classifieds.ui.views.TextInputView
import base.MembersInjection
import com.dranovan.classifieds.app.Constants.FieldSelectDisplayType
import fieldvalues.FieldValueAdapter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import options.ApplyResult
import options.OptionsRepository
import verticals.SortOptions
import com.dranovan.classifieds.model.Vertical
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

open class FieldValueSelectActivity : BaseActivity(), AdapterView.OnItemClickListener, View.OnClickListener {
    private var fieldName: String? = null
    private var multiSelect = false
    private var enableAnyOption = false
    private var initialValues: ArrayList<ApplyResult>? = null
    private var listItems: ArrayList<ApplyResult>? = null
    private var title: String? = null
    /**
     * Holds the value of each selected row; returnSelection reads it back through adapter.activity
     * and matches adapter items against it, so the order of values here does not set the result
     * order.
     */
    val selectedValues: ArrayList<String?> = ArrayList()
    private lateinit var displayType: FieldSelectDisplayType

    private var listView: ListView? = null
    private var bottomBar: View? = null
    private var backButton: Button? = null
    private var clearButton: Button? = null
    private var doneButton: Button? = null
    private var allowSearch = false
    private var searchAllText = false
    private var searchHint: String? = null
    private var searchView: TextInputView? = null
    private var sortAfterLoad = false
    var adapter: FieldValueAdapter? = null
    /**
     * Guards injectDependencies so the two repositories are provided only once, even if the method
     * is called more than once.
     */
    private var initialized = false
    lateinit var getCategories: CategoryRepository
    lateinit var getOptions: OptionsRepository

    init {
        // Context-available listeners run inside super.onCreate, so both repositories are set
        // before loadFieldOptions uses them.
        addOnContextAvailableListener { injectDependencies() }
    }

    final override val layoutResId = R.layout.activity_field_value_select

    override fun injectDependencies() {
        if (!initialized) {
            initialized = true
            val appComponent = appComponent()
            getCategories = MembersInjection.provide(appComponent, CategoryRepository::class.java)
            getOptions = MembersInjection.provide(appComponent, OptionsRepository::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inlineErrorEnabled = true
        showProgress(null)

        // The extra is an ordinal into Vertical.values() and defaults to index 1 when absent; an
        // out-of-range ordinal throws ArrayIndexOutOfBoundsException.
        applyVertical(Vertical.values()[intent.getIntExtra(EXTRA_VERTICAL, 1)])
        fieldName = intent.getStringExtra(EXTRA_FIELD_NAME)
        multiSelect = intent.getBooleanExtra(EXTRA_MULTI_SELECT, false)
        enableAnyOption = intent.getBooleanExtra(EXTRA_ENABLE_ANY_OPTION, false)
        initialValues =
            intent.getSerializableExtra(EXTRA_INITIAL_VALUES) as ArrayList<ApplyResult>?
        listItems = intent.getSerializableExtra(EXTRA_LIST_ITEMS) as ArrayList<ApplyResult>?
        allowSearch = intent.getBooleanExtra(EXTRA_ALLOW_SEARCH, false)
        searchAllText = intent.getBooleanExtra(EXTRA_SEARCH_ALL_TEXT, false)
        sortAfterLoad = intent.getBooleanExtra(EXTRA_SORT_AFTER_LOAD, false)
        searchHint = intent.getStringExtra(EXTRA_SEARCH_HINT)
        // Ordinal into FieldSelectDisplayType, defaulting to the first constant.
        displayType = FieldSelectDisplayType.values()[intent.getIntExtra(EXTRA_DISPLAY_TYPE, 0)]
        title = intent.getStringExtra(EXTRA_ACTIVITY_TITLE)
        // Shows the caller's title now; loadFieldOptions may replace it for some fields.
        setTitleText(title)

        listView = findViewById<View>(R.id.listView) as ListView
        bottomBar = findViewById(R.id.bottom_bar)
        backButton = bottomBar?.findViewById(R.id.back_button)
        clearButton = bottomBar?.findViewById(R.id.clear_button)
        doneButton = bottomBar?.findViewById(R.id.done_button)

        backButton?.setOnClickListener(this)
        clearButton?.setOnClickListener(this)
        doneButton?.setOnClickListener(this)

        // Only the Checkbox display type shows the bottom bar with Clear and Done; other types
        // finish through a row click or the menu item.
        if (displayType == FieldSelectDisplayType.Checkbox) {
            bottomBar?.visibility = View.VISIBLE
            clearButton?.setText(R.string.clear)
            doneButton?.setText(R.string.done)
        } else {
            bottomBar?.visibility = View.GONE
        }

        if (multiSelect) {
            // ListView ignores setItemChecked in its default choice mode, so multi-select needs
            // this for the checked marks set at the end of loadFieldOptions.
            listView!!.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        }
        adapter = FieldValueAdapter(this, this)
        listView?.adapter = adapter
        listView?.onItemClickListener = this

        if (allowSearch) {
            searchView = findViewById(R.id.searchView)
            searchHint?.let {
                searchView?.setHint(it)
            }
            searchView?.visibility = View.VISIBLE
            // Each text change refilters the adapter, passing searchAllText through to the filter.
            searchView?.addTextChangedListener2(IndexedCallback(0) { text ->
                adapter?.filter(text, searchAllText)
            })
        }
        // The coroutine is tied to the activity lifecycle, so loading is cancelled if the activity
        // is destroyed first.
        lifecycleScope.launch {
            loadFieldOptions()
        }
    }

    final override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The Done menu item is offered only for multi-select lists that have no bottom bar.
        if (multiSelect && displayType != FieldSelectDisplayType.Checkbox) {
            menuInflater.inflate(R.menu.menu_field_value_select, menu)
        }
        return true
    }

    final override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.menu_done -> {
            returnSelection()
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back_button -> onBackPressed()
            R.id.clear_button -> {
                // Only the selection is emptied; the rows stay and notifyDataSetChanged redraws
                // them.
                selectedValues.clear()
                adapter!!.notifyDataSetChanged()
            }
            R.id.done_button -> returnSelection()
        }
    }

    /**
     * Copies each adapter item whose value is in selectedValues into a new ApplyResult, so results
     * follow adapter order rather than click order. They are sent under EXTRA_RESULT with the
     * field name. If nothing matches, an empty list is still returned with RESULT_OK.
     */
    fun returnSelection() {
        val intent = Intent().apply {
            putExtra(EXTRA_FIELD_NAME, fieldName)
            val adapter = adapter!!
            val selectedItems = ArrayList<ApplyResult>()
            for (item in adapter.items) {
                if (adapter.activity.selectedValues.contains(item.value)) {
                    val copy = ApplyResult()
                    copy.value = item.value
                    copy.key = item.key
                    copy.text = item.text
                    copy.description = item.description
                    copy.displayText = item.displayText
                    copy.data = item.data
                    selectedItems.add(copy)
                }
            }
            putExtra(EXTRA_RESULT, selectedItems)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Only rows of view type 1 respond; clicks on any other row type are ignored.
        if (adapter!!.getItemViewType(position) == 1) {
            val item = adapter!!.getItem(position)
            // A second click on a selected row removes it. In single-select mode that returns an
            // empty selection; otherwise the clicked value replaces any earlier one.
            if (selectedValues.contains(item.value)) {
                selectedValues.remove(item.value)
            } else {
                if (!multiSelect) {
                    selectedValues.clear()
                }
                selectedValues.add(item.value)
            }
            if (multiSelect) {
                adapter!!.notifyDataSetChanged()
            } else {
                returnSelection()
            }
        }
    }

    /**
     * Adds a leading entry, then items from exactly one branch of the when below, then marks the
     * initial values. Items must be in the adapter before the marking, because matching runs over
     * visibleItems.
     */
    open suspend fun loadFieldOptions() {
        // Multi-select lists start with a blank ApplyResult row; single-select lists with
        // enableAnyOption start with an "any" row instead.
        if (multiSelect) {
            val any = ApplyResult()
            adapter?.add(any)
        } else if (enableAnyOption) {
            adapter?.add(ApplyResult().apply {
                value = "any"
                text = "Any"
                displayText = "Any"
            })
            // When the caller passed an empty initial list, "any" is added to it so the Any row
            // gets marked as selected at the end; a null list is left alone.
            initialValues?.let {
                if (it.isEmpty()) {
                    val any1 = ApplyResult().apply {
                        value = "any"
                        text = "Any"
                        displayText = "Any"
                    }
                    it.add(any1)
                }
            }
        }

        when {
            // A caller-supplied list takes precedence over every field-name case.
            listItems != null -> {
                adapter!!.addAll(listItems!!)
            }
            fieldName == null -> {
                /* nothing to load without a field name */
            }
            fieldName == "category" -> {
                // optionName is 1 only for Services, where top-level (level 0) categories are
                // skipped; Jobs and the other verticals keep every level.
                val optionName = when (vertical) {
                    Vertical.Jobs -> {
                        setTitleText("Job Categories")
                        0
                    }
                    Vertical.Services -> {
                        setTitleText("Categories")
                        1
                    }
                    else -> {
                        0
                    }
                }
                // first() suspends until the category flow emits, then uses that first list.
                val items = getCategories.load(vertical, false).first()

                for (item in items) {
                    if (optionName != 0 && item.level == 0) {
                        continue
                    }
                    adapter!!.add(ApplyResult.fromCategory(item))
                }
            }
            vertical == Vertical.Jobs && fieldName == "closingDate" -> {
                setTitleText("Closing Date")

                // Builds 60 entries, today plus 0 to 59 days, each formatted as MM/dd/yyyy in the
                // default time zone and used as both value and text.
                for (x in 0 until 60) {
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.DATE, x)
                    val formatter = SimpleDateFormat("MM/dd/yyyy")
                    val date = formatter.format(calendar.time)
                    val option = ApplyResult().apply {
                        value = date
                        text = date
                    }
                    adapter!!.add(option)
                }
            }
            fieldName == "expirationMonth" -> {
                setTitleText("Expiration Month")
                for (i in 1..12) {
                    // Zero-pads to two digits, so i = 3 gives "03" and i = 12 gives "12".
                    val text = String.format("%02d", i)
                    val item = ApplyResult().apply {
                        value = text
                        this.text = text
                    }
                    adapter!!.add(item)
                }
            }
            fieldName == "expirationYear" -> {
                setTitleText("Expiration Year")

                // Builds 30 entries from the current year upward: x = 0 gives this year and x = 29
                // the year 29 later.
                for (x in 0 until 30) {
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.YEAR, x)
                    val formatter = SimpleDateFormat("yyyy")
                    val date = formatter.format(calendar.time)
                    val option = ApplyResult().apply {
                        value = date
                        text = date
                    }
                    adapter!!.add(option)
                }
            }
            fieldName == FIELD_NAME_SAVED_SEARCH_SORT -> {
                // key and value both hold the sort option's value; its label becomes the shown
                // text.
                SortOptions(vertical).sortOptions().forEach {
                    val item = ApplyResult().apply {
                        key = it.value
                        value = it.value
                        text = it.label
                    }
                    adapter!!.add(item)
                }
            }
            else -> {
                // firstOrNull yields null for a flow that completes without emitting, and that
                // becomes an empty list.
                val fieldOptions =
                    getOptions.load(vertical, fieldName ?: "").firstOrNull() ?: emptyList()

                val options = arrayListOf<ApplyResult>()
                for (option in fieldOptions) {
                    options.add(ApplyResult.fromOption(option))
                }

                if (fieldName == "srp_homeAmenities") {
                    /* remove any fields from this list that have checkboxes */
                    val removeTheseOptions = options.filter {
                        it.value == "Washer & Dryer" || it.value == "Parking" || it.value == "Air Conditioning" || it.value == "Heating"
                    }
                    options.removeAll(removeTheseOptions)
                }

                // compareBy orders by text and places items whose text is null first.
                if (sortAfterLoad) {
                    options.sortWith(compareBy { it.text })
                }

                adapter!!.addAll(options)

                // The first option's optionName becomes the title only when the caller gave none;
                // with no options the title is blanked.
                if (fieldOptions.isNotEmpty()) {
                    if (title == null) title = fieldOptions[0].optionName
                    setTitleText(title)
                } else {
                    setTitleText("")
                }
            }
        }

        /* mark the initial values as selected */
        val selectedPositions = ArrayList<Int>()
        // Compares each initial value with every visible row of view type 1, matching only on
        // non-null values. Each match adds the value and records its position, so a value listed
        // twice in initialValues is added twice.
        initialValues?.let { initial ->
            for (initialValue in initial) {
                val size = adapter!!.visibleItems.size
                for (i in 0 until size) {
                    if (adapter!!.getItemViewType(i) == 1) {
                        val item = adapter!!.getItem(i)
                        if (item.value != null && initialValue.value != null && item.value == initialValue.value) {
                            selectedValues.add(item.value)
                            selectedPositions.add(i)
                        }
                    }
                }
            }
        }
        adapter!!.notifyDataSetChanged()
        // Checked marks are applied to the ListView only in multi-select mode.
        if (multiSelect) {
            for (position in selectedPositions) {
                listView!!.setItemChecked(position, true)
            }
        }
    }

    /**
     * Intent extra keys used both by callers and for the result; EXTRA_RESULT carries an ArrayList
     * of ApplyResult.
     */
    companion object {
        const val EXTRA_VERTICAL = "EXTRA_VERTICAL"
        const val EXTRA_FIELD_NAME = "EXTRA_FIELD_NAME"
        const val EXTRA_MULTI_SELECT = "EXTRA_MULTI_SELECT"
        const val EXTRA_ENABLE_ANY_OPTION = "EXTRA_ENABLE_ANY_OPTION"
        const val EXTRA_INITIAL_VALUES = "EXTRA_INITIAL_VALUES"
        const val EXTRA_LIST_ITEMS = "EXTRA_LIST_ITEMS"
        const val EXTRA_ALLOW_SEARCH = "EXTRA_ALLOW_SEARCH"
        const val EXTRA_SEARCH_HINT = "EXTRA_SEARCH_HINT"
        const val EXTRA_SEARCH_ALL_TEXT = "EXTRA_SEARCH_ALL_TEXT"
        const val EXTRA_SORT_AFTER_LOAD = "EXTRA_SORT_AFTER_LOAD"
        const val EXTRA_DISPLAY_TYPE = "EXTRA_DISPLAY_TYPE"
        const val EXTRA_ACTIVITY_TITLE = "EXTRA_ACTIVITY_TITLE"
        const val EXTRA_RESULT = "EXTRA_RESULT"
        /**
         * Field name that makes loadFieldOptions list the vertical's sort options.
         */
        const val FIELD_NAME_SAVED_SEARCH_SORT = "FIELD_NAME_SAVED_SEARCH_SORT"
    }
}
