package config

import remoteconfig.RemoteConfig

/** The Remote Config text under [key]. */
fun i18n(key: String): String = RemoteConfig.getString(key)
