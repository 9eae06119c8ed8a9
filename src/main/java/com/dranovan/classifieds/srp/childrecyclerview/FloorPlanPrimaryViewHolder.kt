/*
 * Holds floor-plan result views and offers static bind helpers. Each helper takes a floor-plan
 * listing and one target view, so a caller can fill a matching view without a holder instance.
 * Text helpers pull format strings from the application context. The contact helpers show or hide
 * a wrapper from the listing's availability flags and skip null wrappers. Website and apply-now
 * wrappers are always hidden for floor plans.
 */
package com.dranovan.classifieds.srp.childrecyclerview

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.app.KslClassifiedsApplication
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.helper.ImageLoader
import com.dranovan.classifieds.helper.setVisible
import com.dranovan.classifieds.model.FloorPlanListing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.srp.SrpType

class FloorPlanPrimaryViewHolder(
    view: View, vertical: Vertical, resultPagerListener: OnResultPagerListener?, srpType: SrpType
) : PrimaryViewHolder(view, vertical, resultPagerListener, srpType) {
    @JvmField var priceRange: TextView = view.findViewById(R.id.price_range)
    @JvmField var bedBath: TextView = view.findViewById(R.id.bed_baths)
    @JvmField var sqft: TextView = view.findViewById(R.id.sqft)
    @JvmField var buttonTourWrapper: View = view.findViewById(R.id.button_tour_wrapper)
    @JvmField var buttonSrpTour: View = view.findViewById(R.id.button_srp_tour)

    companion object {
        // Loads the listing's default image into the given view through the shared image loader,
        // using the application context.
        fun bindImage(listing: FloorPlanListing, image: SimpleDraweeView) {
            ImageLoader.getInstance().loadImageNoReplace(
                KslClassifiedsApplication.appContext, listing.defaultImageUrl, image
            )
        }

        fun bindTitle(listing: FloorPlanListing, title: TextView) {
            title.text = listing.name
        }

        // The contact-for-price text is set first as the fallback. It is replaced by the
        // from-price text only when minPrice converts to a value above zero, so null or 0 keeps
        // the fallback.
        fun bindPrice(listing: FloorPlanListing, priceView: TextView) {
            priceView.setText(R.string.contact_seller_for_price)
            // Any exception while converting or formatting the price is swallowed, leaving the
            // fallback text shown.
            try {
                if ((listing.minPrice?.toInt() ?: 0) > 0) {
                    val context = KslClassifiedsApplication.appContext
                    priceView.text = String.format(
                        context.resources.getString(R.string.from_price),
                        FormatHelper.getPrice(listing.minPrice, false)
                    )
                }
            } catch (e: Exception) {
                // Ignore if the string doesn't have a price that we could format.
            }
        }

        // Uses the minimum bed and bath counts in the shared format string.
        fun bindBedBath(listing: FloorPlanListing, bedBath: TextView) {
            val context = KslClassifiedsApplication.appContext
            bedBath.text = String.format(
                context.resources.getString(R.string.beds_pipe_baths),
                listing.minBeds,
                listing.minBaths
            )
        }

        fun bindSqft(listing: FloorPlanListing, sqft: TextView) {
            // Cleared first so a recycled view never keeps the previous listing's size; it stays
            // empty when sqft is null or empty.
            sqft.text = ""
            if (!TextUtils.isEmpty(listing.sqft)) {
                val context = KslClassifiedsApplication.appContext
                sqft.text = String.format(
                    context.resources.getString(R.string.sqft),
                    listing.sqft
                )
            }
        }

        // Call, text and email wrappers follow the listing's availability flags, and a null
        // wrapper is simply skipped.
        fun bindCall(listing: FloorPlanListing, callWrapper: View?) {
            if (callWrapper != null) {
                callWrapper.setVisible(listing.callingAvailable())
            }
        }

        fun bindText(listing: FloorPlanListing, textWrapper: View?) {
            if (textWrapper != null) {
                textWrapper.setVisible(listing.textingAvailable())
            }
        }

        fun bindEmail(listing: FloorPlanListing, emailWrapper: View?) {
            if (emailWrapper != null) {
                emailWrapper.setVisible(listing.emailingAvailable())
            }
        }

        // Hidden for every floor plan; the listing is not consulted.
        fun bindWeb(listing: FloorPlanListing, webWrapper: View?) {
            if (webWrapper != null) {
                webWrapper.setVisible(false)
            }
        }

        fun bindApplyNow(listing: FloorPlanListing, applyNowWrapper: View?) {
            if (applyNowWrapper != null) {
                applyNowWrapper.setVisible(false)
            }
        }

        // Shown only when tourUrl is neither null nor empty.
        fun bindTour(listing: FloorPlanListing, tourWrapper: View?) {
            if (tourWrapper != null) {
                val hasTourUrl = !TextUtils.isEmpty(listing.tourUrl)
                tourWrapper.setVisible(hasTourUrl)
            }
        }
    }
}
