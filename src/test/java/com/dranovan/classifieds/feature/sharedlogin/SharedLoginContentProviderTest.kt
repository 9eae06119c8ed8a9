/*
 * Checks that the shared-login content provider hands out the signed-in member's tokens only to a
 * caller whose package and signing certificate are both allowed. The test logs a member in through
 * the account menu against the stub back end. It then registers a certificate hash and installs
 * two packages signed with that same certificate. Finally it queries the provider once as each
 * package.
 */
package com.dranovan.classifieds.feature.sharedlogin

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.Uri
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.logIn
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.openMenu
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.tap
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.titles
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.AccountManager
import com.dranovan.classifieds.stubserver.StubBackend
import dk.Allowlist
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import java.security.MessageDigest

/** The signed-in account is handed to an allow-listed app signed with a listed certificate, to no other. */
@RunWith(HostRunner::class)
class SharedLoginContentProviderTest {

    /**
     * Registers a package with Robolectric's package manager, giving it the one signature as both
     * its current and its past signing certificate.
     */
    private fun install(packageName: String, signature: Signature) {
        val signing = Shadow.newInstanceOf(SigningInfo::class.java)
        shadowOf(signing).setSignatures(arrayOf(signature))
        shadowOf(signing).setPastSigningCertificates(arrayOf(signature))
        val info = PackageInfo().apply { this.packageName = packageName; signingInfo = signing }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(info)
    }

    @Test
    fun anAllowListedAppGetsTheSignedInMembersTokens() {
        StubBackend.start()
        val menu = openMenu()
        // Logs out first if a session is still open, so the login below always starts from the
        // logged-out menu.
        if ("Log Out" in titles(menu)) tap(menu, "Log Out")
        waitFor { "Log In" in titles(menu) }
        tap(menu, "Log In")
        logIn(menu, "ann@example.com")
        waitFor { "Log Out" in titles(menu) }
        val tokens = AccountManager.getInstance()
        assertNotNull(tokens.accessToken)

        val signature = Signature(byteArrayOf(1, 2, 3, 4))
        // The allow-list holds certificate hashes as lowercase hex, two digits per byte of the
        // SHA-256 digest of the signature bytes.
        Allowlist.signatureHashes.add(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).joinToString("") { "%02x".format(it) })
        install("com.dranovan.android", signature)
        // This package shares the allow-listed certificate, so a null answer for it can only come
        // from its package name.
        install("com.example.other", signature)
        val provider = Robolectric.setupContentProvider(SharedLoginContentProvider::class.java, "com.dranovan.classifieds.sharedlogin")
        val uri = Uri.parse("content://com.dranovan.classifieds.sharedlogin/login")

        // The provider sees the calling package set here.
        shadowOf(provider).setCallingPackage("com.dranovan.android")
        // The row holds the access token in column 0 and the refresh token in column 1.
        provider.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals(tokens.accessToken, it.getString(0))
            assertEquals(tokens.refreshToken, it.getString(1))
        }
        shadowOf(provider).setCallingPackage("com.example.other")
        // A caller that is refused gets no cursor at all, not an empty one.
        assertNull(provider.query(uri, null, null, null, null))
    }
}
