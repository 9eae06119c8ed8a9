/*
 * Shares the signed-in user's access and refresh tokens with other apps through a content query. A
 * query gets an answer only when the caller's package name is allowlisted, the device runs API 28
 * or later, and one of the caller's signing certificates hashes to an allowlisted SHA-256 hex
 * digest. After those checks, a URI whose last path segment is "login" gets a one-row cursor, and
 * only while shared login is enabled and both tokens exist. onCreate must have set
 * signatureVerifier before query runs. AccountManager and AppData come from a Hilt entry point on
 * the application context. Insert, delete, update and getType change nothing.
 */
package com.dranovan.classifieds.feature.sharedlogin

import com.dranovan.classifieds.model.AccountManager
import R1.SignatureVerifier
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import appdata.AppData
import appdata.AppDataImpl
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import dk.Allowlist
import dk.LoginTokens
import java.security.MessageDigest

class SharedLoginContentProvider : ContentProvider() {
    /**
     * Gives the provider access to singleton bindings, which are read through EntryPointAccessors
     * at query time.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ContentProviderEntryPoint {
        fun accountManager(): AccountManager
        fun appData(): AppData
    }

    /**
     * Assigned only in onCreate; query reads it with no initialization check and uses its context
     * to reach the package manager.
     */
    lateinit var signatureVerifier: SignatureVerifier
    override fun onCreate(): Boolean {
        context?.let {
            signatureVerifier = SignatureVerifier(it)
            return true
        }
        // Returns false when there is no context, which leaves signatureVerifier unassigned.
        return false
    }

    override fun query(
        uri: Uri, oldProjection: Array<String>?,
        selection: String?, oldSelectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        val verifier = signatureVerifier
        val caller = callingPackage
        // signingInfo and GET_SIGNING_CERTIFICATES exist only from API 28, so older devices are
        // refused before they are looked up.
        if (caller == null || !Allowlist.packageNames.contains(caller) ||
            Build.VERSION.SDK_INT < Build.VERSION_CODES.P
        ) return null

        // The caller must be signed with a certificate whose SHA-256 hex digest is allowlisted
        try {
            val signingInfo = verifier.context.packageManager
                .getPackageInfo(caller, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo ?: return null
            // With several signers, every current signer is a candidate. With one, the whole
            // certificate lineage is checked, so a caller whose rotated-away older certificate is
            // allowlisted still matches.
            val signers: Array<Signature> = if (signingInfo.hasMultipleSigners()) {
                signingInfo.apkContentsSigners
            } else {
                signingInfo.signingCertificateHistory
            }
            val trusted = signers.any { signer ->
                val digest = MessageDigest.getInstance("SHA-256").digest(signer.toByteArray())
                // Lowercase hex with two characters per byte: byte 0x0a becomes "0a", and a
                // 32-byte digest becomes a 64-character string that must match an allowlist entry
                // exactly.
                Allowlist.signatureHashes.contains(digest.joinToString("") { "%02x".format(it) })
            }
            if (!trusted) return null
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure during lookup or hashing, such as an uninstalled package name, refuses
            // the query.
            return null
        }

        val pathSegments = uri.pathSegments
        // Only the final path segment is compared, so any URI ending in "login" takes this branch.
        when (pathSegments.last()) {
            "login" -> {
                val appCtx = context?.applicationContext ?: throw IllegalStateException()
                val entryPoint = EntryPointAccessors.fromApplication(
                    appCtx,
                    ContentProviderEntryPoint::class.java
                )
                // The cast requires the bound AppData to be an AppDataImpl, or it throws
                // ClassCastException.
                val appData = entryPoint.appData() as AppDataImpl
                val tokens = if (appData.sharedLoginEnabled) {
                    val accountManager = entryPoint.accountManager()
                    val at = accountManager.accessToken
                    val rt = accountManager.refreshToken
                    // Returns a row only when both tokens are present.
                    if (at != null && rt != null) LoginTokens(at, rt) else null
                } else null
                if (tokens == null) return null
                // Column order matches the row values: access token first, then refresh token.
                return MatrixCursor(arrayOf("access_token", "refresh_token")).apply {
                    addRow(arrayOf(tokens.accessToken, tokens.refreshToken))
                }
            }
        }

        // Query is invalid
        return null
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri, values: ContentValues?,
        selection: String?, selectionArgs: Array<out String>?
    ): Int {
        return 0
    }
}
