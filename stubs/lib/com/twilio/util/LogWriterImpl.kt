// Stand-in for the Twilio SDK's default log writer (com.twilio.util.LogWriterImpl; not served).
package com.twilio.util

object LogWriterImpl : LogWriter
