package navigation

/** A screen that starts other screens for a result. */
typealias Launcher = ActivityLauncher
