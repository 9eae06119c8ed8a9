/*
 * Handles the thread screen's three taps, chosen by the target code given at construction, so one
 * class can serve as the listener of several views. LISTING opens an app deep link, built from the
 * listing's id and vertical, inside this app's own package. ATTACH starts the gallery picker for a
 * result. SEND starts sendMessage in the activity's lifecycle scope.
 */
package thread

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity
import deeplink.DeepLink
import imagepicker.ImagePicker
import kotlinx.coroutines.launch

/**
 * The taps of the thread screen: [LISTING] opens the listing the conversation is about, [ATTACH]
 * picks photos to send, [SEND] sends what was typed.
 */
class ThreadClickListener(private val activity: MessageThreadActivity, private val target: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (target) {
            // Does nothing while no listing has been bound yet.
            LISTING -> activity.listing?.let {
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("${DeepLink.APP_SCHEME}://listing/${it.id}?vertical=${it.vertical.apiName}"))
                        .setPackage(activity.packageName)
                )
            }
            ATTACH -> activity.launchForResult(ImagePicker.REQUEST_GALLERY, ImagePicker.galleryIntent())
            SEND -> {
                val text = activity.getInputText()
                // Empty input sends nothing.
                if (text.isEmpty()) return
                activity.lifecycleScope.launch { activity.viewModel.sendMessage(text) }
            }
        }
    }

    companion object {
        const val LISTING = 0
        const val ATTACH = 1
        const val SEND = 2
    }
}
