package listing

import android.content.Context

/** The ids of the listings the user viewed, kept in the "listing_store" preferences file. */
class ListingStore(context: Context) {
    private val preferences = context.getSharedPreferences("listing_store", Context.MODE_PRIVATE)

    fun clear() {
        preferences.edit().clear().apply()
    }
}
