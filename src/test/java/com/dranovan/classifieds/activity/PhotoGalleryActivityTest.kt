/*
 * Checks that tapping the photo pager on a listing's detail page starts the full-screen gallery.
 * The gallery's bottom bar must not be shown, and its photo pager must hold exactly one page.
 * DetailPage.open gets the listing, its title, the tap to make and the activity class expected,
 * and returns the started gallery.
 */
package com.dranovan.classifieds.activity

import androidx.viewpager.widget.ViewPager
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.clickable
import com.dranovan.classifieds.activity.DetailPage.open
import com.dranovan.classifieds.feature.gallery.PhotoGalleryActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** A photo on a listing's detail page opens the photos full screen, with no seller's Delete / Make Main Photo bar. */
@RunWith(HostRunner::class)
class PhotoGalleryActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            // Runs once before the class's tests, so the back end is already up when the detail
            // page asks for the listing.
            StubBackend.start()
        }
    }

    @Test
    fun aPhotoOpensTheGalleryFullScreen() {
        val gallery = open(GeneralListing().apply { id = "2001" }, "Oak dining table with six chairs",
            { clickable(it.findViewById(R.id.pager_photos)) }, PhotoGalleryActivity::class.java)
        assertFalse(gallery.findViewById<android.view.View>(R.id.bottom_bar).isShown)
        // The photo pager is found inside the contentFragment view, and its adapter must be
        // non-null. A count of 1 means the listing shows exactly one photo.
        assertEquals(1, gallery.findViewById<android.view.View>(R.id.contentFragment).findViewById<ViewPager>(R.id.photo_view_pager).adapter!!.count)
    }
}
