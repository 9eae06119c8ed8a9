/*
 * A layout lets the user pick how they can be contacted, in one of three modes chosen by
 * displayType: a messages switch, a single choice between messages and phone/email, or separate
 * checkboxes for messages, calls, texts and emails. Init inflates the layout, binds every child
 * view, attaches change listeners and clears the selections. Getters read only the controls of the
 * current mode and turn them into string keys ("phone", "text", "email", "messages",
 * "phoneEmail"), and setSelectedContactMethods maps such a list back onto those controls. So
 * displayType must be set before selections are read or written.
 */
package com.dranovan.classifieds.feature.pal

import Bg.ChangeReceiver
import com.dranovan.classifieds.model.Vertical
import Ih.BundleStateHolder
import K1.ColorResolver
import Wf.RadioCheckedListener
import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.dranovan.classifieds.R
import ug.ContactMethodCheckedListener
import ug.DisplayType
import ug.OnContactMethodSelectedChangeListener
import zg.ContactMethodFilter

class SelectContactMethodsView(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs), BundleStateHolder {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    var onContactMethodSelectedChangeListener: OnContactMethodSelectedChangeListener? = null

    /**
     * Every getter, setter, validation and warning method below branches on this value. Changing
     * it changes neither the checked state nor the visibility of any control in this class.
     */
    var displayType: DisplayType = DisplayType.MessagesToggle

    var vertical: Vertical = Vertical.Undefined


    lateinit var messagesToggleSwitch: SwitchMaterial
    lateinit var messagesToggleLabel: TextView
    lateinit var messagesToggleDescription: TextView

    lateinit var contactMethodsContainer: View
    lateinit var contactMethodsTitle: TextView
    lateinit var contactMethodsWarning: ConstraintLayout
    lateinit var contactMethodsSelectOneMessagesButton: MaterialRadioButton
    lateinit var contactMethodsSelectOnePhoneEmailButton: MaterialRadioButton
    lateinit var contactMethodsSelectOneWarning: TextView
    lateinit var contactMethodsSelectOnePhoneEmailDescription: TextView
    lateinit var contactMethodsSelectOneRadioGroup: RadioGroup
    lateinit var contactMethodsSelectManyContainer: LinearLayout
    lateinit var contactMethodsSelectManyAnnotation: TextView
    lateinit var contactMethodsSelectManyMessagesButton: CheckBox
    lateinit var contactMethodsSelectManyCallsButton: CheckBox
    lateinit var contactMethodsSelectManyTextsButton: CheckBox
    lateinit var contactMethodsSelectManyEmailsButton: CheckBox

    @JvmField
    var valueChanged = false

    init {
        // The layout must be inflated into this view first, because each findViewById below only
        // finds children that already exist.
        inflate(context, R.layout.select_contact_methods, this)

        messagesToggleSwitch = findViewById(R.id.select_contact_methods_messages_toggle_switch)
        // The second argument differs for each control: 0 for this switch, 1 to 4 for the four
        // checkboxes, and 1 for the radio group's own listener.
        messagesToggleSwitch.setOnCheckedChangeListener(ContactMethodCheckedListener(this, 0))
        messagesToggleLabel = findViewById(R.id.select_contact_methods_messages_toggle_label)
        messagesToggleDescription =
            findViewById(R.id.select_contact_methods_messages_toggle_description)
        // The string is parsed as HTML, and the movement method set next makes any links in it
        // respond to taps.
        messagesToggleDescription.text =
            Html.fromHtml(context.getString(R.string.new_contact_method_muted))
        messagesToggleDescription.movementMethod = LinkMovementMethod.getInstance()

        contactMethodsContainer = findViewById<View>(R.id.select_contact_methods_container)
        contactMethodsTitle = findViewById(R.id.select_contact_methods_title)

        contactMethodsWarning = findViewById<ConstraintLayout>(R.id.contact_methods_select_many_warning)

        contactMethodsSelectOneMessagesButton =
            findViewById(R.id.contact_methods_select_one_messages_radiobutton)

        contactMethodsSelectOnePhoneEmailButton =
            findViewById(R.id.contact_methods_select_one_phone_email_radiobutton)

        contactMethodsSelectOneWarning =
            findViewById<TextView>(R.id.contact_methods_select_one_warning_result)

        contactMethodsSelectOnePhoneEmailDescription =
            findViewById(R.id.contact_methods_select_one_phone_email_description)
        // The movement method is set here too, so links in the HTML text of this description can
        // be tapped.
        contactMethodsSelectOnePhoneEmailDescription.movementMethod =
            LinkMovementMethod.getInstance()
        contactMethodsSelectOnePhoneEmailDescription.text = Html.fromHtml(context.getString(R.string.ad_more_incentive))

        contactMethodsSelectOneRadioGroup = findViewById(R.id.contact_methods_select_one_radio_group)
        contactMethodsSelectOneRadioGroup.setOnCheckedChangeListener(RadioCheckedListener(this, 1))

        contactMethodsSelectManyContainer = findViewById(R.id.contact_methods_select_many_container)
        contactMethodsSelectManyAnnotation =
            findViewById<TextView>(R.id.contact_methods_select_many_annotation)

        contactMethodsSelectManyMessagesButton =
            findViewById(R.id.contact_methods_select_many_messages_checkbox)
        contactMethodsSelectManyMessagesButton.setOnCheckedChangeListener(
            ContactMethodCheckedListener(this, 1)
        )

        contactMethodsSelectManyCallsButton =
            findViewById(R.id.contact_methods_select_many_calls_checkbox)
        contactMethodsSelectManyCallsButton.setOnCheckedChangeListener(
            ContactMethodCheckedListener(this, 2)
        )

        contactMethodsSelectManyTextsButton =
            findViewById(R.id.contact_methods_select_many_texts_checkbox)
        contactMethodsSelectManyTextsButton.setOnCheckedChangeListener(
            ContactMethodCheckedListener(this, 3)
        )

        contactMethodsSelectManyEmailsButton =
            findViewById(R.id.contact_methods_select_many_emails_checkbox)
        contactMethodsSelectManyEmailsButton.setOnCheckedChangeListener(
            ContactMethodCheckedListener(this, 4)
        )

        // This runs after the listeners are attached, so any control the layout left checked
        // reports its unchecking through them. The messages switch is not touched.
        clearSelections()
    }

    // True when a selectable display type has at least one contact method checked.
    override fun hasValidSelection(): Boolean {
        // In MessagesToggle mode this always returns false, whatever the switch shows, so isValid
        // fails in that mode.
        when (displayType) {
            DisplayType.SelectOneContactMethods -> {
                return contactMethodsSelectOneMessagesButton.isChecked || contactMethodsSelectOnePhoneEmailButton.isChecked
            }

            DisplayType.SelectManyContactMethods -> {
                return (contactMethodsSelectManyMessagesButton.isChecked || contactMethodsSelectManyCallsButton.isChecked
                        || contactMethodsSelectManyTextsButton.isChecked || contactMethodsSelectManyEmailsButton.isChecked)
            }

            DisplayType.MessagesToggle -> {
                return false
            }
        }
    }

    /**
     * In single-choice mode one phone/email radio button stands for calls, texts and emails, so
     * this getter and the texts and emails getters all read that one button. In toggle mode each
     * of them returns true, matching the "phoneEmail" key that selectedContactMethods always adds
     * in that mode.
     */
    val callsContactMethodIsChecked: Boolean
        get() {
            when (displayType) {
                DisplayType.SelectOneContactMethods -> {
                    return contactMethodsSelectOnePhoneEmailButton.isChecked
                }

                DisplayType.SelectManyContactMethods -> {
                    return contactMethodsSelectManyCallsButton.isChecked
                }

                DisplayType.MessagesToggle -> {
                    return true
                }
            }
        }

    /**
     * For example, in multi-choice mode with only the texts checkbox checked, the calls check is
     * false, the texts check is true, so the result is true.
     */
    val callsTextsContactMethodIsChecked: Boolean
        get() {
            return callsContactMethodIsChecked || textsContactMethodIsChecked
        }

    val callsTextsEmailsContactMethodIsChecked: Boolean
        get() {
            return callsTextsContactMethodIsChecked || emailsContactMethodIsChecked
        }

    val emailsContactMethodIsChecked: Boolean
        get() {
            when (displayType) {
                DisplayType.SelectOneContactMethods -> {
                    return contactMethodsSelectOnePhoneEmailButton.isChecked
                }

                DisplayType.SelectManyContactMethods -> {
                    return contactMethodsSelectManyEmailsButton.isChecked
                }

                DisplayType.MessagesToggle -> {
                    return true
                }
            }
        }

    val textsContactMethodIsChecked: Boolean
        get() {
            when (displayType) {
                DisplayType.SelectOneContactMethods -> {
                    return contactMethodsSelectOnePhoneEmailButton.isChecked
                }

                DisplayType.SelectManyContactMethods -> {
                    return contactMethodsSelectManyTextsButton.isChecked
                }

                DisplayType.MessagesToggle -> {
                    return true
                }
            }
        }

    /**
     * A new list is built on every call, so changing the returned list does not affect the view.
     */
    val selectedContactMethods: MutableList<String>
        get() {
            var selectedContactMethods: MutableList<String> = mutableListOf<String>();

            when (displayType) {
                DisplayType.SelectOneContactMethods -> {
                    // The phone/email button is tested first, so if both radio buttons report
                    // checked, only "phoneEmail" is returned.
                    if (contactMethodsSelectOnePhoneEmailButton.isChecked) {
                        selectedContactMethods.add("phoneEmail")
                    } else if (contactMethodsSelectOneMessagesButton.isChecked) {
                        selectedContactMethods.add("messages")
                    }
                }

                DisplayType.SelectManyContactMethods -> {
                    // Keys are added in a fixed order: phone, text, email, messages. For example,
                    // calls and messages checked gives ["phone", "messages"].
                    if (contactMethodsSelectManyCallsButton.isChecked) selectedContactMethods.add("phone")
                    if (contactMethodsSelectManyTextsButton.isChecked) selectedContactMethods.add("text")
                    if (contactMethodsSelectManyEmailsButton.isChecked) selectedContactMethods.add("email")
                    if (contactMethodsSelectManyMessagesButton.isChecked) selectedContactMethods.add("messages")
                }

                DisplayType.MessagesToggle -> {
                    // Toggle mode always starts with "phoneEmail". With the switch on the result
                    // is ["phoneEmail", "messages"], otherwise ["phoneEmail"].
                    selectedContactMethods = (mutableListOf("phoneEmail"))
                    if (messagesToggleSwitch.isChecked) selectedContactMethods.add("messages")
                }
            }

            return selectedContactMethods
        }

    /**
     * This reads the visibility of the inner contact methods container, not of this view itself.
     */
    override fun isVisible(): Boolean {
        return contactMethodsContainer.visibility == View.VISIBLE
    }

    // No-op.
    fun setValueChanged(valueChanged: Boolean) {}

    fun clearSelections() {
        // clearCheck unchecks whichever radio button is checked, so the radio group's listener is
        // called if one was.
        contactMethodsSelectOneRadioGroup.clearCheck()

        contactMethodsSelectManyMessagesButton.isChecked = false
        contactMethodsSelectManyCallsButton.isChecked = false
        contactMethodsSelectManyTextsButton.isChecked = false
        contactMethodsSelectManyEmailsButton.isChecked = false
    }

    /**
     * In multi-choice mode the annotation text doubles as the warning: showing it turns the text
     * red and uses the message, or the default error string when the message is null or empty.
     * Hiding it restores the gray color and the normal annotation. In single-choice mode only the
     * warning's visibility changes and the message is not used. Toggle mode shows nothing.
     */
    override fun showWarning(message: String?, show: Boolean) {
        when (displayType) {
            DisplayType.SelectManyContactMethods -> {
                contactMethodsSelectManyAnnotation.setTextColor(
                    ColorResolver.getColor(
                        context,
                        if (show) R.color.error_red else R.color.gray
                    )
                )

                contactMethodsSelectManyAnnotation.text =
                    if (show) (if (message.isNullOrEmpty()) context.getString(R.string.contact_method_error) else message)
                    else context.getString(R.string.contact_methods_select_many_annotation)
            }

            DisplayType.MessagesToggle -> {}
            DisplayType.SelectOneContactMethods -> {
                contactMethodsSelectOneWarning.visibility = if (show) View.VISIBLE else View.GONE
            }
        }
    }

    fun notifyContactMethodsChanged(message: String?) {
        val listener = onContactMethodSelectedChangeListener
        if (listener != null) {
            // The listener must also implement ChangeReceiver, otherwise this cast throws a
            // ClassCastException. With no listener set, the receiver calls are skipped but the
            // warning is still cleared.
            val receiver = listener as ChangeReceiver
            receiver.setHasChanges(true)
            receiver.refreshState()
        }

        // Any warning that is showing is hidden as soon as the selection changes, in every mode.
        showWarning(null, false)

        setValueChanged(true)
    }

    override fun isValid(): Boolean {
        return hasValidSelection()
    }

    fun isMessagesChecked(): Boolean {
        when (displayType) {
            DisplayType.SelectOneContactMethods -> {
                return contactMethodsSelectOneMessagesButton.isChecked
            }

            DisplayType.SelectManyContactMethods -> {
                return contactMethodsSelectManyMessagesButton.isChecked
            }

            DisplayType.MessagesToggle -> {
                return messagesToggleSwitch.isChecked
            }
        }
    }

    /**
     * Keys are matched exactly. "phoneEmail" stands for calls, texts and emails, and unknown keys
     * are ignored. In single-choice mode, any of "phoneEmail", "phone", "text" or "email" checks
     * the phone/email radio button.
     */
    fun setSelectedContactMethods(selectedContactMethods: MutableList<String>) {
        when (displayType) {
            DisplayType.SelectOneContactMethods -> {
                contactMethodsSelectOneMessagesButton.isChecked = selectedContactMethods.contains("messages")
                contactMethodsSelectOnePhoneEmailButton.isChecked =
                    selectedContactMethods.contains("phoneEmail")
                            || selectedContactMethods.contains("phone")
                            || selectedContactMethods.contains("text")
                            || selectedContactMethods.contains("email")

                // The warning layout is shown whenever messages ends up unchecked, for example for
                // the list ["phone"].
                contactMethodsWarning.visibility = if (!isMessagesChecked()) View.VISIBLE else View.GONE
            }

            DisplayType.SelectManyContactMethods -> {
                // For example, ["phone", "messages"] checks messages and calls and unchecks texts
                // and emails, while ["phoneEmail"] checks calls, texts and emails and unchecks
                // messages.
                contactMethodsSelectManyMessagesButton.isChecked =
                    selectedContactMethods.contains("messages")
                contactMethodsSelectManyCallsButton.isChecked =
                    selectedContactMethods.contains("phoneEmail")
                            || selectedContactMethods.contains("phone")
                contactMethodsSelectManyTextsButton.isChecked =
                    selectedContactMethods.contains("phoneEmail")
                            || selectedContactMethods.contains("text")
                contactMethodsSelectManyEmailsButton.isChecked =
                    selectedContactMethods.contains("phoneEmail")
                            || selectedContactMethods.contains("email")

                contactMethodsWarning.visibility = if (!isMessagesChecked()) View.VISIBLE else View.GONE
            }

            DisplayType.MessagesToggle -> {
                // Only the switch is set here. The "phoneEmail" key has no control in this mode,
                // and the warning layout is left as it is.
                messagesToggleSwitch.isChecked = selectedContactMethods.contains("messages")
            }
        }
    }

    /**
     * Only multi-choice mode is affected. Starting from the current selection, it removes "email"
     * when the filter has no email, "phone" when it has no phone, and "text" when texting is
     * disabled. "messages" is never removed. For example, with everything checked, an empty email
     * and textEnabled false, [phone, text, email, messages] becomes [phone, messages]. The sizes
     * differ (4 and 2), so the shorter list is applied, which also updates the warning layout.
     */
    fun filterSelectedContactMethods(contactMethodFilter: ContactMethodFilter) {
        if (displayType == DisplayType.SelectManyContactMethods) {
            val filteredSelectedContactMethods = mutableListOf<String>()

            // This copy fixes the current selection. The getter called again in the size check
            // below sees the same controls, because nothing is changed until
            // setSelectedContactMethods runs.
            filteredSelectedContactMethods.addAll(selectedContactMethods)

            if ((contactMethodFilter.email.isNullOrEmpty())
                && filteredSelectedContactMethods.contains("email")
            ) {
                filteredSelectedContactMethods.remove("email")
            }
            if ((contactMethodFilter.phone.isNullOrEmpty()) && filteredSelectedContactMethods.contains("phone")) filteredSelectedContactMethods.remove(
                "phone"
            )
            if (!contactMethodFilter.textEnabled && filteredSelectedContactMethods.contains("text"))
                filteredSelectedContactMethods.remove("text")

            if (filteredSelectedContactMethods.size != selectedContactMethods.size) {
                // Some selected contact methods are unavailable, so reapply the filtered list.
                setSelectedContactMethods(filteredSelectedContactMethods)
            }
        }
    }

    /**
     * The same listener is attached to the controls of all three modes, including those the
     * current displayType does not use. The radio group and the text views do not get it.
     */
    fun setOnTouchListeners(touchListener: View.OnTouchListener) {
        messagesToggleSwitch.setOnTouchListener(touchListener)

        contactMethodsSelectOneMessagesButton.setOnTouchListener(touchListener)
        contactMethodsSelectOnePhoneEmailButton.setOnTouchListener(touchListener)

        contactMethodsSelectManyMessagesButton.setOnTouchListener(touchListener)
        contactMethodsSelectManyCallsButton.setOnTouchListener(touchListener)
        contactMethodsSelectManyTextsButton.setOnTouchListener(touchListener)
        contactMethodsSelectManyEmailsButton.setOnTouchListener(touchListener)
    }
}
