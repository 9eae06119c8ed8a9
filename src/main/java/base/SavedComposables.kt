package base

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Compose pieces of the Saved screen's results title bar. */
object SavedComposables {
    /** The back arrow of the title bar. */
    val iconContent: @Composable () -> Unit = {
        Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
    }
}
