package appconfig

import com.dranovan.classifieds.model.Vertical
import refine.SearchRefinement
import remoteconfig.RemoteConfig

/**
 * Which variants of the screens the app shows (Remote Config switches), and the search being
 * refined, which the home screen hands on to the results screen.
 */
object AppConfig {
    @JvmStatic
    var currentRefinement: SearchRefinement? = null

    @JvmStatic
    fun isComposeHomeEnabled(): Boolean = RemoteConfig.getBoolean("composeHomeEnabled")

    @JvmStatic
    fun isHomeInlineAdsEnabled(): Boolean = RemoteConfig.getBoolean("homeInlineAdsEnabled")

    @JvmStatic
    fun isMarketingOnboardingEnabled(): Boolean = RemoteConfig.getBoolean("marketingOnboardingEnabled")

    /** Compose results per vertical: "composeResultsEnabled_<vertical api name>". */
    @JvmStatic
    fun isComposeResultsEnabled(vertical: Vertical): Boolean =
        vertical.apiName != null && RemoteConfig.getBoolean("composeResultsEnabled_" + vertical.apiName)
}
