/*
 * Draws a single-line outlined text field with the caller's label. The caller owns the text: the
 * field shows only value and reports each edit through onValueChange.
 */
package textfields

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** A text field with its label, outlined in red while [isError] is set. */
@Composable
fun LabeledTextField(
    value: String,
    label: String,
    isError: Boolean = false,
    modifier: Modifier = Modifier,
    keyboardOptions: androidx.compose.foundation.text.KeyboardOptions = androidx.compose.foundation.text.KeyboardOptions.Default,
    onValueChange: (String) -> Unit,
) {
    // Nothing is stored here, so the shown text changes only when the caller passes a new value.
    OutlinedTextField(value, onValueChange, modifier, label = { Text(label) }, isError = isError, keyboardOptions = keyboardOptions, singleLine = true)
}
