/*
 * Applies each alert-modal event to a single MutableStateFlow of AlertsModalState, replacing only
 * the field that the event concerns by copying the state. The flow must be assigned before
 * handleAlertsEvent runs. Each change goes through update, which reapplies the lambda if another
 * writer changed the value at the same time.
 */
package com.dranovan.classifieds.feature.search.srp.domain

import Gj.merge
import Zj.ActiveToggled
import Zj.AlertsEvent
import Zj.AlertsModalState
import Zj.AlertsSelected
import Zj.FilterChanged
import Zj.NotificationsToggled
import Zj.SelectionChanged
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ResultFragmentAlertsViewModel : ViewModel() {
    /**
     * Has no initializer, so it must be set from outside before the first event, or reading it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var _alertsModalFlow: MutableStateFlow<AlertsModalState>

    fun handleAlertsEvent(event: AlertsEvent) {
        when (event) {
            is AlertsSelected -> _alertsModalFlow.update {
                // Keeps the rest of the selection and passes the event's value to the selection's
                // copy.
                it.copy(
                    selection = it.selection.copy(event.value)
                )
            }

            is ActiveToggled -> _alertsModalFlow.update { it.copy(active = event.active) }

            is NotificationsToggled -> _alertsModalFlow.update {
                it.copy(notifications = event.enabled)
            }

            is FilterChanged -> _alertsModalFlow.update {
                it.copy(filters = it.filters.copy(query = event.query))
            }

            is SelectionChanged -> _alertsModalFlow.update {
                // The new id set comes from merge, called on the event's start with the current
                // ids and the event's end; the query and the other filter fields stay as they
                // were.
                val filters = it.filters.copy(
                    ids = event.start.merge(
                        it.filters.ids,
                        event.end
                    )
                )
                it.copy(filters = filters)
            }
        }
    }
}
