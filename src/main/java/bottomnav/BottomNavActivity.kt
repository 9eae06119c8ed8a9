package bottomnav

import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import kotlinx.coroutines.launch

/** A screen with the bottom bar whose action bar is titled [getPageTitle], with the up arrow. */
abstract class BottomNavActivity : BaseActivity() {
    open suspend fun getPageTitle(): Any = ""

    fun setupDefaultToolbar() {
        setupToolbar()
        lifecycleScope.launch { setToolbarTitle(getPageTitle().toString()) }
    }
}
