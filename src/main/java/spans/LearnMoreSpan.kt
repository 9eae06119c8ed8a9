package spans

import android.app.Activity
import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.ui.activities.BrowserActivity

/** The "Learn More." link of a help text: opens the help page [page] names in the in-app browser. */
class LearnMoreSpan(private val page: Int, private val activity: Activity) : ClickableSpan() {
    override fun onClick(widget: View) {
        val url = activity.resources.getStringArray(R.array.learn_more_pages)[page]
        activity.startActivity(Intent(activity, BrowserActivity::class.java).putExtra("ARG_URL", url))
    }
}
