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
    isError: Boolean,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit,
) {
    OutlinedTextField(value, onValueChange, modifier, label = { Text(label) }, isError = isError, singleLine = true)
}
