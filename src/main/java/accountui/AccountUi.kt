package accountui

import account.AccountFormData
import account.SaveStatus
import androidx.lifecycle.viewModelScope
import catalog.CatalogCache
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.account.viewmodels.AccountViewModel
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.UserResponse
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.ApiFailure
import network.ApiResult
import network.ApiSuccess
import selection.SelectionOption
import user.UserProfile
import validation.isValidZip

/** What the account screen shows: the form, and what it is doing with it. */
sealed class ScreenState {
    abstract val formData: AccountFormData

    fun withFormData(formData: AccountFormData): ScreenState = when (this) {
        is InitialState -> copy(formData = formData)
        is ContentState -> copy(formData = formData)
        is ErrorState -> copy(formData = formData)
        is SavingState -> copy(formData = formData)
        is MessageState -> copy(formData = formData)
        is PendingState -> copy(formData = formData)
        is ClosedState -> copy(formData = formData)
    }
}

data class InitialState(override val formData: AccountFormData) : ScreenState()
data class ContentState(override val formData: AccountFormData) : ScreenState()
/** The form was refused: [messageId] says why. */
data class ErrorState(override val formData: AccountFormData, val messageId: Int) : ScreenState()
data class SavingState(override val formData: AccountFormData) : ScreenState()
/** The save ended: [messageId] says how, [message] is the back end's own words when it refused. */
data class MessageState(override val formData: AccountFormData, val messageId: Int, val message: String? = null) : ScreenState()
/** Leaving with unsaved changes: the screen asks whether to save, keep editing or discard. */
data class PendingState(override val formData: AccountFormData, val onConfirm: (() -> Unit)?) : ScreenState()
data class ClosedState(override val formData: AccountFormData) : ScreenState()

/** What the user does on the account screen. */
sealed interface AccountEvent
data class CityChanged(val value: String) : AccountEvent
data class EmailChanged(val value: String) : AccountEvent
data class UsernameChanged(val value: String) : AccountEvent
data class FirstNameChanged(val value: String) : AccountEvent
data class LastNameChanged(val value: String) : AccountEvent
data class PasswordChanged(val value: String) : AccountEvent
data class ConfirmPasswordChanged(val value: String) : AccountEvent
data class DisplayNameChanged(val value: String) : AccountEvent
data class StateSelected(val value: SelectionOption) : AccountEvent
data class StreetAddressChanged(val value: String) : AccountEvent
data class PhoneNumberChanged(val value: String) : AccountEvent
data class TermsAcceptedChanged(val value: Boolean) : AccountEvent
data class PrivacyAcceptedChanged(val value: Boolean) : AccountEvent
data class ZipChanged(val value: String) : AccountEvent
data class ProfileImageSelected(val value: String) : AccountEvent
/** An action on the account beside saving it: [RESEND_ACTIVATION] sends the activation email again. */
data class ActionRequested(val value: String) : AccountEvent {
    companion object { const val RESEND_ACTIVATION = "resendActivation" }
}
data object Submit : AccountEvent
data object VerificationFailed : AccountEvent
data object VerificationPending : AccountEvent
data object BackPressed : AccountEvent
data class ExitDialogResult(val choice: ExitChoice) : AccountEvent

enum class ExitChoice { SAVE, KEEP_EDITING, DISCARD }

/** The screen's state as shown: the signed-in member's id, and the state picked in the state picker. */
class CombineStateBlock(private val viewModel: AccountViewModel) : suspend (ScreenState, UserProfile?, SelectionOption?) -> ScreenState {
    override suspend fun invoke(state: ScreenState, profile: UserProfile?, selected: SelectionOption?): ScreenState {
        var form = state.formData
        if (form.memberId == null && viewModel.operationType == account.OperationType.EDIT && profile?.isLoggedIn == true) {
            form = form.copy(memberId = profile.userId)
        }
        if (selected != null && form.state.selected.value.isBlank()) form = form.copy(state = form.state.copy(selected = selected))
        return if (form == state.formData) state else state.withFormData(form)
    }
}

/** A state's name among the general "state" options, as the State picker lists them; its code where none names it. */
private suspend fun stateNameOf(code: String): String =
    runCatching { CatalogCache.getOptions.load(Vertical.General, "state").first() }.getOrNull()?.firstOrNull { it.value == code }?.label ?: code

/** Fills the form from the signed-in member's stored account, then looks up the zip's places (its city and state where none is stored). */
class RefreshProfileBlock(private val viewModel: AccountViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val user = AppData.getCurrentUser()
        val stateName = user.state?.let { stateNameOf(it) }
        val storedState = user.state?.takeIf { it.isNotBlank() }?.let { key -> SelectionOption(key, stateName ?: key) }
        viewModel._state.update {
            val form = it.formData
            ContentState(form.copy(
                memberId = user.memberId,
                email = form.email.copy(value = user.email ?: ""),
                firstName = form.firstName.copy(value = user.firstName ?: ""),
                lastName = form.lastName.copy(value = user.lastName ?: ""),
                streetAddress = form.streetAddress.copy(value = user.street1 ?: ""),
                phoneNumber = form.phoneNumber.copy(value = user.phone ?: ""),
                zip = form.zip.copy(value = user.zip ?: ""),
                city = form.city.copy(value = user.city ?: ""),
                state = form.state.copy(selected = storedState ?: form.state.selected),
            ))
        }
        user.zip?.takeIf { it.isNotBlank() }?.let { ZipLookupBlock(viewModel, it).invoke(scope) }
        // The zip's city and state fill only what the account lacks: the stored ones stay.
        viewModel.updateLocation(user.city?.takeIf { it.isNotBlank() }, storedState, null)
    }
}

/** Looks a well-formed zip up at the back end and fills the city, state and the zip's places. */
class ZipLookupBlock(private val viewModel: AccountViewModel, private val zip: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!isValidZip(zip)) {
            viewModel.updateLocation(null, null, emptyList())
            return
        }
        when (val result = viewModel.authUtil.zipLocations(zip.trim())) {
            is ApiSuccess -> {
                val (cities, states) = result.data
                val state = states.firstOrNull()?.let { SelectionOption(it, stateNameOf(it)) }
                viewModel.updateLocation(cities.firstOrNull(), state, cities)
            }
            is ApiFailure -> viewModel.updateLocation(null, null, emptyList())
        }
    }
}

/**
 * Saves the checked form: a new member is registered, an edited one updated. The device's stored
 * account takes the back end's answer; the screen then shows how it went.
 */
class SaveAccountBlock(private val viewModel: AccountViewModel, private val formData: AccountFormData) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val create = formData.operationType == account.OperationType.CREATE
        if (formData.profileImageChanged) viewModel.uploadProfileImage()
        when (val result = if (create) viewModel.authUtil.register(formData) else viewModel.authUtil.update(formData)) {
            is ApiSuccess -> {
                // The classifieds API answers {"response": member}.
                val answer = JsonParser.parseString(result.data).let { if (it.isJsonObject && it.asJsonObject.has("response")) it.asJsonObject["response"] else it }
                if (!create) AppData.updateLoginInfo(UserResponse.convertFromNewJson(answer))
                val saved = formData.copy(hasUnsavedChanges = false, saveStatus = SaveStatus.SAVED)
                viewModel._state.update {
                    MessageState(saved, if (create) R.string.your_new_account_is else R.string.your_account_was_updated_successfully)
                }
            }
            is ApiFailure -> viewModel._state.update {
                MessageState(formData.copy(saveStatus = SaveStatus.FAILED, statusMessage = result.error.message),
                    R.string.account_save_failed, result.error.message)
            }
        }
    }
}

/** Runs an [ActionRequested] action; resending the activation email leaves the account pending verification. */
class ActionRequestBlock(private val viewModel: AccountViewModel, private val action: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (action != ActionRequested.RESEND_ACTIVATION) return
        val email = viewModel._state.value.formData.email.value
        viewModel.onEvent(if (viewModel.authUtil.resendActivation(email) is ApiSuccess) VerificationPending else VerificationFailed)
    }
}

/** One check of the profile image's upload: success once the back end has the image, null while not yet. */
class UploadStatusCheckBlock(private val viewModel: AccountViewModel) : suspend () -> ApiResult<*>? {
    override suspend fun invoke(): ApiResult<*>? {
        val memberId = viewModel._state.value.formData.memberId ?: return ApiFailure(ApiError("No member", Exception()))
        return viewModel.authUtil.profileImageStatus(memberId).takeIf { it is ApiSuccess && it.data }
    }
}
