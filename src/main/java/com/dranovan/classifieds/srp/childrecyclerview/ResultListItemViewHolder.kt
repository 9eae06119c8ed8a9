package com.dranovan.classifieds.srp.childrecyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.srp.ResultListItem

/**
 * Base of the pages of one search result (flag, listing, contact): the vertical of the results and
 * the listener that the pages report to. It is also the click listener of the pages' contact
 * buttons: a click reports the bound listing and its row in the outer list.
 */
abstract class ResultListItemViewHolder(
    view: View,
    val vertical: Vertical,
    val onResultPagerListener: OnResultPagerListener?
) : RecyclerView.ViewHolder(view), View.OnClickListener {

    var item: ResultListItem? = null
        private set
    private var parentAdapterPosition: Int = RecyclerView.NO_POSITION

    /** Binds the page to [item]; [parentAdapterPosition] is the result's row in the outer list. */
    open fun bind(item: ResultListItem, onCloseClickListener: View.OnClickListener?, parentAdapterPosition: Int) {
        this.item = item
        this.parentAdapterPosition = parentAdapterPosition
    }

    override fun onClick(v: View) {
        val listing = item?.listing ?: return
        val listener = onResultPagerListener ?: return
        val position = parentAdapterPosition
        // The button's progress bar stands beside it in its wrapper; without one the button itself
        // stands in while the contact request runs.
        val progress = (v.parent as? View)?.findViewById<View>(R.id.progress_bar) ?: v
        when (v.id) {
            R.id.button_srp_call, R.id.call_button -> listener.onResultPagerCallClick(v, progress, listing, position)
            R.id.button_srp_text, R.id.text_button -> listener.onResultPagerTextClick(v, progress, listing, position)
            R.id.button_srp_email, R.id.email_button -> listener.onResultPagerEmailClick(v, progress, listing, position)
            R.id.button_srp_message -> listener.onResultPagerMessageClick(listing, position)
            R.id.button_srp_web, R.id.website_button -> listener.onResultPagerWebsiteClick(listing, position)
            R.id.button_srp_apply_now, R.id.apply_button -> listener.onResultPagerApplyClick(v, listing)
            R.id.button_srp_login_to_contact -> listener.onResultPagerLoginToContactClick(listing, position)
            R.id.button_srp_tour -> listener.onResultPagerTourClick(listing, position)
        }
    }
}
