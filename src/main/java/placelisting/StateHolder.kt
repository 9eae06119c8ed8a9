package placelisting

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import audio.AudioRecorder
import binding.ListingBinding
import com.dranovan.classifieds.feature.pal.data.models.GeneralPalListing
import com.dranovan.classifieds.feature.pal.data.models.ListingType
import com.dranovan.classifieds.feature.pal.data.models.PalListing
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Vertical
import dj.VerticalEvent
import events.AppEventSink
import formfields.PhotosField
import formfields.PositionField
import images.ImageConverter
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import photos.PhotoItem
import preferences.UserPreferencesDao
import preferences.UserPreferencesRepository
import strings.StringProvider
import user.UserData

/** What every place-a-listing form holds: whether it has content to lose, and its photos. */
interface FormInput {
    fun hasContent(): Boolean
    fun isLocked(): Boolean
    fun withPhotos(photos: List<PhotoItem>): FormInput
}

/** A form's state: its input, whether a post is under way, a message banner, and the listing type. */
open class PalState<I : FormInput>(
    val input: I,
    val progress: Boolean,
    val banner: String?,
    val listingType: ListingType
) {
    /** Leaving now would lose what was typed in. */
    val isLeaveConfirmationNeeded: Boolean
        get() = !input.isLocked() && input.hasContent()
}

class FormState<I : FormInput>(input: I, progress: Boolean, banner: String?, listingType: ListingType) :
    PalState<I>(input, progress, banner, listingType)

/** Two photos of the grid are being swapped. */
class PhotoSwapState<I : FormInput>(
    input: I, progress: Boolean, val from: PositionField, val to: PositionField, banner: String?, listingType: ListingType
) : PalState<I>(input, progress, banner, listingType)

/** Continue found required fields missing: [messages] are the string ids to show. */
class InvalidInputState<I : FormInput>(
    input: I, progress: Boolean, val messages: List<Int>, banner: String?, listingType: ListingType
) : PalState<I>(input, progress, banner, listingType)

/** What a form asks of its screen. */
sealed class FormNavigation {
    /** Ask before leaving for [vertical]'s form (null: off the screen). */
    class ConfirmLeave(val vertical: Vertical?) : FormNavigation()
    object Back : FormNavigation()
    /** The listing was posted (Continue) or kept as a draft (Save) under [listingId]. */
    class Posted(val listingId: String, val saved: Boolean) : FormNavigation()
}

/** The base of the place-a-listing forms' view models: the state flow, posting, photos and leaving. */
abstract class StateHolder<I : FormInput>(
    val vertical: Vertical,
    private val savedStateHandle: SavedStateHandle,
    private val appEvents: AppEventSink,
    private val userPreferencesDao: UserPreferencesDao,
    private val imageConverter: ImageConverter,
    private val stringProvider: StringProvider,
    private val binding: ListingBinding,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val audioRecorder: AudioRecorder,
    private val userData: UserData,
    initialInput: I
) : ViewModel() {
    val state: MutableStateFlow<PalState<I>> =
        MutableStateFlow(FormState(initialInput, false, null, ListingType.STANDARD))
    val uiState: StateFlow<PalState<I>> get() = state

    /** The screen's requests (leave, back, posted), collected by the form's fragment. */
    val navigation = MutableSharedFlow<FormNavigation>(extraBufferCapacity = 4)

    /** The holder and its flow under the names the hosting activity reads. */
    val stateHolder: StateHolder<I> get() = this
    val flow: StateFlow<Screen<I>> = MutableStateFlow(Screen(this))

    class Screen<I : FormInput>(private val holder: StateHolder<I>) {
        val state: PalState<I> get() = holder.state.value
    }

    abstract fun photoCount(): Int
    abstract fun onPhotoEvent(event: PhotoEvent)
    abstract fun onPhotoEditEvent(event: PhotoEditEvent)
    abstract fun isInputValid(): Boolean

    fun updateState(input: I, listingType: ListingType = state.value.listingType) {
        state.value = FormState(input, state.value.progress, state.value.banner, listingType)
    }

    /** The listing type survives the process being recreated. */
    fun restoreState() {
        savedStateHandle.get<String>(KEY_LISTING_TYPE)?.let { name ->
            state.update { FormState(it.input, it.progress, it.banner, ListingType.valueOf(name)) }
        }
    }

    fun startObserving() {
        viewModelScope.launch { state.collect { savedStateHandle[KEY_LISTING_TYPE] = it.listingType.name } }
    }

    /** The activity asks to leave; a form with content asks first. */
    fun dispatch(event: VerticalEvent, fromPhotoEvent: Boolean) {
        navigation.tryEmit(FormNavigation.ConfirmLeave(event.vertical))
    }

    fun navigateBack() {
        navigation.tryEmit(FormNavigation.Back)
    }

    /**
     * Continue checks the form first; Save keeps whatever is there. The listing and its picked photos go to the
     * back end for the signed-in member, and the screen is told its id.
     */
    fun submit(source: String, isSave: Boolean, status: String?, listing: PalListing?, hasUploadedPhoto: Boolean) {
        if (!isSave && !isInputValid()) return
        if (listing == null) return
        val user = AppData.currentUser
        state.update { FormState(it.input, true, null, it.listingType) }
        viewModelScope.launch {
            val result = runCatching {
                binding.post(vertical.apiName ?: "classifieds", listing, status, user.memberId ?: "", user.persistent ?: "")
                    .also { binding.uploadPhotos(vertical, it, (listing as? GeneralPalListing)?.photos.orEmpty()) }
            }
            state.update { FormState(it.input, false, result.exceptionOrNull()?.message, it.listingType) }
            result.getOrNull()?.let { navigation.emit(FormNavigation.Posted(it, isSave)) }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun commitPhotos(photos: List<PhotoItem>, input: I) {
        updateState(input.withPhotos(photos) as I)
    }

    /** Each picked image becomes a photo added at the end of the grid. */
    fun handlePhotoResult(result: List<String>, onEvent: (PhotoEvent) -> Unit) {
        result.forEach { path -> onEvent(PhotoAdded(null, PhotoItem().apply { this.path = path })) }
    }

    /** The photos with the one at grid position [from] moved to [to]; the pending upload holds the grid's first slot. */
    fun reorderPhotos(from: Int, to: Int, photos: PhotosField, hasPendingUpload: Boolean): List<PhotoItem> {
        val shift = if (hasPendingUpload) 1 else 0
        val items = photos.items.toMutableList()
        val source = from - shift
        val target = to - shift
        if (source !in items.indices || target !in items.indices) return photos.items
        items.add(target, items.removeAt(source))
        return items
    }

    /** The places of [zip] (city and state given are not used to narrow it). */
    suspend fun lookupLocation(zip: String, city: String, stateCode: String): ListingBinding.Location? =
        if (zip.length == 5) binding.location(zip) else null

    companion object {
        private const val KEY_LISTING_TYPE = "listingType"
    }
}
