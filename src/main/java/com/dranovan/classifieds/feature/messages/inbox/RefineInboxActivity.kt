/*
 * Lets the user choose a message type and a sort order for a SearchFilter passed in under
 * EXTRA_FILTER, and hands the edited filter back to the caller. Each option button opens
 * FieldValueSelectActivity with its choices and current selection. fieldSelectLauncher then writes
 * the first returned value into the filter and calls applySelectedValues to redraw both buttons.
 * Reset clears the filter. Done returns it with RESULT_OK. Cancel goes back without setting a
 * result.
 */
package com.dranovan.classifieds.feature.messages.inbox

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import base.BaseActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.model.SelectValue
import model.SearchFilter
import model.SortOrder
import com.dranovan.classifieds.model.Vertical

class RefineInboxActivity : BaseActivity() {

    override val layoutId = R.layout.activity_messages_outbox_filter

    private val typeOptions by lazy { getTypeOptions(this) }
    private val sortOptions by lazy { getSortOptions(this) }

    private var typeButton: ExpandOptionButton? = null
    private var sortButton: ExpandOptionButton? = null

    private var filter = SearchFilter(null, null)
    private var buttonBar: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle(getString(R.string.messages_filter))

        buttonBar = findViewById(R.id.button_bar)

        typeButton = findViewById(R.id.expandable_option_type_button)
        sortButton = findViewById(R.id.expandable_option_sort_button)

        // If the extra is missing, editing starts from a filter whose type and sort order are both
        // null.
        filter = intent.getParcelableExtra("EXTRA_FILTER") ?: SearchFilter(null, null)

        sortButton?.run {
            setOnClickListener {
                // getSelectedValues is called on the button, so the picker opens with the current
                // choice preselected. The "sort" tag comes back as EXTRA_FIELD_NAME and tells the
                // result callback which field to set.
                launchFieldSelect(ArrayList(sortOptions), getSelectedValues(), getString(R.string.listing_filter_label_listing_sort), "sort")
            }
        }

        typeButton?.run {
            setOnClickListener {
                launchFieldSelect(ArrayList(typeOptions), getSelectedValues(), getString(R.string.listing_filter_label_listing_type), "type")
            }
        }

        applySelectedValues()

        with(buttonBar) {
            this?.findViewById<Button>(R.id.reset_button)?.text = getString(R.string.button_reset)
            this?.findViewById<Button>(R.id.save_button)?.text = getString(R.string.button_done)
            this?.findViewById<Button>(R.id.cancel_button)?.setOnClickListener {
                onBackPressed()
            }
            this?.findViewById<Button>(R.id.reset_button)?.setOnClickListener {
                // Reset only changes the local copy; the caller sees nothing until Done is
                // pressed.
                filter = SearchFilter(null, null)
                applySelectedValues()
            }
            this?.findViewById<Button>(R.id.save_button)?.setOnClickListener {
                val resultIntent = Intent()
                resultIntent.putExtra("EXTRA_FILTER", filter)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    /**
     * Options are matched by comparing each option's value with the enum constant's name, so
     * option values must be spelled exactly as SortOrder or Vertical constant names. A null field
     * selects no option.
     */
    fun applySelectedValues() {
        val messageTypeText = filter.type?.name ?: ""
        val sortText = filter.sortOrder?.name ?: ""
        typeButton?.setSelectedValues(typeOptions.filter { fieldValue -> fieldValue.value == messageTypeText } as ArrayList<SelectValue>)
        sortButton?.setSelectedValues(sortOptions.filter { fieldValue -> fieldValue.value == sortText } as ArrayList<SelectValue>)
    }

    /**
     * The launcher is registered as a property initializer because the Activity Result API
     * requires registration before the activity reaches STARTED.
     */
    private val fieldSelectLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
        if (activityResult.resultCode == Activity.RESULT_OK) {
            activityResult.data?.let {
                val fieldName = it.getStringExtra("EXTRA_FIELD_NAME")
                @Suppress("UNCHECKED_CAST") val fieldValues = it.getSerializableExtra("EXTRA_RESULT") as ArrayList<SelectValue>?
                if (fieldValues != null) {
                    // Only the first selected value is used. valueOf requires it to be an exact
                    // constant name, for example "sort" with a value equal to a SortOrder
                    // constant's name.
                    when (fieldName) {
                        "type" -> filter.type = Vertical.valueOf(fieldValues.first().value)
                        "sort" -> filter.sortOrder = SortOrder.valueOf(fieldValues.first().value)
                    }
                }
                // The buttons are redrawn even when no value list came back.
                applySelectedValues()
            }
        }
    }

    /**
     * fieldName goes out as EXTRA_FIELD_NAME and is read back in fieldSelectLauncher to route the
     * result.
     */
    fun launchFieldSelect(items: ArrayList<SelectValue>, initialValues: ArrayList<SelectValue>, activityTitle: String, fieldName: String) {
        val intent = Intent(this, FieldValueSelectActivity::class.java)
        intent.putExtra("EXTRA_LIST_ITEMS", items)
        intent.putExtra("EXTRA_INITIAL_VALUES", initialValues)
        intent.putExtra("EXTRA_ACTIVITY_TITLE", activityTitle)
        intent.putExtra("EXTRA_FIELD_NAME", fieldName)
        fieldSelectLauncher.launch(intent)
    }
}
