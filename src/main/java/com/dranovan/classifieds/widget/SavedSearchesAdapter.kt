/*
 * Displays saved searches in a RecyclerView; each row shows the search name, a collapsible table
 * of its filter values, alert controls and a display-on-home switch. The adapter inflates one row
 * layout per holder and hands binding to the holder. Because holders are recycled, the holder
 * rebuilds the filter table and rewires every click and checked listener on each bind. The adapter
 * handles no user actions itself: each one is forwarded to the OnSavedSearchInteractionListener
 * together with the SavedSearch the row shows. Alert controls appear only when the listing type
 * allows alerts, and their state comes from the remote saved search and, for in-app alerts, from
 * device notification settings.
 */
package com.dranovan.classifieds.widget

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.helper.isChannelEnabled
import com.dranovan.classifieds.model.RemoteSavedSearch
import com.dranovan.classifieds.model.SavedSearch
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.UserPreferences
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.FormSwitch
import com.dranovan.classifieds.view.SpecTableConfig
import com.dranovan.classifieds.ui.views.SpecTableView

/**
 * Rows are read from items by position, so the list must stay in step with what the RecyclerView
 * has been told through notify calls.
 */
class SavedSearchesAdapter(val items: List<SavedSearch>, private val listener: OnSavedSearchInteractionListener) :
    RecyclerView.Adapter<SavedSearchesAdapter.SavedSearchViewHolder>() {

    /**
     * There is only one row type, so viewType is ignored; attachToRoot is false because the
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SavedSearchViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_saved_search, parent, false)
            return SavedSearchViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: SavedSearchViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * Child views are looked up once per holder; bind reaches each through a safe call, so a
     * missing id only skips that part of the row.
     */
    class SavedSearchViewHolder(val view: View, val listener: OnSavedSearchInteractionListener):
            RecyclerView.ViewHolder(view) {

        val name = with(view ) { findViewById<TextView>(R.id.name) }
        val items = with(view ) { findViewById<LinearLayout>(R.id.items) }
        val toggleDetails = with(view) { findViewById<Button>(R.id.button_toggle_details) }
        val delete = with(view) { findViewById<Button>(R.id.button_delete) }
        val edit = with(view) { findViewById<Button>(R.id.button_edit) }
        val runSearch = with(view) { findViewById<Button>(R.id.button_run_search) }

        val alertsToggle = with(view) { findViewById<FormSwitch>(R.id.alerts_enable) }
        val alertsContainer = with(view) { findViewById<ViewGroup>(R.id.container_alerts) }
        val viewAlerts = with(view) { findViewById<Button>(R.id.button_alerts) }
        val alertsFrequency = with(view) { findViewById<ExpandOptionButton>(R.id.button_alerts_frequency) }

        val displayOnHome = with(view) { findViewById<FormSwitch>(R.id.display_on_home_enable) }

        /**
         * Every piece of row state is reset here, so nothing from the item previously bound to
         * this recycled holder carries over.
         */
        fun bind(savedSearch: SavedSearch) {
            val displayValues = savedSearch.displayValuesAsSpecItems

            // A fresh table is built on every bind and replaces the old one as the only child of
            // items; the toggle listener depends on this.
            val filterView = SpecTableView(view.context, SpecTableConfig.forSavedSearch())
            filterView.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            filterView.clearItems()
            // Rows start collapsed; for example, a search with 9 values first shows 6.
            filterView.maxDisplayed = DEFAULT_NUM_VALUES_DISPLAYED
            filterView.addItems(displayValues)

            with (items) {
                this?.removeAllViews()
                this?.addView(filterView)
            }

            with (name) {
               this?.setText(savedSearch.name)
            }

            with (toggleDetails) {
                this?.setText(view.context.getString(R.string.more))
                // With 7 values the toggle is visible, and with exactly 6 it is hidden, because
                // nothing would be left to expand.
                this?.visibility = if (displayValues.size > DEFAULT_NUM_VALUES_DISPLAYED) View.VISIBLE else View.GONE
                this?.setOnClickListener {
                    val button = it as Button
                    val table = items?.getChildAt(0) as SpecTableView
                    // A value of 0 or less means the table is expanded (it is set to -1 below), so
                    // a click collapses it back to 6 and relabels the button "more"; otherwise it
                    // expands.
                    if (table.maxDisplayed <= 0) {
                        table.maxDisplayed = DEFAULT_NUM_VALUES_DISPLAYED
                        table.updateItems()
                        button.text = button.context.getString(R.string.more)
                    } else {
                        // -1 shows all values
                        table.maxDisplayed = -1
                        table.updateItems()
                        button.text = button.context.getString(R.string.less)
                    }
                }
            }

            alertsFrequency?.setOnClickListener {
                // If no ExpandOptionButton can be found from the clicked view, the click is
                // ignored and the listener is not called.
                val button = ExpandOptionButton.getExpandOptionButtonFromView(it)
                button?.let {
                    listener.onSavedSearchAlertsFrequencyClicked(savedSearch,  button)
                }
            }

            delete?.setOnClickListener {
                listener.onSavedSearchDeleteClicked(savedSearch)
            }

            edit?.setOnClickListener {
                listener.onSavedSearchEditClicked(savedSearch)
            }

            runSearch?.setOnClickListener {
                listener.onSavedSearchRunClicked(savedSearch)
            }

            viewAlerts?.setOnClickListener {
                listener.onSavedSearchAlertsClicked(savedSearch)
            }

            if (ListingTypeMeta.isSavedSearchAlertsEnabled(savedSearch.vertical)) {
                alertsToggle?.apply { visibility = View.VISIBLE }
                alertsToggle?.label?.apply {
                    val isInApp = ListingTypeMeta.isSavedSearchInAppAlertsEnabled(savedSearch.vertical)
                    text = if (isInApp) view.context.getString(R.string.alerts)
                        else view.context.getString(R.string.email_alerts)
                }
                // The listener is removed before resetting the switch so that this reset does not
                // report a change; the real listener is attached again after all state is set.
                alertsToggle?.setOnCheckedChangeListener(null)
                alertsToggle?.isChecked = false
                // Visibility changes are posted and run after bind in queue order, so this default
                // GONE is applied before the remote-based value posted below, and the remote-based
                // value wins.
                alertsContainer?.post { alertsContainer?.visibility = View.GONE }
                // This label stays only when the search has no remote counterpart.
                viewAlerts?.text = "0 New Alerts"
                savedSearch.remoteSavedSearch?.let { s ->
                    // In-app alerts will be enabled if the following conditions are true:
                    // 1. s.isAlertsEnabled -> Alerts are enabled on the saved search
                    // 2. Device notifications are allowed
                    // 3. The default channel is enabled
                    // 4. The saved search has a push alert frequency set
                    var shouldEnable = s.isAlertsEnabled
                    // For email-only types the switch follows isAlertsEnabled alone; for in-app
                    // types all four conditions must hold.
                    if (ListingTypeMeta.isSavedSearchInAppAlertsEnabled(savedSearch.vertical) && s.isAlertsEnabled) {
                        val notificationsManager = NotificationManagerCompat.from(view.context)
                        val deviceNotificationsEnabled = notificationsManager.areNotificationsEnabled()
                        val channel =
                            view.context.getString(R.string.notification_default_channel)
                        val defaultChannelEnabled = notificationsManager.isChannelEnabled(
                            view.context,
                            channel
                        )
                        // TextUtils.isEmpty treats null as empty, so either a null or a blank
                        // frequency counts as no push alerts.
                        val hasAlerts = !TextUtils.isEmpty(s.pushAlertFrequency)
                        shouldEnable =
                            deviceNotificationsEnabled && defaultChannelEnabled && hasAlerts
                    }
                    alertsToggle?.setOnCheckedChangeListener(null)
                    alertsToggle?.isChecked = shouldEnable
                    alertsContainer?.post {
                        alertsContainer?.visibility = if (shouldEnable) View.VISIBLE else View.GONE
                    }

                    // The selected frequency is the option whose key matches the push frequency
                    // for in-app types or the email frequency otherwise; no match gives an empty
                    // selection.
                    alertsFrequency?.post {
                        alertsFrequency?.setSelectedValues(
                                RemoteSavedSearch.getFrequencySelectValues(view.context)
                                    .filter { it.key == if (ListingTypeMeta.isSavedSearchInAppAlertsEnabled(savedSearch.vertical)) savedSearch.remoteSavedSearch?.pushAlertFrequency else savedSearch.remoteSavedSearch?.emailAlertFrequency } as ArrayList<SelectValue>
                        )
                    }

                     // For example, 150 unread shows "99+ New Alerts", 1 shows "1 New Alert" and 0
                     // shows "0 New Alerts".
                     if (s.unreadAlertCount > 99) {
                        viewAlerts?.text = "99+ New Alerts"
                    } else {
                        val suffix: String = if (s.unreadAlertCount == 1) "" else "s"
                        viewAlerts?.text = "${s.unreadAlertCount} New Alert${suffix}"
                    }
                }

                // This is attached only after isChecked was set, so only user changes reach the
                // listener.
                alertsToggle?.setOnCheckedChangeListener { _, isChecked ->
                    listener.onSavedSearchAlertsEnabledChanged(savedSearch, isChecked)
                }
            } else {
                // Alerts are not offered for this vertical, so both the switch and its container
                // are hidden.
                alertsToggle?.apply { visibility = View.GONE }
                alertsContainer?.post { alertsContainer?.visibility = View.GONE }
            }

            // The same detach, set, reattach order keeps the stored preference, keyed by vertical
            // and search id, from being echoed back as a user change.
            displayOnHome?.setOnCheckedChangeListener(null)
            displayOnHome?.isChecked = UserPreferences.isSavedSearchEnabled(savedSearch.vertical, savedSearch.id)
            displayOnHome?.setOnCheckedChangeListener { _, isChecked ->
                listener.onSavedSearchDisplayOnHomeChanged(savedSearch, isChecked)
            }

            // This is called last, once all listeners are in place; it passes the inner switch
            // input, which is null when the display-on-home view is missing.
            listener.onSavedSearchViewInitialized(displayOnHome?.switchInput, savedSearch)
        }
    }

    companion object {
        /**
         * This is both the number of filter values shown while collapsed and the count above which
         * the more/less toggle is shown.
         */
        const val DEFAULT_NUM_VALUES_DISPLAYED = 6
    }
}
