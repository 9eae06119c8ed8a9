package com.dranovan.classifieds.feature.debug.viewmodels

import events.AppEventSink as EventTracker
import androidx.lifecycle.ViewModel
import appdata.AppData

class DebugNewSrpViewModel(
    val repository: EventTracker,
    val appData: AppData,
) : ViewModel() {
    /**
     * A fixed list of two category names, kept in this order.
     */
    val categories = listOf("classifieds", "cars")
}
