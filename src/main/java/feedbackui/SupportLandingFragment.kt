/*
 * Shows the support landing layout and wires its two rows to start activities. support_contact
 * opens SupportActivity and support_feedback opens FeedbackActivity, each with an explicit Intent
 * and no extras.
 */
package feedbackui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.feedback.FeedbackActivity
import com.dranovan.classifieds.feature.feedback.SupportActivity

/** Customer support's landing: contact support (the support form) or send feedback. */
class SupportLandingFragment : Fragment() {
    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.support_landing_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Listeners are set here, after onCreateView has returned the inflated view.
        view.findViewById<View>(R.id.support_contact).setOnClickListener {
            startActivity(Intent(requireContext(), SupportActivity::class.java))
        }
        view.findViewById<View>(R.id.support_feedback).setOnClickListener {
            startActivity(Intent(requireContext(), FeedbackActivity::class.java))
        }
    }
}
