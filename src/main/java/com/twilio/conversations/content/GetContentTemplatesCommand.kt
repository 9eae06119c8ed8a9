/*
 * Fetches one page of content templates over Twilsock and decodes it, turning failures into
 * TwilioException. The caller supplies the page size and, for later pages, a page token, while the
 * base command supplies the scope, config and invocation of makeRequest. Decoding errors are
 * tagged CannotParse, and error statuses are tagged recoverable or permanent.
 */
package com.twilio.conversations.content

import com.twilio.twilsock.client.Twilsock
import com.twilio.twilsock.commands.BaseCommand
import com.twilio.twilsock.commands.CommandsConfig
import com.twilio.twilsock.util.HttpRequest
import com.twilio.util.ErrorReason
import com.twilio.util.TwilioException
import com.twilio.util.json
import com.twilio.util.toTwilioException

import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder

import kotlinx.coroutines.CoroutineScope

internal class GetContentTemplatesCommand(
    private val coroutineScope: CoroutineScope,
    private val config: CommandsConfig,
    private val contentTemplatesUrl: String,
    private val pageSize: Int,
    private val pageToken: String? = null,
) : BaseCommand<ContentTemplatesResponse>(coroutineScope, config) {
    override suspend fun makeRequest(twilsock: Twilsock): ContentTemplatesResponse {
        // URLBuilder keeps any query already in the URL and appends to it; for example, size 50
        // with token abc adds PageSize=50&PageToken=abc.
        val contentTemplatesRequestUrl = with(URLBuilder(contentTemplatesUrl)) {
            parameters.append("PageSize", pageSize.toString())
            if (pageToken != null) {
                parameters.append("PageToken", pageToken)
            }
            build()
        }

        val response = twilsock.sendRequest(
            HttpRequest(
                url = contentTemplatesRequestUrl,
                timeout = config.httpTimeout
            )
        )
        // Codes named I, P and U decode a page; R0, S0, Q0 and P0 raise a recoverable error; any
        // other code raises a permanent one.
        return when (HttpStatusCode.fromValue(response.statusCode)) {
            HttpStatusCode.I, HttpStatusCode.P, HttpStatusCode.U -> {
                // A payload that fails to decode is rethrown as a TwilioException with reason
                // CannotParse.
                kotlin.runCatching { json.decodeFromString(ContentTemplatesResponse.serializer(), response.payload) }
                    .getOrElse { throw it.toTwilioException(ErrorReason.CannotParse) }
            }
            HttpStatusCode.R0, HttpStatusCode.S0, HttpStatusCode.Q0, HttpStatusCode.P0 -> {
                throw TwilioException(parseError(response, ErrorReason.CommandRecoverableError))
            }
            else -> {
                throw TwilioException(parseError(response, ErrorReason.CommandPermanentError))
            }
        }
    }
}
