/*
 * Drives AccountViewModel directly with events to pin the order of its checks. On create, a blank
 * form fails as required, a password mismatch is reported before a short password, and only then
 * is the zip judged. On edit, only required fields are flagged, and backing out with changes waits
 * for the exit choice.
 */
package com.dranovan.classifieds.feature.account

import account.OperationType
import accountui.ConfirmPasswordChanged
import accountui.EmailChanged
import accountui.LastNameChanged
import accountui.ZipChanged
import accountui.ErrorState
import accountui.ExitChoice
import accountui.ExitDialogResult
import accountui.FirstNameChanged
import accountui.PasswordChanged
import accountui.PendingState
import accountui.Submit
import androidx.lifecycle.SavedStateHandle
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.account.viewmodels.AccountViewModel
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** The account form's checks, in the order the view model runs them, and its exit prompt. */
@RunWith(HostRunner::class)
class AccountFormRulesTest {

    /**
     * Builds the view model by hand from the app component's providers, passing the operation the
     * way a saved state would carry it under the operation key.
     */
    private fun viewModel(operation: OperationType): AccountViewModel {
        val component = MembersInjection.appComponent(RuntimeEnvironment.getApplication())
        fun <T> get(type: Class<T>): T = MembersInjection.provide(component, type)
        return AccountViewModel(
            get(preferences.UserPreferencesRepository::class.java), get(store.SelectionStore::class.java), io.AppVersion,
            get(auth.AuthUtil::class.java), get(events.AppEventSink::class.java), get(categories.CategoryRepository::class.java),
            get(session.UserSession::class.java), checkout.CheckoutRepository(), get(appdata.AppData::class.java),
            SavedStateHandle(mapOf("operation" to operation))
        )
    }

    /**
     * Each pair is an event constructor and its text, sent to onEvent in the order given.
     */
    private fun AccountViewModel.fill(vararg values: Pair<(String) -> accountui.AccountEvent, String>) =
        values.forEach { (event, value) -> onEvent(event(value)) }

    /**
     * Casts the current state; if the last submit left no ErrorState, the cast throws and the test
     * fails there.
     */
    private fun AccountViewModel.error(): Int = (_state.value as ErrorState).messageId

    @Test
    fun passwordsAreCheckedBeforeTheZipAndMismatchBeforeLength() {
        val create = viewModel(OperationType.CREATE)
        create.onEvent(Submit)
        assertEquals(R.string.value_required, create.error())
        create.fill(::FirstNameChanged to "Cora", ::LastNameChanged to "Diaz", ::EmailChanged to "c@example.com",
            ::ZipChanged to "84101", ::PasswordChanged to "short", ::ConfirmPasswordChanged to "other")
        create.onEvent(Submit)
        // Both passwords are wrong here, being five letters and unequal, yet the mismatch is what
        // gets reported.
        assertEquals(R.string.password_mismatch, create.error())
        create.fill(::PasswordChanged to "seven77", ::ConfirmPasswordChanged to "seven77")
        create.onEvent(Submit)
        // The passwords are now equal but seven characters long, so the length rule fires.
        assertEquals(R.string.password_must_be_eight, create.error())
        // A well-formed zip whose places have not come back counts as invalid.
        create.fill(::PasswordChanged to "eight888", ::ConfirmPasswordChanged to "eight888")
        // Reports the location lookup with no places, so a well-formed 84101 is treated as
        // invalid.
        create.updateLocation(null, null, emptyList())
        create.onEvent(Submit)
        assertEquals(R.string.valid_zip_code, create.error())

        // Editing skips the password checks; leaving with changes waits for the choice.
        val edit = viewModel(OperationType.EDIT)
        // A blank required name is flagged; the blank password and terms, not asked when editing, are not.
        edit.onEvent(Submit)
        val flagged = edit._state.value.formData
        assertEquals(listOf(true, false, false), listOf(flagged.firstName.showError, flagged.password.showError, flagged.termsAccepted.showError))
        // A four-digit zip, 8410, must be refused.
        edit.fill(::FirstNameChanged to "Cora", ::LastNameChanged to "Diaz", ::ZipChanged to "8410")
        edit.onEvent(Submit)
        assertEquals(R.string.valid_zip_code, edit.error())
        var left = false
        // The callback records whether the view model let the screen leave.
        edit.onBack { left = true }
        assertTrue(edit._state.value is PendingState && !left)
        edit.onEvent(ExitDialogResult(ExitChoice.DISCARD))
        // Discard runs the held callback and closes the form.
        assertTrue(left && edit._state.value is accountui.ClosedState)
    }
}
