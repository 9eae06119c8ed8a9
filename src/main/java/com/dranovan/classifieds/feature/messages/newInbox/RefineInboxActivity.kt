/*
 * Lets the user pick an optional category and location for the inbox filter and returns the
 * result. The starting filter comes from the EXTRA_FILTER extra. Tapping a selector opens
 * FieldValueSelectActivity with all options and the current choice, and its result updates the
 * filter and both buttons through restoreSelections. Apply finishes with RESULT_OK and the filter
 * as EXTRA_FILTER. Clear all resets both parts to null but still waits for Apply.
 */
package com.dranovan.classifieds.feature.messages.newInbox

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import base.BaseActivity
import inboxfilter.InboxFilter
import locations.InboxLocation
import options.ApplyResult
import com.dranovan.classifieds.model.Vertical

class RefineInboxActivity : BaseActivity() {
    override val layoutResId: Int = R.layout.activity_refine_inbox
    private var buttonContainer: ViewGroup? = null
    private var categoryButton: ExpandOptionButton? = null
    private var locationButton: ExpandOptionButton? = null

    // Lazily initialize the options lists
    private val categoryOptions: List<ApplyResult> by lazy {
        Vertical.values().map {
            ApplyResult(it.name, it.name)
        }
    }

    private val locationOptions: List<ApplyResult> by lazy {
        InboxLocation.values().map {
            ApplyResult(it.name, it.name)
        }
    }
    /**
     * A null part means no restriction on that field. The filter is replaced by copy rather than
     * changed in place.
     */
    private var filter: InboxFilter = InboxFilter(null, null)
    /**
     * RESULT_OK puts the returned value (none: any) into the filter part the echoed field name
     * names and shows it on the buttons; any other result leaves them unchanged.
     */
    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only the first element of the returned list is used, so an empty or missing list
            // gives null and clears that part. valueOf throws IllegalArgumentException if the
            // value names no constant.
            val value = (result.data?.getSerializableExtra(FieldValueSelectActivity.EXTRA_RESULT) as ArrayList<*>?)?.firstOrNull() as ApplyResult?
            when (result.data?.getStringExtra(FieldValueSelectActivity.EXTRA_FIELD_NAME)) {
                "category" -> filter = filter.copy(category = value?.let { Vertical.valueOf(it.value) })
                "location" -> filter = filter.copy(location = value?.let { InboxLocation.valueOf(it.value) })
            }
            restoreSelections()
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle(getString(R.string.refine_inbox_title))
        buttonContainer = findViewById(R.id.last_search_button_container)
        categoryButton = findViewById(R.id.filter_channel_selector)
        locationButton = findViewById(R.id.filter_location_selector)
        // A missing extra starts the screen with an empty filter.
        filter = intent.getParcelableExtra<InboxFilter>("EXTRA_FILTER") ?: InboxFilter(null, null)
        locationButton?.setOnClickListener {
            // The initial-values list holds the option whose display string equals the current
            // location name, so it has at most one item.
            launchFieldValueSelect(
                ArrayList(locationOptions),
                ArrayList(locationOptions.filter { it.displayString == filter.location?.name }),
                getString(R.string.refine_inbox_location_list_title),
                "location"
            )
        }
        categoryButton?.setOnClickListener {
            launchFieldValueSelect(
                ArrayList(categoryOptions),
                ArrayList(categoryOptions.filter { it.displayString == filter.category?.name }),
                getString(R.string.refine_inbox_category_list_title),
                "category"
            )
        }
        restoreSelections()

        // Two of the shared buttons are relabelled for this screen; button_negative keeps the
        // label from the layout.
        buttonContainer?.findViewById<Button>(R.id.button_negative_second)?.text = getString(R.string.apply_filter)
        buttonContainer?.findViewById<Button>(R.id.button_neutral)?.text = getString(R.string.filter_clear_all)

        // This only redraws both buttons from the current filter and leaves the filter itself
        // unchanged.
        buttonContainer?.findViewById<Button>(R.id.button_negative)?.setOnClickListener {
            restoreSelections()
        }
        buttonContainer?.findViewById<Button>(R.id.button_negative_second)?.setOnClickListener {
            // InboxFilter must be Parcelable to go into the extra, matching how onCreate reads it
            // with getParcelableExtra.
            setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_FILTER", filter))
            finish()
        }
        buttonContainer?.findViewById<Button>(R.id.button_neutral)?.setOnClickListener {
            // Clearing affects only this screen; the caller sees nothing until Apply returns the
            // empty filter.
            filter = InboxFilter(null, null)
            restoreSelections()
        }
    }

    /**
     * Each button is set to the options whose display string equals that part's enum name, so it
     * shows at most one value. A null part matches no option, because enum names are never empty.
     */
    private fun restoreSelections() {
        val category = filter.category?.name ?: ""
        val location = filter.location?.name ?: ""
        categoryButton?.setSelectedValues(categoryOptions.filter {
            it.displayString == category
        })
        locationButton?.setSelectedValues(locationOptions.filter {
            it.displayString == location
        })
    }

    /**
     * Packs the options, the initial selection, the title and the field name as extras, then
     * starts the picker through filterLauncher so its result returns to the handler above. A
     * result is applied only when the field name comes back as "category" or "location".
     */
    fun launchFieldValueSelect(
        listItems: ArrayList<ApplyResult>,
        initialValues: ArrayList<ApplyResult>,
        activityLabel: String,
        fieldName: String
    ) {
        // build the intent for the new activity
        val intent = Intent(this, FieldValueSelectActivity::class.java).apply {
            putExtra("EXTRA_LIST_ITEMS", listItems)
            putExtra("EXTRA_INITIAL_VALUES", initialValues)
            putExtra("EXTRA_ACTIVITY_TITLE", activityLabel)
            putExtra("EXTRA_FIELD_NAME", fieldName)
        }

        // launch the intent
        filterLauncher.launch(intent)
    }
}
