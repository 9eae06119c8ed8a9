/*
 * Fetches the coupons of one listing over the Otto-based ApiBus and publishes them, sorted,
 * through the coupons StateFlow. load stores a request event, registers the anonymous subscriber
 * and posts the request. The subscriber accepts only the response that carries that same request
 * object, unregisters itself and writes the list into loaded. onCleared unregisters the subscriber
 * if load was ever called.
 */
package com.dranovan.classifieds.feature.coupons.viewmodels

import androidx.lifecycle.ViewModel
import couponstate.InitialState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import options.OptionsRepository
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.ServiceRequestEvents
import com.dranovan.classifieds.api.event.ServiceResponseEvents
import com.dranovan.classifieds.feature.coupons.data.models.Coupon
import com.dranovan.classifieds.model.Vertical
import com.squareup.otto.Subscribe
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CouponsViewModel @Inject constructor(
    private val repository: OptionsRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow<InitialState>(InitialState)
    val uiState: StateFlow<InitialState> = _uiState.asStateFlow()

    // used by feature/coupons/CouponsActivity.kt
    private val loaded = MutableStateFlow<List<Coupon>>(emptyList())
    /** The listing's running coupons, those without an end first, the rest by their end. */
    val coupons: StateFlow<List<Coupon>> = loaded.asStateFlow()

    private val responses = object {
        @Subscribe
        fun onCoupons(event: ServiceResponseEvents.Coupons) {
            // The identity check means that only the response to the latest request object is
            // used. Other responses are ignored, and the subscriber stays registered while it
            // waits.
            if (event.requestEvent !== request) return
            ApiBus.unregister(this)
            // A null coupon list becomes empty. Example: expirations [Mar, null, Jan] are sorted
            // to [null, Jan, Mar].
            loaded.value = event.coupons.orEmpty().sortedWith(compareBy(nullsFirst()) { it.expirationAsDate })
        }
    }
    private var request: ServiceRequestEvents.Coupons? = null

    /** Asks the services API for the coupons of the listing [id] ([vertical]: services). */
    fun load(id: String, vertical: Vertical) {
        // The request is stored before registering and posting, so onCoupons can compare the
        // response against it.
        request = ServiceRequestEvents.Coupons().apply { listingId = id }
        ApiBus.register(responses)
        ApiBus.postRequestWithoutId(request)
    }

    override fun onCleared() {
        // runCatching absorbs any exception from unregister, for example when onCoupons has
        // already unregistered the subscriber.
        if (request != null) runCatching { ApiBus.unregister(responses) }
    }
}
