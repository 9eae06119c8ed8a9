/*
 * Shows a message thread by placing a single ThreadFragment in the generic container layout, which
 * setUpLayout builds before any fragment lookup.
 */
package com.dranovan.classifieds.feature.messages.newThread

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import base.BaseActivity
import com.dranovan.classifieds.R
import thread.ThreadFragment

/*
 * Hosts a ThreadFragment that gets the intent extras as its arguments.
 */
class ThreadActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.generic_container_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        slideDown = false
        setUpLayout()
        var fragment: Fragment?
        val fm: FragmentManager = supportFragmentManager
        fragment = fm.findFragmentById(R.id.container)
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only on first creation; otherwise two would stack in the container.
        if (fragment == null) {
            fragment = ThreadFragment()
            fragment.arguments = intent.extras
            fm
                .beginTransaction()
                .add(R.id.container, fragment)
                .commit()
        }
    }
}
