package placelisting

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import callbacks.ListingCallback
import categories.CategoryRepository
import com.dranovan.classifieds.feature.pal.data.models.JobPalListing
import com.dranovan.classifieds.feature.pal.viewmodels.PlaceListingJobsViewModel
import com.dranovan.classifieds.model.Photo
import com.dranovan.classifieds.model.Vertical
import dj.VerticalEvent
import events.AppEventSink
import howtoapply.ApplyOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import linktypes.LinkTypes
import listingdata.JobListing
import listings.Listing
import options.SelectionOption
import palmodels.ListingFactory
import palmodels.RenewListingState
import images.ImageConverter
import preferences.UserPreferencesRepository
import preferencesdao.PreferencesDao
import realm.CarMakesRepository
import user.UserData
import kotlin.coroutines.Continuation

/** What the jobs form tells its view model: the user's edits and the loads that answer. */
interface PlaceListingAction

class StepSelected(val step: Int) : PlaceListingAction
object ErrorDismissed : PlaceListingAction
class ApplyMethodSelected(val option: SelectionOption, val details: String?) : PlaceListingAction
class JobListingLoaded(val listing: JobListing) : PlaceListingAction
class JobOptionsLoaded(val options: List<SelectionOption>) : PlaceListingAction
class EmploymentTypeSelected(val option: SelectionOption) : PlaceListingAction
class CompanyNameChanged(val text: String) : PlaceListingAction
class JobCategorySelected(val option: SelectionOption) : PlaceListingAction
class JobTitleChanged(val text: String) : PlaceListingAction
class EmployerStatusSelected(val option: SelectionOption) : PlaceListingAction
class ZipCodeChanged(val text: String) : PlaceListingAction
class BenefitsChanged(val text: String) : PlaceListingAction
class BillingAddressChanged(val text: String) : PlaceListingAction
class BillingAddressLine2Changed(val text: String) : PlaceListingAction
class BillingCityChanged(val text: String) : PlaceListingAction
class BillingCountryChanged(val text: String) : PlaceListingAction
class BillingStateSelected(val option: SelectionOption) : PlaceListingAction
class BillingZipChanged(val text: String) : PlaceListingAction
class StartDateSelected(val option: SelectionOption) : PlaceListingAction
class PerkToggled(val option: SelectionOption) : PlaceListingAction
class ContactNameChanged(val text: String) : PlaceListingAction
class CardNumberChanged(val value: String) : PlaceListingAction
class HideEmailChanged(val hidden: Boolean) : PlaceListingAction
class HidePhoneChanged(val hidden: Boolean) : PlaceListingAction
class EducationLevelSelected(val option: SelectionOption) : PlaceListingAction
class ExpirationMonthChanged(val value: String) : PlaceListingAction
class ExpirationYearChanged(val value: String) : PlaceListingAction
class BillingFirstNameChanged(val text: String) : PlaceListingAction
class BillingLastNameChanged(val text: String) : PlaceListingAction
class PayToChanged(val text: String) : PlaceListingAction
class PayFromChanged(val text: String) : PlaceListingAction
class PayRangeTypeSelected(val option: SelectionOption) : PlaceListingAction
class DiscountCodeChanged(val text: String) : PlaceListingAction
class ResponsibilitiesChanged(val text: String) : PlaceListingAction
class RequirementsChanged(val text: String) : PlaceListingAction
class SecurityCodeChanged(val value: String) : PlaceListingAction
class ExperienceSelected(val option: SelectionOption) : PlaceListingAction
class AllowTextsChanged(val checked: Boolean) : PlaceListingAction
class TermsAcceptedChanged(val checked: Boolean) : PlaceListingAction
class PromptRequested(val request: String) : PlaceListingAction
object DiscountCodeApplied : PlaceListingAction
class PhotoSelected(val photo: Photo) : PlaceListingAction
object PhotoCleared : PlaceListingAction
object PhotoRefreshed : PlaceListingAction
/** Post the ad (then its prices) or, with [isSave], keep it as a draft. */
class BackgroundActionRequested(val source: String, val isSave: Boolean) : PlaceListingAction
class LinkClicked(val url: String) : PlaceListingAction
class PaymentMethodSelected(val paymentMethod: String?) : PlaceListingAction

/** What the photo screens hand back to the jobs form. */
interface PhotoResult
class PhotoPicked(val photo: Photo) : PhotoResult
object PhotoDeleted : PhotoResult

/** A change to the listing made elsewhere (the jobs form has none to follow). */
class ListingEvent(val listingId: String)

/** The jobs form's state: its input, the price quote, the messages of a refusal, the member and the zip's place. */
class PlaceListingJobsState(
    val input: RenewListingState,
    val details: jobs.JobsRepository.Pricing?,
    val errorMessages: List<Int>,
    val account: String?,
    val extras: binding.ListingBinding.Location?
) {
    val isLeaveConfirmationNeeded: Boolean get() = input.hasContent()

    /** An edit of the input clears the messages of a refusal; a load that answers keeps them. */
    fun with(input: RenewListingState = this.input, details: jobs.JobsRepository.Pricing? = this.details,
             extras: binding.ListingBinding.Location? = this.extras) =
        PlaceListingJobsState(input, details, if (input === this.input) errorMessages else emptyList(), account, extras)
}

/** The base of the jobs form's view model: its state, steps, prompts, links and leaving. */
abstract class BaseViewModel(
    val vertical: Vertical,
    private val savedStateHandle: SavedStateHandle,
    private val appEvents: AppEventSink,
    private val preferencesDao: PreferencesDao,
    private val imageConverter: ImageConverter,
    private val categoryRepository: CategoryRepository,
    private val linkTypes: LinkTypes,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val carMakesRepository: CarMakesRepository,
    private val userData: UserData,
    private val initialInput: RenewListingState
) : ViewModel() {
    val mutableState = MutableStateFlow(PlaceListingJobsState(initialInput, null, emptyList(), null, null))
    val uiState: StateFlow<PlaceListingJobsState> get() = mutableState

    /** The screen's requests (leave, back, posted), collected by the form's fragment; links it opens. */
    val navigation = MutableSharedFlow<FormNavigation>(extraBufferCapacity = 4)
    val links = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val prompts = MutableStateFlow<String?>(null)
    /** The back end's message when it refused the job's checkout or failed to load the form's choices. */
    val refusal = MutableStateFlow<String?>(null)
    var step: Int = 0
        private set

    abstract fun validate(): Boolean
    abstract fun onPhotoResult(result: PhotoResult)
    abstract fun onListingEvent(event: ListingEvent)
    abstract fun photoCount(): Int

    fun changeState(input: RenewListingState) {
        mutableState.update { it.with(input = input) }
    }

    /** The step survives the process being recreated. */
    fun prepare() {
        step = savedStateHandle.get<Int>(KEY_STEP) ?: 0
    }

    /** A new ad starts with the signed-in member as its contact. */
    fun loadInitialData() {
        val user = com.dranovan.classifieds.model.AppData.currentUser
        val input = mutableState.value.input
        val name = listOfNotNull(user.firstName, user.lastName).joinToString(" ").trim()
        changeState(input.copy(contactName = input.contactName.copy(value = input.contactName.value.ifEmpty { name }),
            email = input.email.copy(value = input.email.value.ifEmpty { user.email ?: "" })))
        mutableState.update { PlaceListingJobsState(it.input, it.details, it.errorMessages, user.memberId, it.extras) }
    }

    fun goToStep(step: Int, input: RenewListingState) {
        this.step = step
        savedStateHandle[KEY_STEP] = step
        changeState(input)
    }

    /** Back to the empty form (its loaded choices kept). */
    fun reset() {
        val input = mutableState.value.input
        changeState(initialInput.copy(jobCategory = initialInput.jobCategory.copy(options = input.jobCategory.options),
            employmentType = initialInput.employmentType.copy(options = input.employmentType.options),
            applyMethod = initialInput.applyMethod.copy(options = input.applyMethod.options),
            employerStatus = initialInput.employerStatus.copy(options = input.employerStatus.options)))
    }

    fun showPrompt(request: String, callback: ListingCallback) {
        prompts.value = request
    }

    fun openLink(url: String, external: Boolean, listingId: String?, listing: Listing?, source: String) {
        links.tryEmit(url)
    }

    fun screenSource(): String = "place_listing_" + vertical.apiName

    /** The ad being edited or renewed (the screen's "listingId" argument); null for a new one. */
    val editListingId: String? get() = savedStateHandle.get<String>("listingId")

    // The hosting activity's view of the form: whether leaving needs asking, and its request to leave.
    val stateHolder: BaseViewModel get() = this
    val flow: StateFlow<Screen> = MutableStateFlow(Screen(this))

    class Screen(private val model: BaseViewModel) {
        val state: PlaceListingJobsState get() = model.mutableState.value
    }

    fun dispatch(event: VerticalEvent, fromPhotoEvent: Boolean) {
        navigation.tryEmit(FormNavigation.ConfirmLeave(event.vertical))
    }

    companion object {
        private const val KEY_STEP = "step"
    }
}

/** Loads the form's choices: job categories, how to apply, and every option group of the jobs vertical. */
class StartupLoadJob(private val model: PlaceListingJobsViewModel, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val categories = runCatching { model.repository.categories() }
            .onFailure { model.refusal.value = it.message }.getOrDefault(emptyList())
        val options = runCatching { model.repository.options() }
            .onFailure { model.refusal.value = it.message }.getOrDefault(emptyList())
        val input = model.uiState.value.input
        model.changeState(input.copy(jobCategory = input.jobCategory.copy(options = categories),
            employmentType = input.employmentType.copy(options = options.filter { it.group == "employmentType" }),
            applyMethod = input.applyMethod.copy(options = ApplyOptions.all)))
        model.handleAction(JobOptionsLoaded(options), true)
    }
}

/** Counts the form's opening, new ad or renewal, once. */
class StartupObserveJob(private val model: PlaceListingJobsViewModel, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.analytics.logEvent(model.screenSource(), android.os.Bundle().apply { putBoolean("renew", model.isRenew) })
    }
}

/** An ad being edited or renewed ("listingId") fills the form from the back end. */
class StartupSyncJob(private val model: PlaceListingJobsViewModel, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val id = model.editListingId ?: return
        model.repository.getListing(id)?.let { model.handleAction(JobListingLoaded(it), true) }
    }
}

/** The posting's price under [discountCode]; a refused code shows the back end's message, a taken quote clears it. */
class PricingLoadJob(private val model: PlaceListingJobsViewModel, private val discountCode: String, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val pricing = runCatching { model.repository.pricing(discountCode) }
            .onFailure { model.refusal.value = it.message }.getOrNull() ?: return
        model.refusal.value = null
        model.mutableState.update { it.with(details = pricing) }
    }
}

/** The place of the zip typed in (null when the back end knows no such zip). */
class ZipLookupJob(private val model: PlaceListingJobsViewModel, private val zip: String, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val place = if (zip.length == 5) runCatching { model.repository.location(zip) }.getOrNull() else null
        model.mutableState.update { it.with(extras = place) }
    }
}

/** Checks the job out once the form passes its checks (a draft is kept unchecked), then tells the screen its id. */
class BackgroundActionJob(
    private val model: PlaceListingJobsViewModel, private val action: BackgroundActionRequested, completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!action.isSave && !model.validate()) return
        val state = model.uiState.value
        // The ad is placed in the city and state of its zip, as the back end knows them.
        val place = state.extras
        val listing = (ListingFactory.fromInput(state.input, model.currentListing?.id?.takeIf { it.isNotEmpty() }, "Stub", false)
            as JobPalListing).let { if (place == null) it else it.copy(city = place.city?.text ?: "", state = place.state?.text ?: "") }
        // A draft is kept as a stub; a job is posted only through checkout, which takes what it costs first.
        val posted = runCatching {
            if (action.isSave) model.repository.post(listing, "Stub") else model.repository.checkout(listing, listing.promoCode)
        }
        posted.exceptionOrNull()?.let { model.refusal.value = it.message; return }
        val id = posted.getOrThrow()
        model.changeState(model.uiState.value.input.copy(isSaved = true))
        model.navigation.emit(FormNavigation.Posted(id, action.isSave))
    }
}
