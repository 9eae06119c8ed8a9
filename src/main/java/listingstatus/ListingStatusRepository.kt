/*
 * Sends a GraphQL mutation that activates or renews a listing and maps the answer to
 * ApiResult<Boolean>. Both public methods go through change, which names the mutation field and
 * passes the id as a variable. It also adds the current user's memberId and persistent values to
 * the query string.
 */
package listingstatus

import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Vertical
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import network.ApiClient
import network.ApiFailure
import network.ApiResult
import network.ApiSuccess

/** Puts a member's listing live at no cost, or renews it (GraphQL); true when the back end did. */
class ListingStatusRepository(private val apiClient: ApiClient) {
    suspend fun activateListing(vertical: Vertical, listingId: Int): ApiResult<Boolean> = change("activateFreeListing", vertical, listingId)

    suspend fun renewListing(vertical: Vertical, listingId: Int): ApiResult<Boolean> = change("manuallyRenewListing", vertical, listingId)

    private suspend fun change(field: String, vertical: Vertical, listingId: Int): ApiResult<Boolean> {
        val user = AppData.currentUser
        val body = JsonObject().apply {
            addProperty("query", "mutation Change(\$id: Int) { $field(id: \$id) }")
            add("variables", JsonObject().apply { addProperty("id", listingId) })
        }
        return try {
            val answer = JsonParser.parseString(apiClient.post(
                "graphql?vertical=${vertical.apiName}&memberId=${user.memberId ?: ""}&persistent=${user.persistent ?: ""}", body.toString()
            )).asJsonObject
            val errors = answer.getAsJsonArray("errors")
            // The result is read only when errors is absent or empty. For example,
            // {"data":{"manuallyRenewListing":true}} gives ApiSuccess(true). An absent or
            // non-primitive field gives ApiFailure with the first error message, or "".
            val done = if (errors == null || errors.size() == 0) answer.getAsJsonObject("data")?.get(field) else null
            if (done != null && done.isJsonPrimitive) ApiSuccess(done.asBoolean)
            else ApiFailure(ApiError(errors?.firstOrNull()?.asJsonObject?.get("message")?.asString ?: "", IllegalStateException(field)))
        } catch (e: Exception) {
            ApiFailure(ApiError(e.message ?: "", e))
        }
    }
}
