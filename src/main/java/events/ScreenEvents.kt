package events

import analytics.ScreenName

/** A screen was created; paired with [ScreenDestroyed]. */
data class ScreenCreated(val screen: ScreenName)

/** A screen was destroyed. */
data class ScreenDestroyed(val screen: ScreenName)
