package com.dranovan.classifieds.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.UserRequestEvents
import com.dranovan.classifieds.api.event.UserResponseEvents
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.pal.AddImagesView
import com.dranovan.classifieds.feature.pal.activities.AppCropImageActivity
import com.dranovan.classifieds.feature.mylistings.MyListingsActivity
import com.dranovan.classifieds.feature.navigation.SplashActivity
import com.dranovan.classifieds.feature.navigation.nextStarted
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.LoginInfo
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The way into placing an ad from the app's start: sign in, home, My Listings of a vertical, Create. */
object PlaceAdFromHome {

    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Starts the back end and signs Ann (or the member given) in; gives the back end's address. */
    fun signIn(email: String = "ann@example.com", password: String = "secret123", memberId: String = "5001"): String {
        val backEnd = StubBackend.start()
        val info = LoginInfo()
        info.email = email
        info.password = password
        val signIn = object {
            @Subscribe
            fun onLogin(response: UserResponseEvents.Login) = AppData.updateLoginInfo(response.response)
        }
        ApiBus.register(signIn)
        ApiBus.postRequestWithoutId(UserRequestEvents.Login(info))
        waitFor { AppData.currentUser.memberId == memberId }
        ApiBus.unregister(signIn)
        return backEnd
    }

    /** Signs Ann (or whom [signedIn] signs in) in and opens home's My Listings of [vertical], as a link to it does. */
    fun myListings(vertical: Vertical, signedIn: () -> String = { signIn() }): MyListingsActivity {
        signedIn()
        val open = Intent().putExtra("EXTRA_OPEN_VIEW_TYPE", "myListings")
            .putExtra("EXTRA_OPEN_ENTITY_VERTICAL", vertical.ordinal)
        val home = Robolectric.buildActivity(HomeActivity::class.java, open).setup().get()
        var mine: Intent? = null
        // The home screen routes the intent it was opened with 300 ms after creation (its messages onboarding passed over).
        waitFor { mine = shadowOf(home).nextStartedActivity?.takeUnless { it.component?.className?.endsWith("MessagesOnboardingActivity") == true }; mine != null }
        assertEquals(MyListingsActivity::class.java.name, mine?.component?.className)
        return Robolectric.buildActivity(MyListingsActivity::class.java, mine).setup().get()
    }

    fun open(vertical: Vertical, signedIn: () -> String = { signIn() }): PlaceAdActivity {
        val myListings = myListings(vertical, signedIn)
        myListings.findViewById<View>(R.id.my_listings_create_listing).performClick()
        val create = shadowOf(myListings).nextStartedActivity
        assertEquals(PlaceAdActivity::class.java.name, create.component?.className)
        return Robolectric.buildActivity(PlaceAdActivity::class.java, create).setup().get()
    }

    /** Types into a form field, as the user does, then leaves with Back and answers Save. */
    fun leaveAndSave(activity: PlaceAdActivity, fieldId: Int, text: String) {
        val field = activity.findViewById<TextInputView>(fieldId)
        field.setText(text)
        field.setValueChanged(true)
        activity.onBackPressed()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** The text view showing [text] under [view], if any. */
    fun find(view: View?, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** The [buttonId] button of the list row on [screen] that shows [title]. */
    fun rowButton(screen: android.app.Activity, title: String, buttonId: Int): View? {
        var row = find(screen.findViewById(android.R.id.content), title)?.parent as? View
        while (row != null && row.findViewById<View>(buttonId) == null) row = row.parent as? View
        return row?.findViewById(buttonId)
    }

    // used by PlaceAdPhotosTest, PlaceAdPhotoOrderTest
    /** Picks [name], a small picture, from the gallery through the form's add-photo button; gives the crop screen's request. */
    fun addGalleryPhoto(activity: PlaceAdActivity, name: String): ShadowActivity.IntentForResult {
        val images = activity.findViewById<AddImagesView>(R.id.add_photo)
        images.addButtonClickListener.onClick(images)
        val sources = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        shadowOf(sources).clickOnItem(sources.listView.adapter.count - 1)
        shadowOf(Looper.getMainLooper()).idle()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        val file = File(activity.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivityForResult
    }

    // used by PlaceAdGeneralEditTest
    /** Taps the form's photo at [index] (one on the back end is fetched first) and answers its crop screen's Remove with OK. */
    fun removePhoto(activity: PlaceAdActivity, index: Int) {
        activity.findViewById<AddImagesView>(R.id.add_photo).photosRecyclerView.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        var crop: ShadowActivity.IntentForResult? = null
        waitFor { crop = shadowOf(activity).nextStartedActivityForResult?.takeIf { it.intent.component?.className == AppCropImageActivity::class.java.name }; crop != null }
        val cropper = Robolectric.buildActivity(AppCropImageActivity::class.java, crop!!.intent).setup().get()
        cropper.findViewById<View>(R.id.edit_button).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).receiveResult(crop!!.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
    }

    // used by OpenTabLinkTest, PlaceListingTest (openSell), PlaceListingCarsTest, PlaceListingJobsTest, PlaceListingHomesTest
    /** Opens [link] as the app's start does (the splash hands it on to home); gives what home starts for it. */
    fun fromLink(link: String): Intent? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        val homeIntent = nextStarted(splash)!!
        assertEquals(link, HomeActivity::class.java.name, homeIntent.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup().get()
        return nextStarted(home)
    }
}
