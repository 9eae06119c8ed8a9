package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity

/**
 * Ends the splash animation: with [action] OPEN_HOME the home screen opens once the animation has
 * played (or was cancelled) and the splash screen closes.
 */
class SplashAnimationListener(private val action: Int, private val activity: Activity) : AnimatorListenerAdapter() {
    private var done = false

    override fun onAnimationEnd(animation: Animator) {
        if (action != OPEN_HOME || done || activity.isFinishing) return
        done = true
        activity.startActivity(Intent(activity, HomeActivity::class.java))
        activity.finish()
    }

    companion object {
        const val OPEN_HOME = 1
    }
}
