/*
 * Keeps a map from each StackType to its stack or interval and exposes it read-only as state.
 * Construction launches collectMessages, which fills the map one type at a time. Add and remove
 * events run in their own coroutines and do not touch the map, while setInterval replaces that
 * type's entry immediately.
 */
package com.dranovan.classifieds.feature.debug.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import debugstate.AddStackedMessage
import debugstate.RemoveLastStack
import debugstate.StackedMessagesEvent
import debugstate.StackedMessagesState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import stackedmessages.StackType
import stackedmessages.StackedMessagesRepository

class DebugStackedMessagesViewModel(
    val repository: StackedMessagesRepository,
) : ViewModel() {

    val mutableState = MutableStateFlow(StackedMessagesState(emptyMap()))
    val state = mutableState.asStateFlow()

    init {
        viewModelScope.launch {
            collectMessages()
        }
    }

    fun onEvent(event: StackedMessagesEvent) {
        when (event) {
            is AddStackedMessage -> viewModelScope.launch {
                repository.addMessage(type = event.type)
            }

            RemoveLastStack -> viewModelScope.launch {
                repository.removeLastStack()
            }
        }
    }

    /**
     * Merges each type's result inside update, so entries for other types survive.
     */
    suspend fun collectMessages() {
        StackType.entries.forEach { type ->
            val stack = repository.getMessages(type)
            mutableState.update { currentState ->
                StackedMessagesState(currentState.stacks + (type to stack))
            }
        }
    }

    // used by feature/debug/DebugStackedMessagesActivity.kt: an edited type's settings are kept and shown
    fun setInterval(type: StackType, interval: messages.IntervalAndCount) {
        repository.setInterval(type, interval)
        // Map plus replaces any stack collected earlier for this type with the interval.
        mutableState.update { StackedMessagesState(it.stacks + (type to interval)) }
    }
}
