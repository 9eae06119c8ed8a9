package runnables

import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity

/**
 * Work the home screen posts to run once its views are bound: [OPEN_INTENT] routes the intent it
 * was opened with (links, pushes) through HomeActivity.handleOpenIntent.
 */
class DelayedRunnable(private val action: Int, private val activity: HomeActivity) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        when (action) {
            OPEN_INTENT -> activity.handleOpenIntent(activity.intent)
        }
    }

    companion object {
        const val OPEN_INTENT = 10
    }
}
