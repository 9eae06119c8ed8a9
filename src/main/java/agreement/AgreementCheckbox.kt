/*
 * Draws a row with a checkbox and the rental-agreement text; the text turns red while errorMessage
 * is true.
 */
package agreement

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.dranovan.classifieds.R

/** The check box agreeing to the owner's rules; its text turns red while [errorMessage] is set. */
@Composable
fun AgreementCheckbox(
    aggrement: Boolean,
    errorMessage: Boolean,
    context: Context,
    modifier: Modifier = Modifier,
    onAgreementChange: () -> Unit,
) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // The new checked value is dropped, so the box changes only when the caller flips
        // aggrement in onAgreementChange.
        Checkbox(checked = aggrement, onCheckedChange = { onAgreementChange() })
        // Unspecified leaves the colour to the text style, so the text is red only while there is
        // an error.
        Text(context.getString(R.string.rental_agreement), color = if (errorMessage) Color.Red else Color.Unspecified)
    }
}
