/*
 * Lists legal documents as rows that each carry a web address, and opens the tapped row's address
 * with an ACTION_VIEW intent. It reuses the about layout and InfoAdapter. onCreate fills the
 * adapter and registers this activity as the click listener. onItemClick then looks the row up by
 * its position and hands its address to whichever app handles the view intent.
 */
package com.dranovan.classifieds.feature.about

import adapters.InfoAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import base.BaseActivity
import com.dranovan.classifieds.R
import models.InfoItem

class LegalActivity : BaseActivity(), AdapterView.OnItemClickListener {

    var listView: ListView? = null
    var adapter: InfoAdapter? = null

    override val layoutId: Int
        get() = R.layout.activity_about

    override suspend fun getScreenName() = "Legal"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.showBackButton = true

        this.setToolbarTitle(R.string.title_activity_legal)

        // The order items are added here is the order shown, and onItemClick's position indexes
        // straight into it.
        val lstViewItems = mutableListOf<InfoItem>()
        lstViewItems.add(InfoItem("Terms of Use", "https://support.classifieds.example/hc/en-us/articles/1260800721790-Terms-of-Use"))
        lstViewItems.add(InfoItem("Privacy Statement", "https://support.classifieds.example/hc/en-us/articles/1260800669529-Privacy-Statement"))
        lstViewItems.add(InfoItem("DMCA Notice", "https://support.classifieds.example/hc/en-us/articles/1260800721610-DMCA-Notice"))
        lstViewItems.add(InfoItem("Services Terms Of Use", "https://support.classifieds.example/hc/en-us/articles/8353049816987-Services-Review-Guidelines-and-Terms-of-Use"))
        this.adapter = InfoAdapter(this).apply {
            addAll(lstViewItems)
        }

        // A hard cast: a missing or non-ListView view fails here, which is why the !! that follows
        // cannot meet null.
        listView = findViewById<View>(R.id.listView) as ListView
        listView?.adapter = adapter
        listView!!.onItemClickListener = this
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // If the row or its url is null, nothing is launched.
        val item = adapter?.getItem(position) as InfoItem?
        item?.url?.let {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
        }
    }
}
