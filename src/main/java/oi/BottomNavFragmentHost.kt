package oi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import base.BottomNavigationRouter
import com.dranovan.classifieds.R
import com.dranovan.classifieds.fragment.BaseFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * A screen that shows one fragment, made by [createFragment], in its layout's
 * R.id.fragment_container, above the bottom navigation bar (R.id.bottomNavigation).
 * Implemented by activities only.
 */
interface BottomNavFragmentHost {

    fun createFragment(args: Bundle?): BaseFragment

    /** Hooks the layout's bottom navigation bar to the tab screens. */
    fun setUpViews() {
        val activity = this as AppCompatActivity
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
            ?.setOnItemSelectedListener { BottomNavigationRouter.open(activity, it) }
    }

    /** Shows the screen's fragment, made from the starting intent's extras; on recreation the restored one stays. */
    fun setUpContent() {
        val activity = this as AppCompatActivity
        if (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            replaceFragment(activity.intent.extras)
        }
    }

    /** Replaces the shown fragment with a new one made from [args]. */
    fun replaceFragment(args: Bundle?) {
        (this as AppCompatActivity).supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, createFragment(args))
            .commit()
    }
}
