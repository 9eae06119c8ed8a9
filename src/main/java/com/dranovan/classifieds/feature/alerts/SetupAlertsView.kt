/*
 * Provides a form section with one switch that turns saved-search alerts on or off and a frequency
 * picker that is visible only while the switch is on. The chosen vertical decides whether the
 * frequency is read as an e-mail frequency or an in-app frequency. In-app alerts also need a
 * non-null listener and device push enabled. A check-change handler, reinstalled after every
 * programmatic change, blocks turning in-app alerts on while push is off. An ON_START lifecycle
 * callback turns the switch back off if push was disabled while the screen was away.
 */
package com.dranovan.classifieds.feature.alerts

import options.ApplyResult
import com.dranovan.classifieds.model.Vertical
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dranovan.classifieds.R
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.FormSwitch
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.view.OnSetupAlertsInteractionListener
import notificationmanager.NotificationManager2

class SetupAlertsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs, 0), LifecycleObserver {
    private val alertsSwitch: FormSwitch
    private val frequencyButton: ExpandOptionButton
    /**
     * Setting the vertical only relabels the switch; it does not re-check or change the current
     * switch state or frequency.
     */
    var vertical: Vertical = Vertical.Undefined
        set (value) {
            field = value

            val switchLabel = if (ListingTypeMeta.isSavedSearchInAppAlertsEnabled(value)) {
                context.getString(R.string.newListingAlertsStr)
            } else {
                context.getString(R.string.instantAlertsStr)
            }

            alertsSwitch.label.text = switchLabel
        }
    var listener : OnSetupAlertsInteractionListener? = null

    /**
     * Non-null only when the switch is on and the vertical does not use in-app alerts; it then
     * gives the key of the first selected frequency, or null if none is selected.
     */
    val emailFrequency: String?
        get() {
            return if (alertsSwitch.checked && !ListingTypeMeta.isSavedSearchInAppAlertsEnabled(vertical)) {
                frequencyButton.getFirstSelectedValue()?.key
            } else null
        }

    /**
     * Needs three things at once: the switch on, push reported as enabled (so a listener must be
     * set), and a vertical with in-app alerts. With no listener, inAppEnabled() is null, so this
     * is null.
     */
    val inAppFrequency: String?
        get() {
            val isFeatureEnabled = inAppEnabled() == true
            return if (alertsSwitch.checked && isFeatureEnabled && ListingTypeMeta.isSavedSearchInAppAlertsEnabled(vertical)) {
                frequencyButton.getFirstSelectedValue()?.key
            } else null
        }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.csv_setup_alerts, this, true)
        alertsSwitch = findViewById(R.id.csv_setup_alerts__swtch)
        frequencyButton = findViewById(R.id.csv_setup_alerts__frequency_btn)

        // Passing null installs the change handler without touching the switch's current state.
        setAlertsChecked(null)
        // With no listener the safe call yields null, so the elvis branch forwards the click to
        // the switch and toggles it instead.
        frequencyButton.setOnClickListener {
            // defer click to switch
            listener?.onSetupAlertsFrequencyClicked(frequencyButton) ?: alertsSwitch.performClick()
        }
        updateFrequencyVisibility()
    }

    fun disableAlerts() {
        setAlertsChecked(false)
        updateFrequencyVisibility()
    }

    fun enableAlerts() {
        setAlertsChecked(true)
        updateFrequencyVisibility()
        if (alertsSwitch.checked) {
            setAlertsFrequencyValue("immediately")
        }
    }

    fun updateFrequencyVisibility() {
        // INVISIBLE rather than GONE keeps the button's space in the layout while alerts are off.
        frequencyButton.visibility = if (alertsSwitch.checked) VISIBLE else INVISIBLE
    }

    private fun setAlertsChecked(checked: Boolean?) {
        alertsSwitch.setOnCheckedChangeListener(null)
        if (checked != null) {
            alertsSwitch.checked = checked
        }
        alertsSwitch.setOnCheckedChangeListener { _: CompoundButton, _: Boolean ->
            // In-app alerts can't be turned on while in-app notifications are disabled
            val vert = ListingTypeMeta.isSavedSearchInAppAlertsEnabled(vertical)
            // Fires only when the user has just turned the switch on for an in-app vertical with
            // push known to be off. A null inAppEnabled() (no listener) does not match false, so
            // the switch is then allowed on.
            if (vert && inAppEnabled() == false && alertsSwitch.checked) {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(context.getString(R.string.cannotSetAlertsMsg))
                builder.setPositiveButton(context.getString(R.string.gotIt)) { _: DialogInterface?, _: Int ->
                    // update alert to false
                    disableAlerts()
                }
                builder.setNegativeButton(context.getString(R.string.cancel), null)
                builder.create().show()
                // Reverts the switch at once, before the dialog is answered; "Got it" then calls
                // disableAlerts, which also hides the frequency button, while Cancel only
                // dismisses.
                setAlertsChecked(false)
            } else {
                updateFrequencyVisibility()
                if (alertsSwitch.checked) {
                    setAlertsFrequencyValue("immediately")
                }
            }
        }
    }

    /**
     * Builds the three known options and keeps those whose key equals frequency. For example,
     * "daily" selects the single daily entry, and an unknown key passes an empty list.
     */
    fun setAlertsFrequencyValue(frequency: String) {
        val setAlertFrequency = mutableListOf<ApplyResult>()
        setAlertFrequency.add(ApplyResult.create("immediately", context.getString(R.string.immediatelyStr), context.getString(
            R.string.immediatelyStr)))
        setAlertFrequency.add(ApplyResult.create("daily", context.getString(R.string.dailyStr), context.getString(R.string.dailyStr)))
        setAlertFrequency.add(ApplyResult.create("weekly", context.getString(R.string.weeklyStr), context.getString(R.string.weeklyStr)))
        val selectedFrequency = setAlertFrequency.filter {
            (it.key == frequency)
        }
        frequencyButton.setSelectedValues(ArrayList(selectedFrequency))
    }

    /**
     * Runs on ON_START, and only once the view has been added as an observer of some lifecycle. It
     * turns the switch off without the dialog when push was disabled in the meantime.
     */
    private fun checkInAppAlerts() {
        val vert = ListingTypeMeta.isSavedSearchInAppAlertsEnabled(vertical)
        if (vert && inAppEnabled() == false && alertsSwitch.checked) {
            // update alert to false
            setAlertsChecked(false)
            updateFrequencyVisibility()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        checkInAppAlerts()
    }

    /**
     * Dropping the listener here makes inAppEnabled() return null afterwards, and frequency clicks
     * fall back to toggling the switch.
     */
    override fun onDetachedFromWindow() {
        listener = null
        super.onDetachedFromWindow()
    }

    /** Whether the member takes in-app notifications (the device's push setting); null with no screen listening. */
    private fun inAppEnabled(): Boolean? = listener?.let { NotificationManager2(context).isPushEnabled }

    /** Turns alerts off and drops the chosen frequency (the save-search form is emptied). */
    fun clear() {
        disableAlerts()
        frequencyButton.clearSelection()
    }

    /** Turns alerts on (with the immediate frequency) or off. */
    fun toggle(on: Boolean) {
        if (on) enableAlerts() else disableAlerts()
    }

    /** Whether the chosen frequency goes by e-mail / in-app (see [emailFrequency], [inAppFrequency]). */
    val isEmailFrequencySet: Boolean
        get() = emailFrequency != null
    val isInAppFrequencySet: Boolean
        get() = inAppFrequency != null

    companion object {
        const val UNSET = 0
    }
}
