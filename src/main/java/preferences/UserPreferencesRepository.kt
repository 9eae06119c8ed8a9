package preferences

/** The signed-in user's stored preferences (home sections, saved settings). */
class UserPreferencesRepository
