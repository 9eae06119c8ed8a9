package com.dranovan.classifieds.app

import android.content.Context
import java.util.Locale

/** Small text utilities, set up with the application context at start. */
object Utilities {
    private var appContext: Context? = null

    @JvmStatic
    fun initInstance(context: Context) {
        appContext = context.applicationContext
    }

    /** "sedan" gives "Sedan"; the rest of the text is kept as it is. */
    @JvmStatic
    fun capitalizeFirstLetter(text: String): String =
        text.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
}
