package debugstate

import messages.IntervalAndCount
import stackedmessages.StackType

/** Each stacked-message type with its interval settings, as the debug screen lists them. */
data class StackedMessagesState(val stacks: Map<StackType, IntervalAndCount>) : Map<StackType, IntervalAndCount> by stacks

sealed class StackedMessagesEvent

data class AddStackedMessage(val type: StackType) : StackedMessagesEvent()

object RemoveLastStack : StackedMessagesEvent()
