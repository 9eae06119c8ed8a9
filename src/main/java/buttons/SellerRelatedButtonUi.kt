package buttons

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** A full button of the seller-related screens. */
@Composable
fun SellerRelatedButtonUi(buttonText: String, clickAction: () -> Unit) {
    Button(onClick = clickAction) { Text(buttonText) }
}
