package palstate

import analytics.AnalyticsTracker
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dranovan.classifieds.feature.pal.data.models.CarPalListing
import com.dranovan.classifieds.model.Vertical
import dj.VerticalEvent
import events.AppEventSink
import forminputs.DisplayText
import forminputs.PhotosInput
import images.ImageConverter
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import listings.Listing
import location.LocationProvider
import media.MediaUploader
import network.ApiFailure
import network.ApiSuccess
import palservice.PlaceListingService
import photos.PalPhoto
import placelisting.FormNavigation
import preferences.UserPreferencesRepository
import sheets.SheetButton
import user.UserData

/** A form that can tell whether leaving it would lose something. */
interface PlaceListingForm {
    fun hasContent(): Boolean
}

/** The form's state: its input, whether a call is under way, the sheet open, and the last request to the screen. */
sealed class PlaceListingState<I>(val form: I, val progress: Boolean, val dialog: String?, val navigation: FormNavigation?) {
    abstract fun withForm(form: I): PlaceListingState<I>
}

class PlaceListingEditing<I>(form: I, progress: Boolean, dialog: String?, navigation: FormNavigation?) :
    PlaceListingState<I>(form, progress, dialog, navigation) {
    override fun withForm(form: I) = PlaceListingEditing(form, progress, dialog, navigation)
}

class PlaceListingLoading<I>(form: I, progress: Boolean, dialog: String?, navigation: FormNavigation?) :
    PlaceListingState<I>(form, progress, dialog, navigation) {
    override fun withForm(form: I) = PlaceListingLoading(form, progress, dialog, navigation)
}

class PlaceListingReady<I>(form: I, progress: Boolean, dialog: String?, navigation: FormNavigation?) :
    PlaceListingState<I>(form, progress, dialog, navigation) {
    override fun withForm(form: I) = PlaceListingReady(form, progress, dialog, navigation)
}

/** Required fields are missing or wrong: [messages] are the string ids to show. */
class PlaceListingInvalid<I>(form: I, progress: Boolean, val messages: List<Int>, dialog: String?, navigation: FormNavigation?) :
    PlaceListingState<I>(form, progress, dialog, navigation) {
    override fun withForm(form: I) = PlaceListingInvalid(form, progress, messages, dialog, navigation)
}

/** A call failed: its [title] and [message] to show. */
class PlaceListingFailed<I>(
    form: I, progress: Boolean, val title: DisplayText?, val message: DisplayText?, dialog: String?, navigation: FormNavigation?
) : PlaceListingState<I>(form, progress, dialog, navigation) {
    override fun withForm(form: I) = PlaceListingFailed(form, progress, title, message, dialog, navigation)
}

/** The base of the car form's view model: its state, the sheets, leaving, zip look-up and posting the listing. */
abstract class PlaceListingViewModel<I : PlaceListingForm>(
    val vertical: Vertical,
    private val savedStateHandle: SavedStateHandle,
    private val appEvents: AppEventSink,
    private val mediaUploader: MediaUploader,
    private val imageConverter: ImageConverter,
    private val analyticsTracker: AnalyticsTracker,
    protected val listingService: PlaceListingService,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val locationProvider: LocationProvider,
    private val userData: UserData,
    initialForm: I
) : ViewModel() {
    val uiState = MutableStateFlow<PlaceListingState<I>>(PlaceListingEditing(initialForm, false, null, null))

    /** The screen's requests (leave, back, posted), collected by the form's fragment. */
    val navigationRequests = MutableSharedFlow<FormNavigation>(extraBufferCapacity = 4)

    /** The listing being edited (the screen's "listingId" argument); null for a new ad. */
    val editListingId: String? get() = savedStateHandle.get<String>("listingId")
    private var draftId: String? = null

    abstract fun validate(): Boolean
    abstract fun onPhotoEvent(event: PhotoEvent)
    abstract fun onVideoEvent(event: VideoEvent)
    abstract fun photoCount(): Int

    /** The draft this form continues, when the screen was given one. */
    fun initialize() {
        draftId = savedStateHandle.get<String>(KEY_DRAFT_ID)
    }

    /** The sheet that was open survives the process being recreated. */
    fun restoreState() {
        savedStateHandle.get<String>(KEY_SHEET)?.let { sheet ->
            uiState.update { PlaceListingEditing(it.form, it.progress, sheet, it.navigation) }
        }
    }

    fun draftListingId(): String? = draftId

    fun updateForm(form: I) {
        uiState.update { it.withForm(form) }
    }

    fun openSheet(sheet: String, form: I) {
        savedStateHandle[KEY_SHEET] = sheet
        uiState.update { PlaceListingEditing(form, it.progress, sheet, it.navigation) }
    }

    /** Closes the open sheet; its positive button on the leave sheet leaves through [onLeave]. */
    fun onSheetButtonClicked(button: SheetButton, onLeave: () -> Unit) {
        val sheet = uiState.value.dialog
        savedStateHandle.remove<String>(KEY_SHEET)
        uiState.update { PlaceListingEditing(it.form, it.progress, null, it.navigation) }
        if (sheet == SHEET_LEAVE && button == SheetButton.POSITIVE) onLeave()
    }

    fun close() = navigate(FormNavigation.Back)

    private fun navigate(request: FormNavigation) {
        navigationRequests.tryEmit(request)
    }

    suspend fun lookupLocation(zip: String, city: String, state: String): LocationProvider.Location? = locationProvider.lookup(zip)

    /**
     * Checks the form, then posts [listing] under [id] with [status] (the back end's own when null) and
     * tells the screen its id; a failure is shown on the form.
     */
    fun openPreview(screen: String, isEdit: Boolean, status: String?, listing: Listing?, id: String?, hasVideo: Boolean) {
        if (!validate() || listing == null) return
        uiState.update { PlaceListingEditing(it.form, true, it.dialog, it.navigation) }
        viewModelScope.launch {
            when (val result = listingService.createListing(listing, status, id)) {
                is ApiSuccess -> {
                    listingService.binding.uploadPhotos(vertical, result.data.listing.listingId(), (listing as? CarPalListing)?.photos.orEmpty())
                    uiState.update { PlaceListingReady(it.form, false, it.dialog, it.navigation) }
                    navigate(FormNavigation.Posted(result.data.listing.listingId(), isEdit))
                }
                is ApiFailure -> uiState.update {
                    PlaceListingFailed(it.form, false, null, DisplayText(result.error.message), it.dialog, it.navigation)
                }
            }
        }
    }

    // The hosting activity's view of the form: whether leaving needs asking, and its request to leave.
    val stateHolder: PlaceListingViewModel<I> get() = this
    val flow: StateFlow<PlaceListingViewModel<I>> = MutableStateFlow(this)
    val state: PlaceListingViewModel<I> get() = this
    val isLeaveConfirmationNeeded: Boolean get() = uiState.value.form.hasContent()

    fun dispatch(event: VerticalEvent, fromPhotoEvent: Boolean) {
        navigationRequests.tryEmit(FormNavigation.ConfirmLeave(event.vertical))
    }

    companion object {
        const val SHEET_LEAVE = "leave"
        private const val KEY_SHEET = "sheet"
        private const val KEY_DRAFT_ID = "draftListingId"

        /** The photos with the one at media slot [from] moved to [to]; a video holds the first slot. */
        fun reorderPhotos(from: Int, to: Int, photos: PhotosInput, hasVideo: Boolean): List<PalPhoto> {
            val shift = if (hasVideo) 1 else 0
            val items = photos.photos.toMutableList()
            if (from - shift !in items.indices || to - shift !in items.indices) return photos.photos
            items.add(to - shift, items.removeAt(from - shift))
            return items
        }
    }
}
