package placeadstate

/** The leave events the place-an-ad screen sends its compose forms (the target vertical, null to leave). */
typealias ItemFormExitEvent = dj.GeneralVerticalEvent
typealias JobPostingExitEvent = dj.CarsVerticalEvent
typealias ServicePostingExitEvent = dj.HomesVerticalEvent
