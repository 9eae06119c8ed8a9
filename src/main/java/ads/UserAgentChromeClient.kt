package ads

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

/** Takes the user agent that a page logs to the console and keeps it for ad requests. */
class UserAgentChromeClient(private val adHelper: AdHelper) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        adHelper.userAgent = consoleMessage.message()
        return true
    }
}
