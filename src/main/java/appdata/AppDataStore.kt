package appdata

/** The app's data as the place-an-ad forms name it. */
typealias AppDataStore = AppDataImpl
