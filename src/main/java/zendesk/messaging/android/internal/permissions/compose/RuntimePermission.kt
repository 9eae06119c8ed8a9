/*
 * Lists the runtime permissions this messaging UI can request, pairing each Android manifest
 * permission string with an optional rationale string resource. Only READ_EXTERNAL_STORAGE
 * supplies a rationale; the other entries leave it null.
 */
package zendesk.messaging.android.internal.permissions.compose

import android.Manifest
import zendesk.messaging.R

internal enum class RuntimePermission(
    internal val permission: String,
    private val rationaleResId: Int? = null,
) {
    POST_NOTIFICATIONS(
        permission = Manifest.permission.POST_NOTIFICATIONS,
    ),
    CAMERA(
        permission = Manifest.permission.CAMERA
    ),
    READ_EXTERNAL_STORAGE(
        permission = Manifest.permission.READ_EXTERNAL_STORAGE,
        rationaleResId = R.string.zuia_attachment_permissions_rationale,
    ),
}
