/*
 * Lets the user set a state for each utility option of a rental-home listing and returns the
 * chosen states to the launching activity. onCreate binds the list and the three buttons, attaches
 * an OptionsAdapter and launches loadOptions in the lifecycle scope. loadOptions builds one row
 * per fetched option with its state set to NA, then copies in any states passed through the
 * intent, matching rows by ID. The clear button resets every adapter row to NA. The save button
 * returns only the rows holding a non-empty state other than NA, then finishes.
 */
package com.dranovan.classifieds.feature.fieldselection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import options.ApplyResult
import models.ValueState
import options.OptionsRepository
import utility.OptionsAdapter
import com.dranovan.classifieds.model.Vertical

/**
 * Serves as the click listener for the close, clear and save buttons and as the list's item-click
 * listener.
 */
@AndroidEntryPoint
class UtilitySelectActivity : BaseActivity(), AdapterView.OnItemClickListener, View.OnClickListener {

    private var listView: ListView? = null
    private var buttonBar: View? = null
    private var closeButton: Button? = null
    private var clearButton: Button? = null
    private var saveButton: Button? = null

    private var adapter: OptionsAdapter? = null
    @Inject lateinit var getOptions: OptionsRepository
    /**
     * Holds the states from the EXTRA_INITIAL_VALUES extra; when it is null, every loaded row
     * keeps NA.
     */
    private var initialValues: ArrayList<ApplyResult>? = null

    override val layoutId: Int
        get() = R.layout.activity_utility_select

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUpButton = true
        super.setToolbarTitle(R.string.util_option_description)

        // loadOptions passes this value to the repository, so it has to be assigned before the
        // coroutine below starts.
        vertical = Vertical.RentalHomes
        @Suppress("UNCHECKED_CAST")
        initialValues = intent.getSerializableExtra("EXTRA_INITIAL_VALUES") as ArrayList<ApplyResult>?

        listView = findViewById(R.id.listView)
        listView = findViewById<View>(R.id.listView) as ListView
        buttonBar = findViewById(R.id.buttonBar)
        // The buttons are looked up inside the bar, so if the bar is missing they stay null and
        // the ?. calls below do nothing.
        closeButton = buttonBar?.findViewById(R.id.close)
        clearButton = buttonBar?.findViewById(R.id.clear)
        saveButton = buttonBar?.findViewById(R.id.save)

        closeButton?.setOnClickListener(this)
        clearButton?.setOnClickListener(this)
        saveButton?.setOnClickListener(this)

        // Set button texts
        clearButton?.setText(R.string.clear)
        saveButton?.setText(R.string.done)

        // The list is built from this adapter's items, which is also what clear and save iterate
        // over.
        adapter = OptionsAdapter(this, this)
        listView!!.adapter = adapter
        listView!!.onItemClickListener = this

        // Loading finishes only after onCreate has returned, so the adapter is empty until then.
        lifecycleScope.launch {
            loadOptions()
        }
    }

    suspend fun loadOptions() {
        // Only the first emission is used; a null result becomes an empty list, which leaves just
        // the blank leading row.
        val optionList = getOptions.fetchOptions(vertical, "utility").first() ?: emptyList()
        val dataList = ArrayList<ApplyResult?>()
        for (option in optionList) {
            val value = ValueState.NA.toString()
            // A null option adds a null entry. Otherwise, for example, an option with id 5 and
            // text "Water" becomes a row with ID 5, Type "Water" and extra set to the NA string.
            dataList.add(option?.let { ApplyResult().apply { Type = it.text; ID = it.id; extra = value } })
        }

        // populate extra with initial value
        initialValues?.let { values ->
            for (req in values) {
                // Each initial value is compared with every row. A matching ID overwrites that
                // row's extra, so if an ID repeats, the last value wins.
                for (i in 0 until dataList.size) {
                    (dataList[i] as ApplyResult).run {
                        if (ID == req.ID) {
                            extra = req.extra
                            dataList[i] = this
                        }
                    }
                }
            }
        }

        // empty first item, followed by the loaded options
        adapter!!.items!!.add(ApplyResult())
        // The blank row was added to items first, so it sits at position 0 with the options after
        // it.
        adapter!!.addAll(dataList) // fill list with values
        adapter!!.notifyDataSetChanged()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {}

    override fun onClick(v: View) {
        when (v.id) {
            // Leaves without calling setResult, so the caller receives no EXTRA_RESULT.
            R.id.close -> onBackPressed()
            R.id.clear -> {
                val optionsAdapter = adapter!!
                optionsAdapter.items?.run {
                    for (opt in this) {
                        // This also resets the blank leading row. It only changes the rows on
                        // screen; nothing goes back to the caller until save.
                        opt!!.extra = ValueState.NA.toString()
                    }
                    optionsAdapter.notifyDataSetChanged()
                }
            }
            R.id.save -> {
                val intent = Intent()

                // gather only necessary properties, then return to calling Activity
                val optionsAdapter = adapter!!
                val data = ArrayList<ApplyResult>()
                for (result in optionsAdapter.items!!) {
                    // Rows whose extra is empty or parses to NA are skipped, so saving right after
                    // clear returns an empty list.
                    if (!TextUtils.isEmpty(result!!.extra) && ValueState.fromString(result.extra) != ValueState.NA) {
                        // Only Type, ID and extra go into the new objects that are returned.
                        ApplyResult().run {
                            Type = result.Type
                            ID = result.ID
                            extra = result.extra
                            data.add(this)
                        }
                    }
                }
                intent.putExtra("EXTRA_RESULT", data)

                // RESULT_OK is sent even when the returned list is empty.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
