/*
 * Turns a string field whose text is itself a JSON object into template variables, one per key,
 * each paired with the content of its primitive value.
 */
package com.twilio.conversations.content

import com.twilio.util.json

import kotlinx.serialization.KSerializer

import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Deserializes a [JsonObject] encoded as text into a list of [ContentTemplateVariable]. */
internal object ContentVariablesListAsTextSerializer : KSerializer<List<ContentTemplateVariable>> {
    /**
     * Declared as a string, so the outer decoder hands deserialize the raw text rather than a
     * nested object.
     */
    override val descriptor = PrimitiveSerialDescriptor("ContentTemplateVariablesList", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): List<ContentTemplateVariable> {
        // The text is parsed a second time with the shared json instance; text that is not a JSON
        // object fails here.
        val jsonObject = json.decodeFromString(
            JsonObject.serializer(),
            decoder.decodeString()
        )

        // Entries map in the object's iteration order; a non-primitive value, such as an array,
        // makes jsonPrimitive throw.
        return jsonObject.map {
            ContentTemplateVariable(
                it.key,
                it.value.jsonPrimitive.content
            )
        }
    }

    override fun serialize(encoder: Encoder, value: List<ContentTemplateVariable>): Nothing {
        error("Never used")
    }
}
