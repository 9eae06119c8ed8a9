package appevents

/** The app event that the notification settings changed; subscribers read them again. */
object UnitMarker
