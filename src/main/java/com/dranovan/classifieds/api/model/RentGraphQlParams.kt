package com.dranovan.classifieds.api.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * One GraphQL operation of the rentals API: its name, its query text and its variables, sent
 * together as the request body.
 */
abstract class RentGraphQlParams {
    abstract val operation: String
    abstract val query: String
    abstract val variables: JsonObject

    fun getBody(): JsonElement = JsonObject().apply {
        addProperty("operationName", operation)
        addProperty("query", query)
        add("variables", variables)
    }
}
