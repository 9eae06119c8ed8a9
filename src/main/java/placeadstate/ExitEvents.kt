package placeadstate

/** The leave event the place-an-ad screen sends its compose item form (the target vertical, null to leave). */
typealias ItemFormExitEvent = dj.GeneralVerticalEvent
