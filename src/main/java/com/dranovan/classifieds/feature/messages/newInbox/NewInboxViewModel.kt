/*
 * Keeps the inbox screen's state in one StateFlow and exposes a separate one-off event stream.
 * Conversations from the repository feed two paths: their listing ids are resolved to listings,
 * which the init block turns into ConversationsUpdated intents, and the conversations themselves
 * are written into state directly. handleIntent is the single entry point for user actions. Most
 * branches launch a repository call in viewModelScope, while the selected conversations and the
 * filter are kept in state. Creating the model also starts a message sync and clears message
 * notifications.
 */
package com.dranovan.classifieds.feature.messages.newInbox

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import appdata.AppData
import appdata.AppDataImpl
import events.AppEventSink
import appevents.FilterClickedEvent
import category.CategoryRepository
import conversation.ConversationsRepository
import inbox.NewInboxEvent
import inbox.NewInboxIntent
import inbox.NewInboxState
import inbox.ScreenState
import inbox.UpdatedScreenState
import inbox.updateState
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import messages.MessagesLifecycleManager
import notifications.AppNotificationManager
import preferences.UserPreferencesRepository
import repository.BasicListingsRepository
import repository.SyncMessagesRepository
import session.SessionData
import user.UserData

@OptIn(ExperimentalCoroutinesApi::class)
class NewInboxViewModel(
    private val conversationsRepository: ConversationsRepository,
    appData: AppData,
    private val messagesLifecycleManager: MessagesLifecycleManager,
    private val basicListingsRepository: BasicListingsRepository,
    private val sessionData: SessionData,
    private val userData: UserData,
    private val appEvents: AppEventSink,
    private val syncMessagesRepository: SyncMessagesRepository,
    userPreferencesRepository: UserPreferencesRepository,
    private val appNotificationManager: AppNotificationManager,
    private val filterState: CategoryRepository
) : ViewModel() {

    /**
     * The initial state has empty lists and only the inbox-setting flag taken from appData; the
     * cast throws ClassCastException if appData is any other AppData implementation.
     */
    private val _uiState: MutableStateFlow<NewInboxState> = MutableStateFlow(
        ScreenState(
            emptyList(),
            emptyList(),
            emptyList(),
            (appData as AppDataImpl).isInboxSettingEnabled,
            true,
            false,
            false,
            false,
            null,
            true,
            null
        )
    )
    val uiState: StateFlow<NewInboxState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, an event emitted while nothing collects is lost.
     */
    private val _events = MutableSharedFlow<NewInboxEvent>()
    val events: SharedFlow<NewInboxEvent> = _events.asSharedFlow()

    val pendingIds = ArrayList<String>()

    /**
     * The upstream stays active for 5 seconds after the last subscriber leaves and starts as an
     * empty list. The init collectors keep it subscribed for the model's lifetime.
     */
    val conversationsFlow =
        conversationsRepository.getConversations()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Listings are fetched only when the list of listing ids changes. For example, if
     * conversations [a, b] are reordered or updated but still give ids [a, b],
     * distinctUntilChanged stops a new query. When the ids do change, flatMapLatest cancels the
     * previous getListings flow.
     */
    val conversationListingsFlow = conversationsFlow
        .map { conversations -> conversations.map { it.listingId } }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
        .flatMapLatest { listingIds -> basicListingsRepository.getListings(listingIds) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Each new conversations list restarts observeMessages and cancels the previous observation.
     */
    val conversationDetailsFlow = conversationsFlow
        .flatMapLatest { conversations -> syncMessagesRepository.observeMessages(conversations) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        viewModelScope.launch {
            // Every listings result goes through handleIntent, so it replaces the state with an
            // UpdatedScreenState.
            conversationListingsFlow.collect { handleIntent(NewInboxIntent.ConversationsUpdated(it)) }
        }
        viewModelScope.launch {
            // This collector and the one above run independently, so there is no fixed order
            // between a conversations write and a listings write.
            conversationsFlow.collect { _uiState.updateState(conversations = it) }
        }
        viewModelScope.launch {
            syncMessagesRepository.syncMessages()
        }
        viewModelScope.launch {
            appNotificationManager.clearMessageNotifications()
        }
    }

    fun handleIntent(intent: NewInboxIntent) {
        when (intent) {
            is NewInboxIntent.ConversationAction -> viewModelScope.launch { conversationsRepository.performAction(intent) }
            is NewInboxIntent.ConversationsUpdated -> {
                // Every field is copied from this snapshot, and only the first slot takes
                // intent.items. The new state is an UpdatedScreenState whatever subtype the
                // current state was.
                val state = _uiState.value
                // Switch to the updated state, carrying over everything else from the current one
                _uiState.update {
                    UpdatedScreenState(
                        intent.items,
                        state.conversations,
                        state.editingConversationIds,
                        state.deletingConversationIds,
                        state.isSettingEnabled,
                        state.isLoading,
                        state.isRefreshing,
                        state.isEditing,
                        state.isDeleting,
                        state.filter,
                        state.isFirstLoad,
                        state.alert
                    )
                }
            }
            is NewInboxIntent.OpenConversation -> viewModelScope.launch {
                conversationsRepository.openConversation(intent.conversationId)
            }
            is NewInboxIntent.ApplyFilter -> {
                // The filter is stored first; the launched call then reads it back from state when
                // the coroutine runs.
                _uiState.updateState(filter = intent.filter)
                viewModelScope.launch { conversationsRepository.applyFilter(_uiState.value.filter) }
            }
            is NewInboxIntent.ToggleEditing -> {
                // Add the id if it isn't selected yet, otherwise remove it
                val ids = _uiState.value.editingConversationIds.toMutableList()
                // Example: with ids [x], toggling x leaves [], and toggling y gives [x, y]. remove
                // drops only the first match.
                if (ids.contains(intent.conversationId)) ids.remove(intent.conversationId) else ids.add(intent.conversationId)
                _uiState.updateState(editingConversationIds = ids)
            }
            is NewInboxIntent.ToggleDeleting -> {
                val ids = _uiState.value.deletingConversationIds.toMutableList()
                // This list is what ConfirmDelete later passes to deleteConversations.
                if (ids.contains(intent.conversationId)) ids.remove(intent.conversationId) else ids.add(intent.conversationId)
                _uiState.updateState(deletingConversationIds = ids)
            }
            is NewInboxIntent.SelectConversation -> viewModelScope.launch {
                basicListingsRepository.loadListing(intent.listingId)
            }
            // Retry does not change the state here; any loading or error flags are left as they
            // are.
            NewInboxIntent.Retry -> viewModelScope.launch { conversationsRepository.refresh() }
            // The reset runs synchronously before the sync coroutine is launched.
            NewInboxIntent.Back -> {
                messagesLifecycleManager.reset()
                viewModelScope.launch { syncMessagesRepository.syncMessages() }
            }
            // Close resets the lifecycle manager just as Back does, but it clears notifications
            // instead of syncing.
            NewInboxIntent.Close -> {
                messagesLifecycleManager.reset()
                viewModelScope.launch { appNotificationManager.clearMessageNotifications() }
            }
            is NewInboxIntent.TabSelected -> when (intent.tab.ordinal) {
                0 -> viewModelScope.launch { conversationsRepository.loadTab(0) }
                1 -> viewModelScope.launch { conversationsRepository.loadTab(1) }
                2 -> viewModelScope.launch { conversationsRepository.loadTab(2) }
                else -> throw NoWhenBranchMatchedException()
            }
            is NewInboxIntent.MarkRead -> viewModelScope.launch {
                conversationsRepository.markAsRead(intent.conversationId)
            }
            // The event is sent synchronously, before the category refresh is launched.
            NewInboxIntent.FilterClicked -> {
                appEvents.send(FilterClickedEvent)
                viewModelScope.launch { filterState.refresh() }
            }
            // The ids are read when the coroutine runs, and they are not cleared here. Only
            // CancelDelete empties the list.
            NewInboxIntent.ConfirmDelete -> viewModelScope.launch {
                conversationsRepository.deleteConversations(_uiState.value.deletingConversationIds)
            }
            is NewInboxIntent.CancelDelete -> viewModelScope.launch {
                _uiState.updateState(deletingConversationIds = emptyList())
            }
            is NewInboxIntent.NavigateToListing -> viewModelScope.launch {
                basicListingsRepository.openListing(intent.listingId)
            }
            is NewInboxIntent.Report -> viewModelScope.launch { conversationsRepository.report(intent) }
        }
    }
}
