/*
 * Finds the enum entry whose permission string matches exactly, or returns null when none matches.
 */
package zendesk.messaging.android.internal.permissions.compose

internal fun getRuntimePermission(
    permission: String,
): RuntimePermission? = RuntimePermission.entries.find {
    it.permission == permission
}
