/*
 * Two composables draw the place-an-ad header: a padded title on its own, or a row holding an
 * optional close icon and the title. The top bar reads a MutableState owned by its caller, so
 * changing that state elsewhere makes the whole bar appear or vanish on the next recomposition.
 */
package toolbar

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dranovan.classifieds.R

/** The place-an-ad screen's title alone. */
@Composable
fun PlaceAdTitleBar(title: String) {
    Text(title, modifier = Modifier.padding(16.dp))
}

/** The place-an-ad screen's top bar while [isChecked] holds: a close button (when [showClose]) that calls [onNavigationClick], and the title. */
@Composable
fun PlaceAdTopBar(title: String, showClose: Boolean, isChecked: MutableState<Boolean>, onNavigationClick: () -> Unit) {
    // The early return emits nothing, so no empty row takes up space while the flag is false.
    if (!isChecked.value) return
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        if (showClose) {
            // The icon's description comes from the cancel string, so screen readers can announce
            // the button.
            IconButton(onClick = onNavigationClick) { Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.cancel)) }
        }
        Text(title, modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp))
    }
}
