/*
 * Wraps Firebase Remote Config. initialize sets an in-app default and a minimum fetch interval,
 * then activates stored values and fetches new ones. Reads go straight to the Firebase instance,
 * and getStringAsLocalValue turns ad-placement codes into readable labels.
 */
package com.dranovan.classifieds.helper

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigManager {

    /**
     * Only TEST_GROUP has an in-app default; other keys fall back to the library's static defaults
     * until fetched values are activated.
     */
    private val defaults = mapOf<String, Any>(Pair(Keys.TEST_GROUP, "app"))

    fun initialize() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults)
        setConfigSettings()

        // Activation comes before the fetch, so values fetched now apply only after a later
        // activateAndFetch call.
        activateAndFetch()
    }

    fun activateAndFetch() {
        FirebaseRemoteConfig.getInstance().activate()
        FirebaseRemoteConfig.getInstance().fetch()
    }

    fun getString(key: String): String {
        return FirebaseRemoteConfig.getInstance().getString(key)
    }

    fun getBoolean(key: String): Boolean {
        return FirebaseRemoteConfig.getInstance().getBoolean(key)
    }

    fun getStringAsLocalValue(key: String): String {
        val actual = getString(key)

        // For example, "c_inline_only" under SRP_AD_PLACEMENT gives "C (Fixed-None, Inline-10)";
        // any unmatched value, unset included, gives the A label.
        return if (key == Keys.HOME_SCREEN_AD_PLACEMENT) {
            when (actual) {
                "b_top_and_inline" -> "B (Top + Inline)"
                else-> "A (Bottom)"
            }
        } else if (key == Keys.SRP_AD_PLACEMENT) {
            when (actual) {
                "b_fixed_top_with_inline" -> "B (Fixed-Top, Inline-12)"
                "c_inline_only" -> "C (Fixed-None, Inline-10)"
                "d_fixed_top_with_dense_inline" -> "D (Fixed-Top, Inline-10)"
                else -> "A (Fixed-Bottom, Inline-12)"
            }
        } else {
            // Keys without a label mapping return the raw value.
            actual
        }
    }

    private fun setConfigSettings() {
        val builder = FirebaseRemoteConfigSettings.Builder()
        // Fetches within 300 seconds of the last one are served from the cache instead of the
        // server.
        val settings = builder
            .setMinimumFetchIntervalInSeconds(300L) // 5 minutes
            .build()

        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(settings)
    }

    private fun setConfigSettingsForDebug() {
        val builder = FirebaseRemoteConfigSettings.Builder()
        val settings = builder
            .setMinimumFetchIntervalInSeconds(0L) // 0 seconds
            .build()

        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(settings)
    }


    /**
     * Parameter names as stored in Remote Config.
     */
    object Keys {
        const val TEST_GROUP = "testGroup"
        const val SHOW_LOGIN_TO_CONTACT = "showLoginToContact"
        const val HOME_SCREEN_AD_PLACEMENT = "homeScreenAdPlacement2"
        const val SRP_AD_PLACEMENT = "srpAdPlacement"
    }
}
