package com.dranovan.classifieds.api

import com.dranovan.classifieds.model.api.JsonResponse
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Keeps the API's answer as it came, wrapped in a JsonResponse.
 */
class KslJsonElementDeserializer : JsonDeserializer<JsonResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): JsonResponse {
        return JsonResponse(json)
    }
}
