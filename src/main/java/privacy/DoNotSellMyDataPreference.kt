package privacy

import android.content.Context

/**
 * The member's "do not sell my data" choice, kept as the IAB US privacy string ("1YYN" opted out,
 * "1YNN" not) in the app data preferences, where ad SDKs read it.
 */
class DoNotSellMyDataPreference(val context: Context) {
    fun setOptedOut(optedOut: Boolean) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(KEY, if (optedOut) OPT_OUT else OPT_IN)
            .apply()
    }

    companion object {
        const val PREFERENCES = "ksl_classifieds_app_data"
        const val KEY = "IABUSPrivacy_String"
        const val OPT_OUT = "1YYN"
        const val OPT_IN = "1YNN"
    }
}
