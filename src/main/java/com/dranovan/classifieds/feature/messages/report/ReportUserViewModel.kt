/*
 * Holds the report-user screen's state and runs the report and block requests against
 * UserRepository. Both report and block go through send, which marks the state as loading. On
 * success send clears loading and emits ProgressEvent(true); on failure it stores the exception
 * message as the error. fetchUser turns a repository result into a profile, or into null on error.
 */
package com.dranovan.classifieds.feature.messages.report

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import appdata.AppData
import dagger.hilt.android.lifecycle.HiltViewModel
import events.EventLiveData
import javax.inject.Inject
import model.Conversation
import preferences.UserPreferencesRepository
import user.UserProfile
import reporting.ReportUserState
import results.UserResult
import users.UserRepository

@HiltViewModel
class ReportUserViewModel @Inject constructor(
    private val repository: UserRepository,
    appData: AppData,
    private val preferences: UserPreferencesRepository
) : ViewModel() {

    private val mutableState = MutableLiveData<ReportUserState>()
    val state: LiveData<ReportUserState> = mutableState
    val events = EventLiveData<Event>()

    init {
        // An initial value is needed because every later update copies the current state, and a
        // null state would stay null.
        mutableState.value = ReportUserState(null, null, null, null, false)
    }

    suspend fun fetchUser(memberId: String?): UserProfile? {
        return when (val userResult = repository.getUser(memberId)) {
            is UserResult.Error -> null
            is UserResult.Success -> userResult.data
        }
    }

    /** Reports the conversation's other member; a report needs a reason. */
    suspend fun report(conversation: Conversation, reason: String?, message: String?) {
        // Without a reason nothing is sent and loading is left unchanged; only the error is set.
        if (reason == null) {
            mutableState.value = mutableState.value?.copy(error = "Choose a reason for the report.")
            return
        }
        send { repository.report(conversation.otherMemberId.orEmpty(), conversation.sid, reason, message) }
    }

    /** Blocks the conversation's other member, reporting them too when [report] is set. */
    suspend fun block(conversation: Conversation, report: Boolean) = send {
        // If the report throws, the block call is skipped and send records that error.
        if (report) repository.report(conversation.otherMemberId.orEmpty(), conversation.sid, "blocked", null)
        repository.block(conversation.otherMemberId.orEmpty(), conversation.sid)
    }

    private suspend fun send(request: suspend () -> Unit) {
        mutableState.value = mutableState.value?.copy(loading = true, error = null)
        try {
            request()
            mutableState.value = mutableState.value?.copy(loading = false)
            events.send(Event.ProgressEvent(true))
        } catch (e: Exception) {
            // e.message may be null, so a failure can leave the error null.
            mutableState.value = mutableState.value?.copy(loading = false, error = e.message)
        }
    }

}
