package bannerrepo

import android.content.SharedPreferences
import banner.CustomBannerLocation
import banners.Banner
import com.google.gson.Gson
import com.google.gson.JsonParseException
import remoteconfig.RemoteConfig

/**
 * The custom banners, published as JSON in Remote Config under each location's key. A banner the
 * member closed stays hidden (its id is kept in [preferences]).
 */
class CustomBannerRepository(private val preferences: SharedPreferences, private val gson: Gson = Gson()) {

    /** The location's banner; null when none is published, it doesn't parse, or it was closed. */
    suspend fun getBanner(location: CustomBannerLocation): Banner? {
        val json = RemoteConfig.getString(location.key)
        if (json.isBlank()) return null
        val banner = try {
            gson.fromJson(json, Banner::class.java)
        } catch (e: JsonParseException) {
            null
        } ?: return null
        return banner.takeUnless { it.id != null && preferences.getBoolean(KEY_CLOSED + it.id, false) }
    }

    fun close(banner: Banner) {
        banner.id?.let { preferences.edit().putBoolean(KEY_CLOSED + it, true).apply() }
    }

    companion object {
        private const val KEY_CLOSED = "customBannerClosed_"
    }
}
