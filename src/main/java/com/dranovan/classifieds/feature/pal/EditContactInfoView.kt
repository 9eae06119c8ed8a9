package com.dranovan.classifieds.feature.pal

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.dranovan.classifieds.R
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.FormCheckbox
import com.dranovan.classifieds.ui.views.TextInputView
import com.dranovan.classifieds.model.Vertical
import formatting.PhoneFormatWatcher
import form.BundleStateHolder
import form.ConditionHolder
import lookup.Resolver
import options.ApplyResult as FieldValue
import fields.StateOption
import contact.ContactInfo

class EditContactInfoView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    val name: TextInputView
    val email: TextInputView
    val phone: TextInputView
    val phoneAcceptsTexts: FormCheckbox
    val city: ExpandOptionButton
    val state: ExpandOptionButton
    val zip: TextInputView
    val saveAsContact: FormCheckbox

    init {
        inflate(context, R.layout.view_edit_contact_info, this)
        name = findViewById(R.id.contact_info_edit_name)
        email = findViewById(R.id.contact_info_edit_email)
        phone = findViewById(R.id.contact_info_edit_phone)
        phoneAcceptsTexts = findViewById(R.id.accepts_texts)
        city = findViewById(R.id.contact_info_edit_city)
        state = findViewById(R.id.contact_info_edit_state)
        zip = findViewById(R.id.contact_info_edit_zip)
        saveAsContact = findViewById(R.id.save_as_contact_checkbox)
        // Attached once here so later edits to the phone field pass through the formatter.
        phone.addTextWatcher(PhoneFormatWatcher(phone.editText))
    }

    suspend fun populateFields(info: ContactInfo, vertical: Vertical, resolver: Resolver) {
        var existingPhone = info.phone
        // The checkbox is read before it is set from info below, so the suffix follows its
        // previous state, not info.phoneAcceptsTexts.
        if (phoneAcceptsTexts.isChecked) {
            existingPhone = "${info.phone} (accepts texts)"
        }
        name.editText.setText(info.name)
        email.editText.setText(info.email)
        phone.editText.setText(existingPhone)
        phoneAcceptsTexts.isChecked = info.phoneAcceptsTexts
        info.city?.let { city.setSelectedValue(FieldValue.fromString(it)) }
        // A state the resolver does not return leaves the current selection unchanged.
        info.state?.let {
            val stateOption = resolver.lookup(vertical, "state", it) as StateOption?
            stateOption?.let { state.setSelectedValue(FieldValue.fromValue(it)) }
        }
        zip.editText.setText(info.zip)
    }

    fun collectContactInfo(): ContactInfo = ContactInfo().apply {
        name = this@EditContactInfoView.name.text.toString()
        email = this@EditContactInfoView.email.text.toString()
        // Stores the phone exactly as displayed, including any formatting or suffix in the text.
        phone = this@EditContactInfoView.phone.text.toString()
        phoneAcceptsTexts = this@EditContactInfoView.phoneAcceptsTexts.isChecked
        city = this@EditContactInfoView.city.firstSelectedKey
        state = this@EditContactInfoView.state.firstSelectedKey
        zip = this@EditContactInfoView.zip.text.toString()
    }

    /**
     * Required fields omit city, the texting checkbox and saveAsContact, which are only persisted.
     */
    fun getPersistableFields(): List<ConditionHolder> =
        listOf(name, email, phone, phoneAcceptsTexts, city, state, zip, saveAsContact)

    fun getRequiredFields(): List<BundleStateHolder> =
        listOf(name, email, phone, state, zip)
}
