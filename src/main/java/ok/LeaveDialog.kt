package ok

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.dranovan.classifieds.R

/** The title of the place-a-listing screen, as the leave prompt shows it. */
@Composable
fun LeaveDialogPrompt(title: String) {
    Text(title)
}

/** Asks before leaving the place-a-listing screen: Leave calls [confirmCallback], Stay (or, if cancelable, outside) keeps it. */
@Composable
fun LeaveDialog(title: String, isCancelable: Boolean, showDialog: MutableState<Boolean>, confirmCallback: () -> Unit) {
    if (!showDialog.value) return
    AlertDialog(
        onDismissRequest = { if (isCancelable) showDialog.value = false },
        title = { Text(title) },
        text = { Text(stringResource(R.string.pal_leave_message)) },
        confirmButton = {
            TextButton(onClick = { showDialog.value = false; confirmCallback() }) { Text(stringResource(R.string.pal_leave)) }
        },
        dismissButton = { TextButton(onClick = { showDialog.value = false }) { Text(stringResource(R.string.pal_stay)) } }
    )
}
