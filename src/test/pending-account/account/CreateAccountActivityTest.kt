package com.dranovan.classifieds.feature.account

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import appcontext.AppContextProvider
import com.dranovan.classifieds.R
import com.dranovan.classifieds.api.UserApi
import com.dranovan.classifieds.app.PageViewIdManager
import com.dranovan.classifieds.feature.messages.MessagesTestApplication
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog

/** Creating an account: the form goes to the back end, which registers the member; the thank-you dialog closes the screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MessagesTestApplication::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CreateAccountActivityTest {

    @Test
    fun registersTheNewMember() {
        StubBackend.start()
        // What the application does at start, while the messages' test application stands in for it.
        AppContextProvider.init(RuntimeEnvironment.getApplication())
        PageViewIdManager.initInstance(RuntimeEnvironment.getApplication())
        UserApi.initInstance(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(CreateAccountActivity::class.java).setup().get()
        fun field(id: Int, text: String) = activity.findViewById<TextInputView>(id).setText(text)
        field(R.id.edit_first_name, "Cora")
        field(R.id.edit_last_name, "Diaz")
        field(R.id.edit_email, "cora@example.com")
        field(R.id.edit_password, "pass1234")
        field(R.id.edit_confirm_password, "pass1234")
        activity.findViewById<TextView>(R.id.button_submit).performClick()

        var dialog: AlertDialog? = null
        val until = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            if (dialog?.findViewById<TextView>(android.R.id.message)?.text == activity.getString(R.string.your_new_account_is)) break
            Thread.sleep(20)
        }
        assertEquals(activity.getString(R.string.your_new_account_is), dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(activity.isFinishing)
    }
}
