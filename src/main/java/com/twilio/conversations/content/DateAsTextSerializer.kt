/*
 * Converts java.util.Date to and from ISO 8601 text through DateUtils, so dates travel in JSON as
 * plain strings.
 */
package com.twilio.conversations.content

import com.twilio.conversations.internal.DateUtils

import java.util.Date

import kotlinx.serialization.KSerializer

import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object DateAsTextSerializer : KSerializer<Date> {
    override val descriptor = PrimitiveSerialDescriptor("Date", PrimitiveKind.STRING)

    /**
     * Any exception from parseIso8601DateTime propagates out of decoding unchanged.
     */
    override fun deserialize(decoder: Decoder): Date =
        DateUtils.parseIso8601DateTime(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: Date) {
        encoder.encodeString(
            DateUtils.formatIso8601DateTime(value, null)
        )
    }
}
