package preferencesdao

/** The member's stored form preferences (the same store the general form uses). */
typealias PreferencesDao = preferences.UserPreferencesDao
