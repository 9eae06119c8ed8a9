/*
 * Binds a contact card inside the result pager. It can force the card's height, and it decides
 * which contact buttons are visible from the listing, the vertical and the user's login state.
 * Button taps go to this holder as their click listener, while the close button gets the listener
 * handed in by the caller. Nothing listing-specific is bound when the item carries no listing.
 */
package com.dranovan.classifieds.srp.childrecyclerview

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.helper.ListingHelper
import com.dranovan.classifieds.helper.RemoteConfigManager
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.srp.ResultListItem

class ContactViewHolder(
    view: View,
    vertical: Vertical,
    val layoutHeight: Int?,
    onResultPagerListener: OnResultPagerListener?
) : ResultListItemViewHolder(
    view, vertical, onResultPagerListener
) {

	@JvmField val contactLayout: ConstraintLayout = view.findViewById(R.id.srp_contact_layout)
    @JvmField val cardView: MaterialCardView = view.findViewById(R.id.srp_card_view)
    @JvmField val contactName: TextView = view.findViewById(R.id.contact_name)
    @JvmField val contactCityState: TextView = view.findViewById(R.id.contact_address)
    @JvmField val closeButton: View = view.findViewById(R.id.close_button)
    @JvmField val callButton: MaterialButton = view.findViewById(R.id.call_button)
    @JvmField val textButton: MaterialButton = view.findViewById(R.id.text_button)
    @JvmField val emailButton: MaterialButton = view.findViewById(R.id.email_button)
    @JvmField val saveButton: MaterialButton = view.findViewById(R.id.save_button)
    @JvmField val applyButton: MaterialButton = view.findViewById(R.id.apply_button)
    @JvmField val websiteButton: MaterialButton = view.findViewById(R.id.website_button)

	override fun bind(item: ResultListItem, onCloseClickListener: View.OnClickListener?, parentAdapterPosition: Int) {
        super.bind(item, onCloseClickListener, parentAdapterPosition)
        // The card itself takes no taps; only its buttons act.
        cardView.isClickable = false
        item.listing?.let { listing ->
            layoutHeight?.let {
                val layoutParams = contactLayout.layoutParams
                layoutParams.height = it
                contactLayout.layoutParams = layoutParams
            }
            // The website button is offered only for Services, and the apply button only for job
            // listings, whatever the listing's other flags say.
            val websiteAvailable = vertical == Vertical.Services && listing.websiteAvailable()
            var callAvailable = listing.callingAvailable()
            var textAvailable = listing.textingAvailable()
            var emailAvailable = listing.emailingAvailable()
            val applyAvailable = listing is JobListing
            // All three conditions must hold to hide call, text and email. For example, a
            // logged-out user, a listing that needs login and the remote flag turned on leave only
            // apply (jobs) and website (Services) possibly visible.
            if (!AppData.currentUser.isLoggedIn && ListingHelper.isLoginRequiredForContact(
                    listing
                ) && RemoteConfigManager.getBoolean("showLoginToContact")
            ) {
                // Disable the buttons so that users without an account can't contact the poster.
                callAvailable = false
                textAvailable = false
                emailAvailable = false
            }

            closeButton.setOnClickListener(onCloseClickListener)
            // Each contact button reports to this holder, which handles the tap.
            callButton.setOnClickListener(this)
            emailButton.setOnClickListener(this)
            textButton.setOnClickListener(this)
            saveButton.setOnClickListener(this)
            applyButton.setOnClickListener(this)
            websiteButton.setOnClickListener(this)

            // Services shows the full contact name; other verticals show only the first name.
            if (vertical == Vertical.Services) {
                contactName.text = listing.contactName
            } else {
                contactName.text = FormatHelper.getFirstName(listing.contactName)
            }

            contactCityState.text = FormatHelper.getCityState(listing.city, listing.state)
            callButton.visibility = if (callAvailable) View.VISIBLE else View.GONE
            textButton.visibility = if (textAvailable) View.VISIBLE else View.GONE
            emailButton.visibility = if (emailAvailable) View.VISIBLE else View.GONE
            // Save is always hidden here, even though it still receives a listener above.
            saveButton.visibility = View.GONE
            applyButton.visibility = if (applyAvailable) View.VISIBLE else View.GONE
            websiteButton.visibility = if (websiteAvailable) View.VISIBLE else View.GONE
        }
    }
}
