/*
 * Hosts the photo gallery full screen: it forwards the launching intent's extras to a
 * PhotoGalleryFragment and supplies the analytics screen name, photo count and ad slot for the
 * screen. onCreate copies the query and gallery list out of appData into fields. loadAdSlot and
 * buildExtras later read those fields, so both see null until onCreate has run. The fragment is
 * created only on a fresh start. After recreation the fragment manager brings back the existing
 * fragment with its arguments.
 */
package com.dranovan.classifieds.feature.gallery

import adslots.carAdSlot
import adslots.professionalAdSlot
import analytics.Position
import analytics.ScreenViewExtras
import android.os.Bundle
import androidx.fragment.app.commit
import base.BaseActivity
import category.GetCategory
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import com.dranovan.classifieds.model.CarListing
import listings.ProfessionalListing
import photogallery.PhotoGalleryFragment
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.Vertical
import verticalutils.isProfessionalVertical

@AndroidEntryPoint
class PhotoGalleryActivity : BaseActivity() {

    /** Get this from the AppData singleton. */
    private var galleryItems: List<Any>? = null

    @Inject
    lateinit var getCategory: GetCategory

    private var section: RefineOptions? = null

    override suspend fun getScreenName(): String {
        return "photo gallery"
    }

    override suspend fun loadAdSlot(): Any? {
        // The branch is picked by vertical before the cast. If the vertical is a car vertical but
        // the listing is not a CarListing, the result is null and the generic else branch is never
        // tried.
        val areCarsGallery = appData.listing?.vertical?.isCarVertical() == true
        val isJobsVertical = appData.listing?.vertical?.isProfessionalVertical() == true
        // This fallback matters only in the else branch. With no listing, both flags above are
        // false and the ad slot is built for defaultVertical.
        val mappedVertical = appData.listing?.vertical ?: defaultVertical

        return when {
            areCarsGallery -> (appData.listing as? CarListing)?.let {
                carAdSlot(it.adDetails(), Position.Photo)
            }
            isJobsVertical -> (appData.listing as? ProfessionalListing)?.let {
                professionalAdSlot(it.adDetails(), Position.Photo)
            }
            else -> analyticsTracker.createAdSlot(
                mappedVertical,
                section,
                Position.Photo,
                getCategory,
            )
        }
    }

    override val layoutResId: Int
        get() = R.layout.activity_photo_gallery

    override fun buildExtras(): ScreenViewExtras {
        return super.buildExtras().apply {
            // The count is sent as a string. A null gallery gives "0", and five items give "5".
            data.photoCount = (galleryItems?.size ?: 0).toString()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isFullScreen = true

        // These fields are cached here so that loadAdSlot (section) and buildExtras (galleryItems)
        // can read them later.
        section = appData.query
        galleryItems = appData.photoGallery
        setupSurface()

        // A null bundle means a first creation. Skipping this on recreation keeps a second
        // fragment from being stacked over the restored one.
        if (savedInstanceState == null) {
            // The extra must be a valid ordinal of Vertical. A missing extra gives 0, the first
            // entry, and an out-of-range value makes the index lookup throw.
            val vertical = Vertical.entries[intent.getIntExtra("EXTRA_VERTICAL", 0)]

            val startIndex = intent.getIntExtra("EXTRA_START_INDEX", 0)
            val videoUrl = intent.getStringExtra("EXTRA_VIDEO_URL")
            val listingId = intent.getStringExtra("EXTRA_LISTING_ID")
            val sellerId = intent.getStringExtra("EXTRA_SELLER_ID")
            val allowSave = intent.getBooleanExtra("EXTRA_ALLOW_SAVE", false)
            val isEligibleForCaramelPromo = intent.getBooleanExtra("EXTRA_IS_ELIGIBLE_FOR_CARAMEL_PROMO", false)
            val videoCurrentPosition = intent.getLongExtra("EXTRA_VIDEO_CURRENT_POSITION", 0)

            // These keys and value types (the vertical as its Int ordinal, the position as a Long)
            // match what PhotoGalleryViewModel reads from its SavedStateHandle. Renaming a key or
            // changing a type on one side only makes that value fall back to its default there.
            val fragment = PhotoGalleryFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_VERTICAL", vertical.ordinal)
                    putSerializable("EXTRA_LISTING_ID", listingId)
                    putSerializable("EXTRA_START_INDEX", startIndex)
                    putSerializable("EXTRA_VIDEO_URL", videoUrl)
                    putSerializable("EXTRA_ALLOW_SAVE", allowSave)
                    putSerializable("EXTRA_SELLER_ID", sellerId)
                    putSerializable("EXTRA_IS_ELIGIBLE_FOR_CARAMEL_PROMO", isEligibleForCaramelPromo)
                    putSerializable("EXTRA_VIDEO_CURRENT_POSITION", videoCurrentPosition)
                }
            }
            supportFragmentManager.commit { replace(R.id.contentFragment, fragment) }
        }
    }
}
