package com.dranovan.classifieds.view.interaction

import android.view.View
import com.dranovan.classifieds.api.ApiRequester
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.JobResponseEvents
import com.dranovan.classifieds.data.location.models.Location
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.TextInputView

/**
 * Offers the places (city and state) of the zip typed into a job form's zip field: the place
 * button is cleared and hidden while the zip changes, and a zip with one place gets it chosen.
 */
class ZipToLocationsRequestHandler {
    private var cityState: ExpandOptionButton? = null

    fun addZipFieldUpdateLocations(requester: ApiRequester, vertical: Vertical, zip: TextInputView, cityState: ExpandOptionButton) {
        this.cityState = cityState
        watchZip(zip) { zipCode ->
            cityState.setSelectedValues(null)
            cityState.visibility = View.GONE
            val request = JobRequestEvents.GetLocationsByZip()
            request.zip = zipCode
            requester.postApiRequest(request)
        }
    }

    fun onGetLocationsByZipResponse(event: JobResponseEvents.GetLocationsByZip) {
        val values = locationSelectValuesFromResponse(event)
        if (values.size == 1) cityState?.setSelectedValue(values[0])
    }

    fun locationsFromResponse(event: JobResponseEvents.GetLocationsByZip): ArrayList<Location> =
        ArrayList(event.locations ?: emptyList())

    /** Each place keyed by its slug and shown by its display text. */
    fun locationSelectValuesFromResponse(event: JobResponseEvents.GetLocationsByZip): ArrayList<SelectValue> {
        val values = ArrayList<SelectValue>()
        for (location in locationsFromResponse(event)) {
            values.add(SelectValue.build(location.slug, location.displayText, null, location.displayText))
        }
        return values
    }
}
