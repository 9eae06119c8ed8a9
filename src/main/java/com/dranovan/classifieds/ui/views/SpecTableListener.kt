package com.dranovan.classifieds.ui.views

import models.SpecRow

/** Told of taps on a spec table's clickable rows. */
interface SpecTableListener {
    fun onSpecClick(specRow: SpecRow?)
}

/** A tap on [row]'s value ([index] 0) or on its action text (1) goes to [table]'s listener. */
class SpecRowClickListener(private val table: SpecTableView, private val row: SpecRow, val index: Int) :
    android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        table.listener?.onSpecClick(row)
    }
}
