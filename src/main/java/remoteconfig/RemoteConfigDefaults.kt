package remoteconfig

/** The Remote Config values in force until a fetch brings others. */
object RemoteConfigDefaults {
    const val FEATURE_FLAGS_ENABLED = "feature_flags_enabled"
    const val SPLASH_ICON_ENABLED = "splash_icon_enabled"

    val values: Map<String, Any> = mapOf(
        FEATURE_FLAGS_ENABLED to true,
        SPLASH_ICON_ENABLED to true
    )
}
