package repository

import android.content.Context
import android.widget.TextView

/**
 * The listing texts a detail screen shows; one per application.
 */
class ListingRepository private constructor(val context: Context) {

    /** Shows a description as plain text. */
    fun bindDescription(view: TextView, description: String) {
        view.setText(description, TextView.BufferType.NORMAL)
    }

    companion object {
        private var instance: ListingRepository? = null

        @JvmStatic
        fun getInstance(context: Context): ListingRepository =
            instance ?: ListingRepository(context.applicationContext ?: context).also { instance = it }
    }
}
