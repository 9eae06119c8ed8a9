// Stand-in for the Zendesk messaging UI's message composer (not served by any registry), under the
// name that the SDK's decompiled MessageComposerContent gives it: a text field with an optional
// attach button and a send button that hands the typed text on.
package composer

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

/**
 * Lays out in one row an optional "+" attach button, a text field that fills the remaining width
 * and reports focus changes, and a Send button that passes on the current text, enabled only while
 * the composer is enabled and the text isn't blank.
 */
@Composable
fun MessageComposer(
    messageText: String,
    onValueChange: (String) -> Unit,
    enabled: Boolean,
    showAttachmentButton: Boolean,
    textColor: Color,
    attachButtonIconColor: Color,
    attachButtonEnabledColor: Color,
    attachButtonDisabledColor: Color,
    sendButtonEnabledColor: Color,
    onAttachButtonClicked: () -> Unit,
    onSendPressed: (String) -> Unit,
    onFocusChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        if (showAttachmentButton) {
            TextButton(
                onClick = onAttachButtonClicked,
                enabled = enabled,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = attachButtonEnabledColor,
                    disabledContentColor = attachButtonDisabledColor
                )
            ) {
                Text("+", color = if (enabled) attachButtonIconColor else attachButtonDisabledColor)
            }
        }
        BasicTextField(
            value = messageText,
            onValueChange = onValueChange,
            enabled = enabled,
            textStyle = TextStyle(color = textColor),
            modifier = Modifier.weight(1f).onFocusChanged { onFocusChange(it.isFocused) }
        )
        TextButton(
            onClick = { onSendPressed(messageText) },
            enabled = enabled && messageText.isNotBlank(),
            colors = ButtonDefaults.textButtonColors(contentColor = sendButtonEnabledColor)
        ) {
            Text("Send")
        }
    }
}
