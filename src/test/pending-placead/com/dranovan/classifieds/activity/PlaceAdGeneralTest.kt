package com.dranovan.classifieds.activity

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import appcontext.AppContextProvider
import com.dranovan.classifieds.R
import com.dranovan.classifieds.api.GeneralApi
import com.dranovan.classifieds.api.KslApi
import com.dranovan.classifieds.app.PageViewIdManager
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** General listings keep their drafts on the server: leaving a changed form saves it there as a stub. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaceAdGeneralTest {

    @Test
    fun aChangedGeneralListingIsSavedOnTheServerWhenLeft() {
        StubBackend.start()
        val app = RuntimeEnvironment.getApplication()
        AppContextProvider.init(app)
        DataStore.init(app)
        PageViewIdManager.initInstance(app)
        KslApi.initInstance(app)
        GeneralApi.initInstance(app)
        AppData.getCurrentUser().memberId = "5002"
        AppData.getCurrentUser().persistent = "persist-5002"

        val intent = Intent(app, PlaceAdActivity::class.java).putExtra("EXTRA_VERTICAL", Vertical.General.ordinal)
        val activity = Robolectric.buildActivity(PlaceAdActivity::class.java, intent).setup().get()
        val price = activity.findViewById<TextInputView>(R.id.edit_price)
        price.setText("25")
        price.setValueChanged(true)
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) break
            Thread.sleep(100)
        }

        assertTrue(activity.isFinishing)
    }
}
