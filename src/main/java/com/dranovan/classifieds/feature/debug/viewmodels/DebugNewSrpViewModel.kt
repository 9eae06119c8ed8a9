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

    // used by feature/debug/DebugNewSrpActivity.kt: stores each category's switch (1 on, 0 off)
    // as the custom results JSON that the screen reads back
    fun saveCustomSrpJson(states: List<Pair<String, Boolean>>) {
        val json = com.google.gson.JsonObject()
        states.forEach { (category, enabled) -> json.addProperty(category, if (enabled) 1 else 0) }
        (appData as appdata.AppDataImpl).sharedPreferences.edit().putString("debug_custom_srp_json", json.toString()).apply()
    }
}
