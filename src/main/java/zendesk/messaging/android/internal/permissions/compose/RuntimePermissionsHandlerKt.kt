/*
 * Requests a list of runtime permissions in a single system prompt and passes the grant results
 * back through a callback.
 */
package zendesk.messaging.android.internal.permissions.compose

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

@Composable
internal fun RuntimePermissionsHandler(
    permissionsList: List<RuntimePermission>,
    onResult: (Set<Map.Entry<String, Boolean>>) -> Unit,
) {
    val permissionsLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            { permissionsResult: Map<String, Boolean> ->
                onResult.invoke(permissionsResult.entries)
            },
        )

    val permissionsArray = permissionsList.map { it.permission }.toTypedArray()
    LaunchedEffect(permissionsArray) {
        // With an empty list nothing is launched, so onResult is never called.
        if (permissionsArray.isNotEmpty()) {
            // Passing null supplies no launch options.
            permissionsLauncher.launch(permissionsArray, null)
        }
    }
}
