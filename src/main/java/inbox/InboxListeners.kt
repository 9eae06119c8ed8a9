/*
 * Handles the inbox's dialog and banner clicks. ConfirmDeleteListener is built once per dialog
 * button and acts only when its own button is DELETE. It then logs an analytics event carrying the
 * number of ids, ends the activity's action mode and starts the view model's delete.
 * BannerClickHandler opens a banner's link with a view intent and hides the banner container when
 * it is closed.
 */
package inbox

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.viewModelScope
import banners.Banner
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.feature.messages.inbox.InboxActivity
import kotlinx.coroutines.launch
import widgets.OnBannerCloseClickListener
import widgets.OnBannerLinkClickListener

/** The delete dialog's buttons: [DELETE] deletes [ids] on the back end, [CANCEL] keeps them. */
class ConfirmDeleteListener(
    private val multiSelect: Boolean,
    private val ids: List<String>,
    private val activity: InboxActivity,
    private val button: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The dialog is dismissed for either button. The framework's which is ignored, and the
        // button this listener was built with decides whether anything else happens.
        dialog?.dismiss()
        if (button != DELETE) return
        val source = if (multiSelect) "messages pane|multiselect" else "messages pane|single select"
        Analytics.triggerGaEvent(source, "message delete|confirm", ids.size.toString())
        activity.actionMode?.finish()
        val viewModel = activity.viewModel
        // Launched in the view model's scope, so the delete is tied to the view model's lifetime
        // rather than to the dialog.
        viewModel.viewModelScope.launch { viewModel.delete(ids) }
    }

    companion object {
        const val DELETE = 0
        const val CANCEL = 1
    }
}

/** The inbox banner: a link opens its address, the close button hides the banner. */
class BannerClickHandler(private val activity: InboxActivity) : OnBannerLinkClickListener, OnBannerCloseClickListener {
    override fun onClick(banner: Banner, content: Banner.Content) {
        content.linkUrl?.let { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }

    override fun onClick(banner: Banner) {
        activity.findViewById<android.view.View>(com.dranovan.classifieds.R.id.custom_banner_container)?.visibility = android.view.View.GONE
    }
}
