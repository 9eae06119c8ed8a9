/*
 * Shows a message composer only while visible, keeping its text, focus and send lock in saveable
 * state so they survive recreation. Typed text goes from the composer's onValueChange into local
 * state, and TypingDebouncer reports it to onTextChanged once it has stayed unchanged for 20 ms. A
 * send hands the text to onSendButtonClicked, clears the field and locks sending, and
 * SendButtonDebouncer unlocks it 500 ms later.
 */
package zendesk.messaging.android.internal.conversationscreen.compose

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import composer.MessageComposer
import kotlinx.coroutines.delay

@Composable
internal fun MessageComposerContent(
    isVisible: Boolean,
    initialText: String,
    onTextChanged: (String) -> Unit,
    enabled: Boolean,
    showAttachment: Boolean,
    defaultColor: Color,
    backgroundColor: Color,
    focusColor: Color,
    onAttachButtonClicked: () -> Unit,
    onSendButtonClicked: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    if (isVisible) {
        val isFocused = rememberSaveable { mutableStateOf(false) }

        val messageText = rememberSaveable { mutableStateOf(initialText) }

        // rememberSaveable reads initialText only on first composition, so this effect applies a
        // later value, but only into an empty field: restored empty text plus a new initialText
        // "draft" becomes "draft", while anything the user typed is kept.
        LaunchedEffect(key1 = initialText) {
            if (messageText.value.isEmpty() && initialText.isNotEmpty()) {
                messageText.value = initialText
            }
        }

        val sendButtonActive = rememberSaveable { mutableStateOf(true) }

        // Report the composer text after a short delay
        TypingDebouncer(
            composerText = messageText.value,
            onTextChanged = onTextChanged
        )

        // Re-activate the send button a while after it was deactivated
        SendButtonDebouncer(
            isSendButtonActive = sendButtonActive.value,
            setSendButtonActive = {
                sendButtonActive.value = true
            }
        )

        // Text takes the focus colour while focused or while it holds text, and the default colour
        // only when it is unfocused and empty.
        val tint = if (isFocused.value || messageText.value.isNotEmpty()) focusColor else defaultColor

        MessageComposer(
            messageText = messageText.value,
            onValueChange = {
                messageText.value = it
            },
            enabled = enabled,
            showAttachmentButton = showAttachment,
            textColor = tint,
            attachButtonIconColor = defaultColor,
            attachButtonEnabledColor = defaultColor,
            attachButtonDisabledColor = defaultColor,
            sendButtonEnabledColor = defaultColor,
            onAttachButtonClicked = {
                onAttachButtonClicked()
            },
            onSendPressed = {
                if (sendButtonActive.value) {
                    onSendButtonClicked(it)
                    messageText.value = ""
                    // Locking after clearing means presses in the next 500 ms are ignored, so one
                    // message cannot be sent twice by quick taps.
                    sendButtonActive.value = false
                }
            },
            onFocusChange = {
                isFocused.value = it
            },
            modifier = modifier.background(color = backgroundColor, shape = RectangleShape)
        )
    }
}

@Composable
private fun SendButtonDebouncer(
    isSendButtonActive: Boolean,
    setSendButtonActive: () -> Unit,
    minimumIntervalMillis: Long = 500L
) {
    // The effect calls the latest lambda without restarting when a new lambda is passed on
    // recomposition.
    val currentSetSendButtonActive by rememberUpdatedState(newValue = setSendButtonActive)

    // Each change of the flag restarts this effect, and only a change to false schedules the
    // unlock.
    LaunchedEffect(key1 = isSendButtonActive) {
        if (!isSendButtonActive) {
            delay(minimumIntervalMillis)
            currentSetSendButtonActive()
        }
    }
}

@Composable
private fun TypingDebouncer(
    composerText: String,
    onTextChanged: (String) -> (Unit),
    minimumIntervalMillis: Long = 20L
) {
    val currentOnTextChanged by rememberUpdatedState(newValue = onTextChanged)

    // A new text cancels the pending coroutine, so a quick burst of typing reports only its last
    // text.
    LaunchedEffect(key1 = composerText) {
        delay(minimumIntervalMillis)
        currentOnTextChanged(composerText)
    }
}
