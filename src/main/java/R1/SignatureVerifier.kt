package R1

import android.content.Context

/** Holds the context whose package manager reads a calling app's signing certificates. */
class SignatureVerifier(val context: Context)
