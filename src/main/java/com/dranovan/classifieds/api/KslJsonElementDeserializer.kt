package com.dranovan.classifieds.api

import com.dranovan.classifieds.model.api.JsonResponse
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Keeps the API's answer in a JsonResponse; the classifieds API sends it inside a "response" member.
 */
class KslJsonElementDeserializer : JsonDeserializer<JsonResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): JsonResponse {
        val inner = if (json.isJsonObject && json.asJsonObject.has("response")) json.asJsonObject.get("response") else json
        return JsonResponse(inner)
    }
}
