package injection

import android.content.Context
import androidx.activity.contextaware.OnContextAvailableListener
import base.BaseActivity

/** Runs a screen's setup once it has its context: [INJECT] fills its dependencies. */
class ContextAvailableListener(private val activity: BaseActivity, private val action: Int) : OnContextAvailableListener {
    override fun onContextAvailable(context: Context) {
        when (action) {
            INJECT -> activity.injectDependencies()
        }
    }

    companion object {
        const val INJECT = 29
    }
}
