/*
 * Draws the picked photos as one row of labels, each a cross followed by the photo's file name, or
 * by nothing when it has no file. The row is read from the view model's attachments flow, so it
 * redraws when that list changes.
 */
package thread

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dranovan.classifieds.feature.messages.messagethread.MessageThreadActivity

/** The photos picked for the next message, each removed with a tap. */
@Composable
fun ThreadComposeContent(activity: MessageThreadActivity) {
    val attachments by activity.viewModel.attachments.collectAsState()
    Row {
        attachments.forEachIndexed { index, photo ->
            Text(
                "✕ " + (photo.getFile()?.name ?: ""),
                Modifier.padding(4.dp).clickable {
                    // A new list is assigned rather than the old one changed, so the StateFlow
                    // sees a different value and emits it.
                    activity.viewModel.attachments.value = attachments.toMutableList().apply { removeAt(index) }
                },
            )
        }
    }
}
