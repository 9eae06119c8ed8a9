/*
 * Draws one account-menu row in Compose: an icon and a title side by side, vertically centred,
 * where a tap anywhere on the full-width row calls onClick.
 */
package components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/** One entry of the account menu: its icon and title; a tap calls [onClick]. */
@Composable
fun AccountMenuItem(title: String, @DrawableRes icon: Int, onClick: () -> Unit) {
    // clickable comes before padding, so the 12dp vertical padding is part of the tap target and
    // its ripple.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null content description keeps the icon out of accessibility output, since the title
        // text already names the entry.
        Icon(painterResource(icon), contentDescription = null, modifier = Modifier.size(24.dp))
        Text(title, modifier = Modifier.padding(start = 16.dp))
    }
}
