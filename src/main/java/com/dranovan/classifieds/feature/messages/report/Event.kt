package com.dranovan.classifieds.feature.messages.report

/** What the report-user screen is told: [ProgressEvent] when a report or block has gone through ([active]). */
sealed class Event {
    class ProgressEvent(val active: Boolean) : Event()
}
