package cj

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.checkout.CheckoutActivity
import com.dranovan.classifieds.feature.pal.activities.PlaceListingActivity
import com.dranovan.classifieds.feature.pal.activities.PlaceListingPricingActivity
import com.dranovan.classifieds.feature.pal.viewmodels.PlaceListingGeneralViewModel
import di.ComponentViewModelFactory
import dj.VerticalEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import placelisting.FormNavigation

/** The general form of the place-a-listing screen (hosted by PlaceListingActivity under TAG_PLACE_AD_FRAGMENT). */
open class GeneralListingFragment : Fragment() {
    private val model: PlaceListingGeneralViewModel by viewModels()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ComponentViewModelFactory(MembersInjection.appComponent(requireActivity().application))

    fun getViewModel(): PlaceListingGeneralViewModel = model

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { GeneralListingForm(model) } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An edited listing still waiting for payment goes to checkout.
        viewLifecycleOwner.lifecycleScope.launch {
            navigation.Navigator.paymentRequests.collect {
                startActivity(android.content.Intent(requireContext(), CheckoutActivity::class.java)
                    .putExtra("listingId", arguments?.getString("listingId")).putExtra("vertical", model.vertical.ordinal)
                    .putExtra("entryType", arguments?.getInt("entryType") ?: 0))
            }
        }
        followNavigation(model.navigation, model.vertical)
    }
}

/**
 * Stand-in for the forms of the verticals whose view models are not in the build yet
 * (services): it holds nothing, so leaving needs no confirmation.
 */
class PendingForm {
    val stateHolder: PendingForm get() = this
    val flow = MutableStateFlow(this)
    val state: PendingForm get() = this
    val isLeaveConfirmationNeeded = false

    fun dispatch(event: VerticalEvent, fromPhotoEvent: Boolean) = Unit
}

/** A place-a-listing form whose vertical's view model is not in the build yet: an empty page. */
open class PendingListingFragment : Fragment() {
    private val form = PendingForm()

    fun getViewModel(): PendingForm = form

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(requireContext())
}

class ServicesListingFragment : PendingListingFragment()

/**
 * Follows a form's navigation requests for PlaceListingActivity: asks before leaving, closes on Back
 * and closes with the listing's id once it is stored; a posted (not only saved) listing of [vertical]
 * goes on to its prices, the premium form and checkout, save a job, which its own form prices and checks out.
 */
fun Fragment.followNavigation(requests: kotlinx.coroutines.flow.Flow<FormNavigation>, vertical: com.dranovan.classifieds.model.Vertical) {
    viewLifecycleOwner.lifecycleScope.launch {
        requests.collect { request ->
            val activity = activity as? PlaceListingActivity ?: return@collect
            when (request) {
                is FormNavigation.ConfirmLeave -> AlertDialog.Builder(activity)
                    .setTitle(R.string.place_pal_textTitle_place_ad)
                    .setMessage(R.string.pal_leave_message)
                    .setPositiveButton(R.string.pal_leave) { _, _ ->
                        if (request.vertical != null) activity.selectVertical(request.vertical, false) else activity.finish()
                    }
                    .setNegativeButton(R.string.pal_stay, null)
                    .show()
                FormNavigation.Back -> activity.finish()
                is FormNavigation.Posted -> {
                    if (!request.saved && vertical != com.dranovan.classifieds.model.Vertical.Jobs)
                        startActivity(android.content.Intent(activity, PlaceListingPricingActivity::class.java)
                        .putExtra("vertical", vertical.ordinal).putExtra("listingId", request.listingId))
                    activity.setResult(android.app.Activity.RESULT_OK, activity.intent.putExtra("listingId", request.listingId))
                    activity.finish()
                }
            }
        }
    }
}
