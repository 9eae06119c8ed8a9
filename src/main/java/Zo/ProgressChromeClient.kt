package Zo

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import base.BaseActivity

/** Shows a page's load progress in [progressBar] (hidden once loaded) and its title on [activity]'s bar. */
class ProgressChromeClient(private val activity: BaseActivity, private val progressBar: ProgressBar) : WebChromeClient() {

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        progressBar.progress = newProgress
        progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        activity.setToolbarTitle(title)
    }
}
