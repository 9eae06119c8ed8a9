package appevents

/** The app event that the inbox's filter was opened. */
object FilterClickedEvent
