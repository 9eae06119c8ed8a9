package config

/** App-wide settings, as the conversation screen names them. */
typealias AppData = appdata.AppData
