/*
 * Builds the debug menu in code, with no layout file: a vertical LinearLayout with one padded
 * TextView row per string id in LOGS. Tapping a row starts DebugLogActivity and passes the row's
 * position as the EXTRA_DEBUG_KIND number.
 */
package debugtools

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.debug.DebugLogActivity

/**
 * The debug menu that DebugMenuActivity shows: one row per debug log ([LogStore]: general,
 * analytics, commerce); a row opens DebugLogActivity on that log (EXTRA_DEBUG_KIND 1, 2, 3).
 */
class DebugMenuFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val menu = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        // The kind sent is the position plus one, so the first row sends 1, the second 2 and the
        // third 3. Reordering LOGS changes which number each title sends.
        LOGS.forEachIndexed { index, title ->
            val row = TextView(inflater.context).apply {
                setText(title)
                // Turns 16 dp into pixels; at a density of 2.0 that is 32 px on every side of the
                // row.
                val padding = (16 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    startActivity(
                        Intent(requireContext(), DebugLogActivity::class.java).putExtra("EXTRA_DEBUG_KIND", index + 1)
                    )
                }
            }
            menu.addView(row)
        }
        return menu
    }

    companion object {
        /**
         * The order of these titles sets the kind numbers the rows send.
         */
        private val LOGS = intArrayOf(R.string.debug_log_general, R.string.debug_log_analytics, R.string.debug_log_commerce)
    }
}
