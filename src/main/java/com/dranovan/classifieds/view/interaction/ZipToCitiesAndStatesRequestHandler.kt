/*
 * Keeps the city and state buttons between the zip watch and the response handler.
 * addZipFieldUpdateLocations stores them and sends a request for each five-digit zip.
 * onGetLocationsByZipResponse, called with the answer, shows the buttons again and picks any sole
 * value. The other methods turn the response's city and state names into lists of select values.
 */
package com.dranovan.classifieds.view.interaction

import android.view.View
import com.dranovan.classifieds.api.ApiRequester
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.TextInputView

/**
 * Offers the cities and states of the zip typed into a form's zip field: both buttons are cleared
 * while the zip changes (the city one, and the state one when asked, hidden until the answer), and
 * a zip with one city or one state gets it chosen.
 */
class ZipToCitiesAndStatesRequestHandler {
    private var city: ExpandOptionButton? = null
    private var state: ExpandOptionButton? = null
    /**
     * The response handler reads this again, so the state button is shown again only when it was
     * hidden here.
     */
    private var hideStateField = false

    fun addZipFieldUpdateLocations(requester: ApiRequester, vertical: Vertical, zip: TextInputView, city: ExpandOptionButton, state: ExpandOptionButton, hideStateField: Boolean) {
        this.city = city
        this.state = state
        this.hideStateField = hideStateField
        watchZip(zip) { zipCode ->
            city.setSelectedValues(null)
            state.setSelectedValues(null)
            city.visibility = View.GONE
            if (hideStateField) state.visibility = View.GONE
            requester.postApiRequest(GeneralRequestEvents.GetCitiesAndStatesByZip(zipCode))
        }
    }

    /**
     * Before any field is bound, the buttons are null and nothing changes. A list with two or more
     * values, or with none, leaves the choice to the user.
     */
    fun onGetLocationsByZipResponse(event: GeneralResponseEvents.GetCitiesAndStatesByZip) {
        city?.visibility = View.VISIBLE
        if (hideStateField) state?.visibility = View.VISIBLE
        val cities = citySelectValuesFromResponse(event)
        if (cities.size == 1) city?.setSelectedValue(cities[0])
        val states = stateSelectValuesFromResponse(event)
        if (states.size == 1) state?.setSelectedValue(states[0])
    }

    fun citiesFromResponse(event: GeneralResponseEvents.GetCitiesAndStatesByZip): ArrayList<String> =
        ArrayList(event.cities ?: emptyList())

    fun citySelectValuesFromResponse(event: GeneralResponseEvents.GetCitiesAndStatesByZip): ArrayList<SelectValue> =
        ArrayList(citiesFromResponse(event).mapNotNull { SelectValue.buildFrom(it) })

    fun statesFromResponse(event: GeneralResponseEvents.GetCitiesAndStatesByZip): ArrayList<String> =
        ArrayList(event.states ?: emptyList())

    fun stateSelectValuesFromResponse(event: GeneralResponseEvents.GetCitiesAndStatesByZip): ArrayList<SelectValue> =
        ArrayList(statesFromResponse(event).mapNotNull { SelectValue.buildFrom(it) })
}
