// Stand-in for the Twilio SDK's logger (com.twilio.util.TwilioLogger; the Conversations SDK is not
// served), named by the SDK's decompiled sources under src/main/java/com/twilio.
package com.twilio.util

import kotlin.reflect.KClass

class TwilioLogger private constructor(val tag: String) {
    companion object {
        fun getLogger(kClass: KClass<*>): TwilioLogger = TwilioLogger(kClass.simpleName ?: "Twilio")
    }
}
