package deeplink

/** The in-app places a link can open; Listing and Search carry an id or search filters. */
enum class DeepLinkType(vararg val paths: String) {
    Listing,
    Search,
    Profile("profile"),
    CustomizedHome("customizehome", "customizedhome"),
    PersonalizedHome("personalizedhome", "foryou"),
    Favorites("favorites"),
    Pal("pal", "placead", "sell"),
    SavedSearches("savedsearches"),
    Notifications("notifications"),
    MyListings("mylistings"),
    Messages("messages", "inbox"),
    Login("login"),
    DoNotSellMyData("donotsellmydata");

    companion object {
        /** The place named by a link's first path segment (case, '-' and '_' ignored). */
        fun fromPath(segment: String): DeepLinkType? {
            val key = segment.lowercase().replace("-", "").replace("_", "")
            return entries.firstOrNull { key in it.paths }
        }
    }
}
