// Stand-in for the Twilio SDK's log writer type (com.twilio.util.LogWriter; not served).
package com.twilio.util

interface LogWriter
