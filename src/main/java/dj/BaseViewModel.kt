package dj

import io.AppVersion
import B.CategoryRepository
import Kf.SelectionOption
import Zi.Listing
import Zi.ListingFormState
import Zi.toListing
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Photo
import com.dranovan.classifieds.model.Vertical
import events.AppEventSink
import ib.ListingCache
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import placelisting.FormNavigation
import preferences.UserPreferencesDao
import preferences.UserPreferencesRepository
import t9.ListingSource
import tk.PhotoField
import user.UserData
import java.util.UUID

/** A form's state: its input, the loaded field options, a message banner, and what the screen keeps with it. */
sealed class StateHolder(
    val input: ListingFormState,
    val fieldOptions: List<SelectionOption>,
    val banner: String?,
    val stateValue: Any?
) {
    /** Leaving now would lose what was typed in. */
    val isLeaveConfirmationNeeded: Boolean get() = input.hasChanges
}

class ContentState(input: ListingFormState, fieldOptions: List<SelectionOption>, banner: String?, stateValue: Any?) :
    StateHolder(input, fieldOptions, banner, stateValue)

/** Publish found the form wrong: [messages] are the string ids to show. */
class ErrorState(
    input: ListingFormState, fieldOptions: List<SelectionOption>, val messages: List<Int>, banner: String?, stateValue: Any?
) : StateHolder(input, fieldOptions, banner, stateValue)

/** The county and state choices of an address. */
class AddressDetails(
    val countyId: SelectionOption?,
    val counties: List<SelectionOption>,
    val stateId: SelectionOption?,
    val states: List<SelectionOption>
)

/** The base of the homes form's view model: its state, drafts, saving and publishing, links and leaving. */
abstract class BaseViewModel(
    val vertical: Vertical,
    private val savedStateHandle: SavedStateHandle,
    private val appEvents: AppEventSink,
    private val userPreferencesDao: UserPreferencesDao,
    private val listingCache: ListingCache,
    private val categoryRepository: CategoryRepository,
    private val listingSource: ListingSource,
    private val preferences: UserPreferencesRepository,
    private val appVersion: AppVersion,
    private val userData: UserData,
    initialForm: ListingFormState
) : ViewModel() {
    val mutableUiState = MutableStateFlow<StateHolder>(ContentState(initialForm, emptyList(), null, null))
    val uiState: StateFlow<StateHolder> get() = mutableUiState

    /** The screen's requests (leave, back, posted), collected by the form's fragment. */
    val navigation = MutableSharedFlow<FormNavigation>(extraBufferCapacity = 4)

    /** Pages to open in the browser. */
    val links = MutableSharedFlow<String>(extraBufferCapacity = 4)

    /** The model and its state under the names the hosting activity reads. */
    val stateHolder: BaseViewModel get() = this
    val flow: StateFlow<Screen> = MutableStateFlow(Screen(this))

    class Screen(private val model: BaseViewModel) {
        val state: StateHolder get() = model.uiState.value
    }

    /** The id the back end gave the listing when it was first saved or posted. */
    private var postedId: String? = null

    abstract fun validate(): Boolean
    abstract fun handleEvent(event: PhotoEvent)
    abstract fun handleEffect(effect: ScreenEffect)
    abstract val photoCount: Int

    /** Fills the contact section with the signed-in member's name, e-mail and phone where it is empty. */
    fun initialize() {
        val user = AppData.currentUser
        val form = uiState.value.input
        val contact = form.contact
        replaceInput(form.copy(contact = contact.copy(
            sellerName = contact.sellerName.copy(value = contact.sellerName.value.ifEmpty { user.fullName?.trim() ?: "" }),
            sellerEmail = contact.sellerEmail.copy(value = contact.sellerEmail.value.ifEmpty { user.email ?: "" }),
            sellerPhone = contact.sellerPhone.copy(value = contact.sellerPhone.value.ifEmpty { user.phone ?: "" })
        )))
    }

    /** A new ad resumes the draft kept for this vertical. */
    fun loadDraft() {
        if (uiState.value.input.isEditMode()) return
        listingCache.get(vertical)?.let { replaceInput(it.copy(hasChanges = false, saving = false)) }
        postedId = listingCache.draftIds[vertical]
    }

    fun discardDraft() {
        listingCache.remove(vertical)
    }

    /** Keeps [form] as this vertical's draft and stores it on the back end as a stub. */
    fun save(source: String, form: ListingFormState) {
        listingCache.put(vertical, form)
        post(form, true)
    }

    /** Posts the form when [validate] passes; else the form shows what is wrong. */
    fun publish(source: String, validate: () -> Boolean) {
        if (!validate()) return
        post(uiState.value.input, false)
    }

    private fun post(form: ListingFormState, draft: Boolean) {
        val user = AppData.currentUser
        val status = if (draft) "Stub" else "Active"
        val listing = toListing(form, form.listing?.listingId ?: postedId, status, draft)
        replaceInput(form.copy(saving = true))
        viewModelScope.launch {
            val result = runCatching {
                listingSource.post(vertical.apiName ?: "homes", listing, status, user.memberId ?: "", user.persistent ?: "")
                    .also { if (!draft) listingSource.uploadPhotos(vertical, it, form.photos.items) }
            }
            val state = uiState.value
            mutableUiState.value =
                ContentState(state.input.copy(saving = false), state.fieldOptions, result.exceptionOrNull()?.message, state.stateValue)
            result.getOrNull()?.let {
                postedId = it
                if (draft) listingCache.draftIds[vertical] = it else listingCache.remove(vertical)
                navigation.emit(FormNavigation.Posted(it, draft))
            }
        }
    }

    private fun replaceInput(form: ListingFormState) {
        val state = uiState.value
        mutableUiState.value = ContentState(form, state.fieldOptions, state.banner, state.stateValue)
    }

    /** The activity asks to leave; a form with changes asks first. */
    fun dispatch(event: VerticalEvent, fromPhotoEvent: Boolean) {
        navigation.tryEmit(FormNavigation.ConfirmLeave(event.vertical))
    }

    fun openUrl(url: String, external: Boolean, listingId: String?, listing: Listing?) {
        links.tryEmit(url)
    }

    fun openHelp(url: String) {
        links.tryEmit(url)
    }

    fun helpUrl(): String = "https://www.classifieds.example/help"

    /** The county and state choices for [zip] (the address and street given are not used to narrow it). */
    suspend fun lookupAddress(address: String, street: String, zip: String): AddressDetails? {
        if (zip.length != 5) return null
        val place = listingSource.location(zip) ?: return null
        return AddressDetails(
            place.city?.let { SelectionOption(it.text) }, place.cities.map { SelectionOption(it.text) },
            place.state?.let { SelectionOption(it.text) }, place.states.map { SelectionOption(it.text) }
        )
    }

    companion object {
        fun removePhoto(model: BaseViewModel, photos: PhotoField, index: Int): List<Photo> =
            photos.items.filterIndexed { i, _ -> i != index }

        /** The photo at [index] as a new photo of the same image, so the grid draws it again. */
        fun rotatePhoto(photos: PhotoField, index: Int): List<Photo> = photos.items.mapIndexed { i, photo ->
            if (i != index) photo else Photo().apply {
                id = UUID.randomUUID().toString()
                url = photo.url
                path = photo.path
            }
        }

        /** The photos with the one at grid position [from] moved to [to]; a pending upload holds the grid's first slot. */
        fun movePhoto(from: Int, to: Int, photos: PhotoField, hasPendingUpload: Boolean): List<Photo> {
            val shift = if (hasPendingUpload) 1 else 0
            val items = photos.items.toMutableList()
            if (from - shift !in items.indices || to - shift !in items.indices) return photos.items
            items.add(to - shift, items.removeAt(from - shift))
            return items
        }
    }
}
