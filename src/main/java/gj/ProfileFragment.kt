/*
 * Shows the member's name and email, read again on each resume. Each value comes from the shared
 * profile, and the app's current-user record fills in a field whose profile value is empty.
 */
package gj

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dranovan.classifieds.R
import user.UserProfile
import wi.BottomNavActivity

/** The signed-in member's profile: name and email, and the way to edit the account. */
class ProfileFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.profile_edit_account).setOnClickListener {
            startActivity(Intent(requireContext(), com.dranovan.classifieds.feature.account.EditAccountActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // The host must be a BottomNavActivity, or this cast throws; a null profile is replaced by
        // a default UserProfile.
        val profile = (requireActivity() as BottomNavActivity).userData.profile.value ?: UserProfile()
        val user = com.dranovan.classifieds.model.AppData.getCurrentUser()
        // The name parts are joined after nulls are dropped and then trimmed, so a lone first name
        // shows without a trailing space.
        requireView().findViewById<TextView>(R.id.profile_name).text = profile.name.ifEmpty { listOfNotNull(user.firstName, user.lastName).joinToString(" ").trim() }
        requireView().findViewById<TextView>(R.id.profile_email).text = profile.email.ifEmpty { user.email.orEmpty() }
    }
}
