package thread

import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity
import com.dranovan.classifieds.model.Vertical
import kotlinx.coroutines.CoroutineScope
import requests.ListingRequest
import kotlin.coroutines.Continuation

// The work MessageThreadActivity starts in its own and its view model's coroutine scopes (the last
// argument, a continuation, is always null at the call sites).

fun StartConversationTask(viewModel: MessageThreadViewModel, listingId: String, vertical: Vertical, continuation: Continuation<*>?): suspend CoroutineScope.() -> Unit =
    { viewModel.startConversation(listingId, vertical) }

fun LoadListingTask(request: ListingRequest, viewModel: MessageThreadViewModel, continuation: Continuation<*>?): suspend CoroutineScope.() -> Unit =
    { viewModel.loadListing(request.vertical, request.listingId) }

fun LoadConversationTask(viewModel: MessageThreadViewModel, conversationId: String, createConversation: Boolean, continuation: Continuation<*>?): suspend CoroutineScope.() -> Unit =
    { viewModel.loadConversation(conversationId, createConversation) }

/** Keeps the send icon and the list's bottom padding in step with the picked photos. */
fun ThreadFlowCollector(activity: MessageThreadActivity, continuation: Continuation<*>?): suspend CoroutineScope.() -> Unit =
    {
        activity.viewModel.attachments.collect {
            activity.updateSendIcon()
            activity.updateListPadding()
        }
    }
