/*
 * Shows a one-row list with the app's version name under a toolbar that has a back button, and
 * shows the bottom navigation bar. onCreate fills an InfoAdapter, binds it to the list and
 * registers this activity as the list's click listener. onStart marks the second navigation entry
 * as checked each time the screen becomes visible again.
 */
package com.dranovan.classifieds.feature.about

import adapters.InfoAdapter
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import io.AppVersion
import models.InfoItem
import base.BaseActivity

class AboutActivity : BaseActivity(), AdapterView.OnItemClickListener {

    var listView: ListView? = null
    var adapter: InfoAdapter? = null

    var bottomNavigation: BottomNavigationView? = null

    override val layoutId: Int
        get() = R.layout.activity_about

    override suspend fun getScreenName() = "Information"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.showBackButton = true

        this.setToolbarTitle(R.string.title_activity_info)

        val versionNumber = AppVersion.getVersionName(this)

        val lstViewItems = mutableListOf<InfoItem>()
        lstViewItems.add(InfoItem("Version: $versionNumber", false, false))

        this.adapter = InfoAdapter(this).apply {
            addAll(lstViewItems)
        }

        // A hard cast, so a missing or non-ListView view fails right here; that is why the later
        // !! on listView cannot meet null.
        listView = findViewById<View>(R.id.listView) as ListView
        listView?.adapter = adapter
        listView!!.onItemClickListener = this

        bottomNavigation = findViewById(R.id.bottom_navigation)
        // The safe call skips this step when the layout has no such container.
        findViewById<ConstraintLayout>(R.id.bottom_navigation_container)?.visibility = View.VISIBLE
        this.setupBottomNavigation()
    }

    /**
     * Returns true without calling super or inflating items, so the base class's menu setup never
     * runs for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean { // Do Nothing
        return true
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        val item = adapter?.getItem(position) as InfoItem?
        item ?: return
    }

    override fun onStart() {
        super.onStart()
        // Index 1 is the second menu entry; setting it in onStart re-selects it after returning
        // from another screen.
        bottomNavigation?.menu?.getItem(1)?.isChecked = true
    }
}
