package texts

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration

/** Text that reads as a link and calls [onClick] when tapped. */
@Composable
fun LinkText(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Text(text, modifier.clickable(onClick = onClick), color = Color(0xFF1E6FD9), textDecoration = TextDecoration.Underline)
}
