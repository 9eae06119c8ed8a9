package com.dranovan.classifieds.feature.account

import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.dranovan.classifieds.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue

/** What the account screens (Create an account, Settings, Change Password) share as laid out. */
object AccountBar {
    /** [screen] has its bar, titled [title] and with the up arrow, and its bottom navigation ends inside the window. */
    fun assertBarAndBottomNavigation(screen: AppCompatActivity, title: String) {
        val bar = screen.supportActionBar
        assertEquals("the bar's title and up arrow", listOf(title, ActionBar.DISPLAY_HOME_AS_UP),
            listOf(bar?.title, bar?.displayOptions?.and(ActionBar.DISPLAY_HOME_AS_UP)))
        val navigation = screen.findViewById<View>(R.id.bottom_navigation)
        val bottom = IntArray(2).also { navigation.getLocationInWindow(it) }[1] + navigation.height
        assertTrue("the bottom navigation ends at $bottom, the window at ${screen.window.decorView.height}",
            navigation.isShown && bottom <= screen.window.decorView.height)
    }
}
