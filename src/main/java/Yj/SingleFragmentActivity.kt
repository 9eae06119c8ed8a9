package Yj

import android.os.Bundle
import base.BaseActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.fragment.BaseFragment

/**
 * A screen that shows one fragment: the screen's layout ([layoutId], from [BaseActivity]) holds it
 * in R.id.fragment_container, and [createFragment] makes it from the screen's extras.
 */
abstract class SingleFragmentActivity : BaseActivity() {

    abstract fun createFragment(bundle: Bundle?): BaseFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, createFragment(intent.extras))
                .commit()
        }
    }
}
