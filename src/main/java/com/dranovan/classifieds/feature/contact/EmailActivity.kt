/*
 * Hosts the email-seller screen, built from extras on the launching intent: a listing, an optional
 * purchase listing, an analytics vertical, a screen type, a position, a slug and a car-dealer
 * flag. The dealer flag picks the toolbar title. The other values, apart from the slug, go into
 * the fragment. Without a listing the activity finishes at once. Back press and onCancel record
 * the same listing action through appConfigStore, cast to AnalyticsTrackerImpl, before the screen
 * closes.
 */
package com.dranovan.classifieds.feature.contact

import analytics.AnalyticsTrackerImpl
import android.os.Bundle
import base.BaseActivity
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import com.dranovan.classifieds.fragment.EmailSellerFragment as EmailFragment
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical

@AndroidEntryPoint
class EmailActivity : BaseActivity() {
    private var listing: Listing? = null
    var purchaseListing: Listing? = null

    private var analyticsVertical: Vertical? = null
    private var screenType: String? = null

    private  var listingPosition: Int = -1
    private var listingSlug: String = ""
    private var isCarDealer: Boolean = false


    override val layoutResId: Int
        get() = R.layout.full_screen_fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing vertical extra selects the first Vertical constant. An index outside the
        // enum's range throws.
        intent.let {
            listing = it.getSerializableExtra("EXTRA_LISTING") as Listing?
            purchaseListing =
                it.getSerializableExtra("EXTRA_PURCHASE_LISTING") as Listing?
            analyticsVertical = Vertical.values()[(intent.getIntExtra("EXTRA_ANALYTICS_VERTICAL",
                0))]
            screenType = it.getStringExtra("EXTRA_SCREEN_TYPE")
            listingPosition =  it.getIntExtra("EXTRA_LISTING_POSITION", -1)
            listingSlug = it.getStringExtra("EXTRA_LISTING_SLUG") ?: ""
            isCarDealer = it.getBooleanExtra("EXTRA_IS_CAR_DEALER", false)
        }

        if (isCarDealer) {
            setToolbarTitle(resources.getString(R.string.car_dealer_contact))
        } else {
            setToolbarTitle(resources.getString(R.string.email_seller))
        }

        // The fragment is built only when a listing arrived, so a null here means the screen has
        // nothing to show.
        val emailFragment: EmailFragment? = listing?.let {
            EmailFragment.create(it, purchaseListing, analyticsVertical, screenType, listingPosition)
        }
        if (emailFragment != null) {
            // The fragment is added only on a fresh start, because after recreation the fragment
            // manager restores the earlier one and a second add would stack a duplicate. The
            // commit still runs, empty.
            supportFragmentManager.beginTransaction()
                .apply { if (savedInstanceState == null) add(R.id.container, emailFragment) }
                .commit()
        } else {
            finish()
        }
    }

    /**
     * Back press and onCancel send the identical tracking call with the same action code.
     */
    override fun onBackPressed() {
        (appConfigStore as AnalyticsTrackerImpl).trackListingAction(6, listing, analyticsVertical, false)
        super.onBackPressed()
    }

    override fun onCancel() {
        (appConfigStore as AnalyticsTrackerImpl).trackListingAction(6, listing, analyticsVertical, false)
        finish()
    }
}
