/*
 * Provides the editable contact form for a listing and converts between a ListingContactInfo and
 * its input views. populate fills the fields from stored info and appends a texting suffix to the
 * phone text. toListingContactInfo builds a fresh object from the current input and strips that
 * same suffix, so a populate followed by a read gives back the plain phone. persistableFields
 * holds all eight input views, while requiredFields holds only name, email, phone, state and zip;
 * both lists are rebuilt on each read.
 */
package com.dranovan.classifieds.feature.pal

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.dranovan.classifieds.R
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.FormCheckbox
import com.dranovan.classifieds.view.TextInputView
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.helper.PhoneNumberTextWatcher as PhoneFormatWatcher
import com.dranovan.classifieds.view.FormFieldObservable
import com.dranovan.classifieds.view.FormFieldPersistable
import com.dranovan.classifieds.model.BaseOption
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.ListingContactInfo as ContactInfo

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
        // The formatting watcher is attached once here and sees every later change to the phone
        // text.
        phone.addTextChangedListener(PhoneFormatWatcher(phone.editText))
    }

    fun populate(info: ContactInfo, vertical: Vertical) {
        var existingPhone = info.phone
        // The suffix is shown from info.acceptsTexts(), not the checkbox's previous state.
        if (info.acceptsTexts()) {
            // This suffix must stay identical to the one removed in toListingContactInfo, or a
            // populated phone would be saved with the suffix still on it.
            existingPhone = "${info.phone} (accepts texts)"
        }
        name.editText.setText(info.name)
        email.editText.setText(info.email)
        phone.editText.setText(existingPhone)
        phoneAcceptsTexts.isChecked = info.acceptsTexts()
        // A null city leaves the current selection unchanged; a non-null one is parsed with
        // SelectValue.fromString.
        info.city?.let { city.setSelectedValue(SelectValue.fromString(it)) }
        // A state with no option of the vertical leaves the current selection unchanged.
        info.state?.let {
            // Looks up the stored state key among the vertical's "state" options in the data
            // store. The selection is then built from the option's key and name.
            val stateOption = BaseOption.queryOptionWithKey(DataStore.getRealm(), vertical, "state", it)
            stateOption?.let { state.setSelectedValue(SelectValue.create(it.key, it.key, it.name)) }
        }
        zip.editText.setText(info.zip)
    }

    /**
     * Each call returns a new object. The checkbox, not the phone text, decides whether the phone
     * accepts texts.
     */
    fun toListingContactInfo(): ContactInfo = ContactInfo().apply {
        name = this@EditContactInfoView.name.text.toString()
        email = this@EditContactInfoView.email.text.toString()
        // Stores the phone as displayed, including any formatting, without the texting suffix.
        phone = this@EditContactInfoView.phone.text.toString().removeSuffix(" (accepts texts)")
        setAcceptsTexts(this@EditContactInfoView.phoneAcceptsTexts.isChecked)
        // Only the first selected key of each selector is kept.
        city = this@EditContactInfoView.city.getFirstSelectedKey()
        state = this@EditContactInfoView.state.getFirstSelectedKey()
        zip = this@EditContactInfoView.zip.text.toString()
    }

    val persistableFields: List<FormFieldPersistable>
        get() = listOf(name, email, phone, phoneAcceptsTexts, city, state, zip, saveAsContact)

    /**
     * City, the texting checkbox and saveAsContact are not in this list.
     */
    val requiredFields: List<FormFieldObservable>
        get() = listOf(name, email, phone, state, zip)
}
