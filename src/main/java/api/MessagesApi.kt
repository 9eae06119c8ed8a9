package api

import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.helper.ApiError
import network.ApiFailure
import network.ApiResult
import network.ApiSuccess
import network.ApiClient
import org.json.JSONObject

/** The listing calls of the conversation screen. */
class MessagesApi(private val apiClient: ApiClient) {
    /** The listing [listingId] of [vertical], as the back end's getListing gives it. */
    suspend fun getListing(vertical: Vertical, listingId: String): ApiResult<JSONObject> = try {
        val body = JSONObject(apiClient.get("${vertical.apiName ?: "classifieds"}/getListing?id=$listingId"))
        ApiSuccess(body.optJSONObject("data") ?: body)
    } catch (e: Exception) {
        ApiFailure(ApiError(e.message.toString(), e))
    }
}
