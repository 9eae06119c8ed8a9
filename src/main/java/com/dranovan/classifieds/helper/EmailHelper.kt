package com.dranovan.classifieds.helper

import android.content.Intent
import android.net.Uri

object EmailHelper {
    /** An e-mail to one address, with subject and body filled in, for the user's mail app. */
    fun makeIntent(address: String, subject: String, body: String): Intent =
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }
}
