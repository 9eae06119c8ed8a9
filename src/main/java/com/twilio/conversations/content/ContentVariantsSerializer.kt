/*
 * Decodes a JSON object of variants keyed by type name into a map whose values are built by
 * toContentData with that same key.
 */
package com.twilio.conversations.content

import kotlinx.serialization.KSerializer

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/** Deserializes a [JsonObject] into a map of string keys to [ContentData]. */
internal object ContentVariantsSerializer : KSerializer<Map<String, ContentData>> {
    /**
     * Reusing JsonObject's descriptor lets the format treat the field as an ordinary object.
     */
    override val descriptor = JsonObject.serializer().descriptor

    override fun deserialize(decoder: Decoder): Map<String, ContentData> {
        // Every value must itself be a JSON object, since jsonObject throws on anything else.
        return decoder.decodeSerializableValue(JsonObject.serializer()).map { (type: String, json: JsonElement) ->
            type to json.jsonObject.toContentData(type)
        }.toMap()
    }

    override fun serialize(encoder: Encoder, value: Map<String, ContentData>): Nothing {
        error("Never used")
    }
}
