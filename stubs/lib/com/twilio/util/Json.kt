// Stand-in for the Twilio SDK's shared JSON reader (com.twilio.util.json; not served): a
// kotlinx.serialization Json with its defaults.
package com.twilio.util

import kotlinx.serialization.json.Json

val json: Json = Json
