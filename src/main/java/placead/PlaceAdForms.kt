package placead

import cj.CarsListingFragment
import cj.GeneralListingFragment
import cj.HomesListingFragment
import dj.VerticalEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/* The forms PlaceAdActivity hosts: the older forms (listing handed in) and the compose forms (listing id in the arguments). */
typealias GeneralFragment = com.dranovan.classifieds.fragment.PlaceAdGeneralFragment
typealias DealerExchangeFragment = com.dranovan.classifieds.fragment.PlaceAdCarsFragment
typealias RentalFragment = com.dranovan.classifieds.fragment.PlaceAdRentalHomesFragment

/** Whether leaving the form now needs its own confirmation. */
class FormExit(val exitForm: Boolean)
class FormPage(val data: FormExit)

/** A compose form's view model as PlaceAdActivity reads it: its leave state and the leave event it is sent. */
class FormLeaveModel(private val confirmationNeeded: () -> Boolean, private val send: (VerticalEvent, Boolean) -> Unit) {
    private val page: StateFlow<FormPage> get() = MutableStateFlow(FormPage(FormExit(confirmationNeeded())))
    val itemFormState: StateFlow<FormPage> get() = page
    val carFormState: StateFlow<FormPage> get() = page
    val homeFormState: StateFlow<FormPage> get() = page

    fun onEvent(event: VerticalEvent, fromPhotoEvent: Boolean) = send(event, fromPhotoEvent)
}

class ItemFormFragment : GeneralListingFragment() {
    val viewModel: FormLeaveModel
        @JvmName("leaveModel") get() = getViewModel().let { FormLeaveModel({ it.stateHolder.flow.value.state.isLeaveConfirmationNeeded }, it::dispatch) }
}

class CarsFormFragment : CarsListingFragment() {
    val viewModel: FormLeaveModel
        @JvmName("leaveModel") get() = getViewModel().let { FormLeaveModel({ it.stateHolder.flow.value.state.isLeaveConfirmationNeeded }, it::dispatch) }
}

class HomesFormFragment : HomesListingFragment() {
    val viewModel: FormLeaveModel
        @JvmName("leaveModel") get() = getViewModel().let { FormLeaveModel({ it.stateHolder.flow.value.state.isLeaveConfirmationNeeded }, it::dispatch) }
}
