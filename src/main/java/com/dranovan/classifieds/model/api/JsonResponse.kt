package com.dranovan.classifieds.model.api

import com.google.gson.JsonElement

/**
 * One JSON answer of the API, kept whole as the rest adapter's deserializer hands it over; each
 * caller reads the members it expects ("data", "errors", "items", "count" ...). An answer object
 * may carry a "status" (a number, true/false, or "ok"/"success") and an "error"/"errors" member.
 */
class JsonResponse(val jsonElement: JsonElement?) {

    /** 1 for a good answer; 0 when the answer reports an error or a failed status. */
    val responseStatus: Int
        get() {
            val answer = if (jsonElement != null && jsonElement.isJsonObject) jsonElement.asJsonObject else return 1
            val error = answer.get("errors") ?: answer.get("error")
            if (error != null && !error.isJsonNull && !(error.isJsonArray && error.asJsonArray.size() == 0)) return 0
            val status = answer.get("status")
            return when {
                status == null || !status.isJsonPrimitive -> 1
                status.asJsonPrimitive.isNumber -> status.asInt
                status.asJsonPrimitive.isBoolean -> if (status.asBoolean) 1 else 0
                status.asString.equals("ok", true) || status.asString.equals("success", true) -> 1
                else -> 0
            }
        }

    fun hasErrorStatus(): Boolean = responseStatus == 0
}
