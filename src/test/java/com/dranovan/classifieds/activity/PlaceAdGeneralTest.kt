package com.dranovan.classifieds.activity

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.AddImagesView
import com.dranovan.classifieds.feature.pal.activities.EditContactInfoActivity
import com.dranovan.classifieds.fragment.MyListingsFragment
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.ExpandTextButton
import com.dranovan.classifieds.view.TextInputView
import com.facebook.drawee.view.SimpleDraweeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URL
import widgets.OptionButton

/** Place an ad in general: a changed form left with Save is kept on the back end as a stub under the id it gives, which My Listings badges Draft and whose Edit opens it as a draft. */
@RunWith(HostRunner::class)
class PlaceAdGeneralTest {

    @Test
    fun aChangedGeneralListingLeftWithSaveIsKeptOnTheBackEnd() {
        val activity = PlaceAdFromHome.open(Vertical.General)
        activity.findViewById<ExpandTextButton>(R.id.title_button).valueText = "Blue road bike"
        PlaceAdFromHome.leaveAndSave(activity, R.id.edit_price, "25")
        PlaceAdFromHome.waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)

        val kept = DataStore.getRealm().where(GeneralListing::class.java).findAll().filter { it.title == "Blue road bike" }
        assertEquals(1, kept.size)
        assertTrue(kept[0].isStub)
        assertFalse(kept[0].hasDraftListingId())

        // My Listings badges the stub's row Draft, and its Edit opens it as the draft it is, with Save for later.
        val screen = PlaceAdFromHome.myListings(Vertical.General)
        // pulled down to refresh, as the list opened before the save is kept
        screen.supportFragmentManager.fragments.filterIsInstance<MyListingsFragment>().first().onRefresh()
        PlaceAdFromHome.waitFor { PlaceAdFromHome.rowButton(screen, "Blue road bike", R.id.button_edit) != null }
        assertEquals(listOf("Draft"), DetailPage.texts(PlaceAdFromHome.rowButton(screen, "Blue road bike", R.id.badges_container)))
        PlaceAdFromHome.rowButton(screen, "Blue road bike", R.id.button_edit)!!.performClick()
        val form = Robolectric.buildActivity(PlaceAdActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        assertTrue(form.findViewById<View>(R.id.save_for_later_button).isShown)
    }
}

/** My Listings -> Classifieds -> an ad -> Edit: the form shows the ad's title, description and condition; the market, seller, condition and price picks saved reach the back end (a new main phone leaves its cell number), and the next Edit shows the seller picked; a photo added is kept, and one removed on a later Edit is deleted. */
@RunWith(HostRunner::class)
class PlaceAdGeneralEditTest {
    companion object {
        /** The back end is up when the app starts, so its categories are loaded before the ad is read. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun editShowsTheAdAndSaveSendsItsPicks() {
        val screen = PlaceAdFromHome.myListings(Vertical.General)
        val edit = { PlaceAdFromHome.rowButton(screen, "Oak dining table with six chairs", R.id.button_edit) }
        PlaceAdFromHome.waitFor { edit() != null }
        edit()!!.performClick()
        val form = Robolectric.buildActivity(PlaceAdActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        fun <T : View> field(id: Int): T = form.findViewById(id)
        val shown = { listOf(R.id.title_button, R.id.description_button, R.id.condition_button).map { field<OptionButton>(it).getDisplayText().toString() } }
        val ad = listOf("Oak dining table with six chairs", "Solid oak, seats six, light wear.", "Used")
        PlaceAdFromHome.waitFor { shown() == ad }
        assertEquals(ad, shown())

        field<View>(R.id.in_search_of_button).performClick()
        field<View>(R.id.business_button).performClick()
        field<ExpandOptionButton>(R.id.condition_button).setSelectedValues(arrayListOf(SelectValue("New", "New")))
        field<ExpandOptionButton>(R.id.price_option_button).setSelectedValues(arrayListOf(SelectValue("obo", "OBO")))
        PlaceAdFromHome.addGalleryPhoto(form, "chair.png")
        // A new main phone on the contact screen leaves the ad's cell number as it is.
        field<View>(R.id.edit_contact_info_button).performClick()
        val contact = shadowOf(form).nextStartedActivityForResult
        val contactScreen = Robolectric.buildActivity(EditContactInfoActivity::class.java, contact.intent).setup().get()
        PlaceAdFromHome.waitFor { !contactScreen.findViewById<ExpandOptionButton>(R.id.state_button).hasEmptyValue() }
        contactScreen.findViewById<TextInputView>(R.id.edit_phone_number).setText("801-555-0142")
        contactScreen.findViewById<View>(R.id.submit_button).performClick()
        shadowOf(form).receiveResult(contact.intent, shadowOf(contactScreen).resultCode, shadowOf(contactScreen).resultIntent)
        field<CheckBox>(R.id.terms_checkbox).isChecked = true
        field<View>(R.id.post_listing_button).performClick()
        val kept = { name: String -> Regex("\"$name\"\\s*:\\s*\"([^\"]*)\"").find(URL(StubBackend.start() + "/general/getListing?id=2001").readText())?.groupValues?.get(1) }
        PlaceAdFromHome.waitFor { kept("marketType") == "Wanted" }
        assertEquals(listOf("Wanted", "Business", "New", "obo", "(801) 555-0101"), listOf("marketType", "sellerType", "newUsed", "priceModifier", "cellPhone").map(kept))

        PlaceAdFromHome.waitFor { form.isFinishing }
        edit()!!.performClick()
        val again = Robolectric.buildActivity(PlaceAdActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        PlaceAdFromHome.waitFor { again.findViewById<OptionButton>(R.id.title_button).getDisplayText().toString() == ad[0] }
        assertTrue(again.findViewById<RadioButton>(R.id.business_button).isChecked)

        // The chair photo, kept on the back end, is removed (tapped, Remove, OK) and the ad saved: the back end deletes it,
        // and My Listings' row, loaded again, still shows the ad's main photo.
        PlaceAdFromHome.waitFor { again.findViewById<AddImagesView>(R.id.add_photo).photos.size == 2 }
        PlaceAdFromHome.removePhoto(again, 1)
        again.findViewById<CheckBox>(R.id.terms_checkbox).isChecked = true
        again.findViewById<View>(R.id.post_listing_button).performClick()
        val main = "https://photos.classifieds.example/2001/1.jpg"
        val photos = { URL(StubBackend.start() + "/general/getListing?id=2001").readText().substringAfter("\"photo\":[").substringBefore("]") }
        PlaceAdFromHome.waitFor { again.isFinishing && photos() == "\"$main\"" }
        assertEquals("\"$main\"", photos())
        val rowImage = { (PlaceAdFromHome.rowButton(screen, ad[0], R.id.image) as SimpleDraweeView?)?.controller.toString() }
        val before = rowImage()
        screen.supportFragmentManager.fragments.filterIsInstance<MyListingsFragment>().first().onRefresh()
        PlaceAdFromHome.waitFor { rowImage() != before }
        assertTrue(rowImage(), rowImage().contains("uri=$main"))
    }
}
