package analytics

import android.widget.TextView

/** A screen's ad settings: [config] names the view that labels its ad (null: the screen shows no ad label). */
class AdParams(val config: Config = Config()) {
    class Config(var adTextView: TextView? = null)
}
