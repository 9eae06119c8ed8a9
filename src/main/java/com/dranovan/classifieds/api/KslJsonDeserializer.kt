package com.dranovan.classifieds.api

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a typed answer with a plain Gson, so the adapter that registered this one is not
 * entered again.
 */
class KslJsonDeserializer<T> : JsonDeserializer<T> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): T {
        return Gson().fromJson(json, typeOfT)
    }
}
