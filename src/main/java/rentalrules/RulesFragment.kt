/*
 * Edits a rental listing's rules as a plain list. It starts from the host activity's rules, adds
 * trimmed and unique entries, removes one when it is tapped, and redraws the list after each
 * change. When the host calls handleBack, it saves the list through the host's factory, returns a
 * copy as the LISTING_RULES extra with RESULT_OK, and closes the activity.
 */
package rentalrules

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.rentals.activities.RentalRulesActivity

/**
 * The rules of a rental listing: the listing's rules (a tap removes one) and a field to add one.
 * Back keeps them and hands them back to the caller as LISTING_RULES.
 */
class RulesFragment : Fragment() {
    /**
     * This is the working copy. Every change goes here first, and show() mirrors it on screen.
     */
    private val rules = ArrayList<String>()
    private lateinit var list: LinearLayout

    private val host get() = requireActivity() as RentalRulesActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_rental_rules, container, false)
        list = view.findViewById(R.id.rules_list)
        rules.addAll(host.listingRules.orEmpty())
        val input = view.findViewById<EditText>(R.id.new_rule)
        view.findViewById<Button>(R.id.add_rule).setOnClickListener {
            val text = input.text.toString().trim()
            // Blank input and a rule already in the list are ignored, so the list never holds
            // duplicates.
            if (text.isNotEmpty() && text !in rules) {
                rules.add(text)
                input.text.clear()
                show()
            }
        }
        show()
        return view
    }

    private fun show() {
        list.removeAllViews()
        rules.forEach { rule ->
            list.addView(TextView(requireContext()).apply {
                text = rule
                setPadding(0, 24, 0, 24)
                setOnClickListener { rules.remove(rule); show() }
            })
        }
    }

    fun handleBack() {
        host.rulesViewModelFactory.saveRules(rules)
        host.setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("LISTING_RULES", ArrayList(rules)))
        host.finish()
    }

}
