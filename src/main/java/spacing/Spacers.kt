package spacing

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The small vertical gap between rows. */
@Composable
fun SmallSpacer() = Spacer(Modifier.height(8.dp))
