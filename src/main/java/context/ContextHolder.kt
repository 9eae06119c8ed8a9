package context

import android.content.Context

/** Hands a view model the application's context. */
class ContextHolder(val context: Context)
