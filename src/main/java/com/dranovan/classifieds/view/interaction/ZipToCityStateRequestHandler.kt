package com.dranovan.classifieds.view.interaction

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import com.dranovan.classifieds.api.ApiRequester
import com.dranovan.classifieds.api.event.GeocodeRequestEvents
import com.dranovan.classifieds.api.event.GeocodeResponseEvents
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.TextInputView

/** Calls onZip with each complete (five-digit) zip typed into the field. */
internal fun watchZip(zipField: TextInputView, onZip: (String) -> Unit) {
    zipField.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            val zip = s?.toString()?.trim() ?: return
            if (zip.length == 5 && zip.all { it.isDigit() }) onZip(zip)
        }
    })
}

/**
 * Fills a form's city field and state button from the zip typed into its zip field, through the
 * geocoder, while enabled (a form turns it off while it fills the fields itself).
 */
class ZipToCityStateRequestHandler {
    private var enabled = true
    private var zipField: TextInputView? = null
    private var cityField: TextInputView? = null
    private var stateButton: ExpandOptionButton? = null

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun addZipFieldGeoCodeUpdateCityState(requester: ApiRequester, zipField: TextInputView?, cityField: TextInputView?, stateButton: ExpandOptionButton?) {
        this.zipField = zipField
        this.cityField = cityField
        this.stateButton = stateButton
        zipField ?: return
        watchZip(zipField) { zip ->
            if (enabled) requester.postApiRequest(GeocodeRequestEvents.ZipToCityState(zip))
        }
    }

    /** Only the answer for the zip the field still holds is applied. */
    fun onZipToCityStateResponse(context: Context, vertical: Vertical, event: GeocodeResponseEvents.ZipToCityState?) {
        if (event == null || event.hasError() || event.zip != zipField?.text?.toString()?.trim()) return
        if (!event.city.isNullOrEmpty()) cityField?.setText(event.city)
        if (!event.state.isNullOrEmpty()) stateButton?.setSelectedValue(SelectValue.buildFrom(event.state))
    }
}
