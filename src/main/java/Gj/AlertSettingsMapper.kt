package Gj

import Hj.AlertSettings
import com.dranovan.classifieds.api.event.KslRequestEvents

/** The API's alert-settings update for a saved search: a channel is active when it has a frequency. */
object AlertSettingsMapper {
    fun toRequest(savedSearchId: String, settings: AlertSettings?): KslRequestEvents.UpdateAlertSettings? =
        settings?.let {
            KslRequestEvents.UpdateAlertSettings().apply {
                this.savedSearchId = savedSearchId
                emailActive = !it.emailFrequency.isNullOrEmpty()
                emailFrequency = it.emailFrequency
                pushActive = !it.pushFrequency.isNullOrEmpty()
                pushFrequency = it.pushFrequency
            }
        }
}
