package com.dranovan.classifieds.model.api

import com.google.gson.JsonElement

/**
 * One JSON answer of the API, as the rest adapter's deserializer hands it over. An answer wrapped
 * in the usual envelope ({"status": n, "data": ...}) gives its "data" as [jsonElement] and its
 * "status" as [responseStatus]; any other answer is its own [jsonElement], with status 1 (ok).
 */
class JsonResponse(val body: JsonElement?) {

    val jsonElement: JsonElement?

    /** 1 for a good answer; 0 (or an "error"/"errors" member) marks an error answer. */
    val responseStatus: Int

    init {
        val envelope = if (body != null && body.isJsonObject) body.asJsonObject else null
        if (envelope != null && envelope.has("data")) {
            val data = envelope.get("data")
            jsonElement = if (data == null || data.isJsonNull) null else data
        } else {
            jsonElement = body
        }
        val status = envelope?.get("status")
        val error = envelope?.get("errors") ?: envelope?.get("error")
        responseStatus = when {
            error != null && !error.isJsonNull -> 0
            status == null || !status.isJsonPrimitive -> 1
            status.asJsonPrimitive.isNumber -> status.asInt
            status.asJsonPrimitive.isBoolean -> if (status.asBoolean) 1 else 0
            status.asString.equals("ok", true) || status.asString.equals("success", true) -> 1
            else -> 0
        }
    }

    fun hasErrorStatus(): Boolean = responseStatus == 0
}
