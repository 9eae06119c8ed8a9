package zendesk.messaging.android.internal.permissions.compose

import B.d_2

import androidx.activity.result.contract.ActivityResultContracts

import androidx.compose.runtime.Composable

import do_.b_2

import u0.t_2

@Composable
internal fun RuntimePermissionsHandler(
    permissionsList: b_2<RuntimePermission>,
    onResult: (Set<Map.Entry<String, Boolean>>) -> Unit,
) {
    val permissionsLauncher =
        d_2.b0(
            ActivityResultContracts.RequestMultiplePermissions(),
            { permissionsResult: Map<String, Boolean> ->
                onResult.invoke(permissionsResult.entries)
            },
        )

    val permissionsArray = permissionsList.map { it.permission }.toTypedArray()
    t_2.c(permissionsArray) {
        // An empty list never launches the request, so onResult is not called.
        if (permissionsArray.isNotEmpty()) {
            permissionsLauncher.a(permissionsArray, null)
        }
    }
}
