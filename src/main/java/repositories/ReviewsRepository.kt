/*
 * Fetches one page of a member's reviews and turns the response's data element into Review
 * objects. Any exception, from the request or from parsing, comes back as an ApiFailure instead of
 * being thrown.
 */
package repositories

import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.Review
import com.google.gson.JsonParser
import network.ApiClient
import network.ApiFailure
import network.ApiResult
import network.ApiSuccess
import sorting.ReviewSort
import java.net.URLEncoder

/** A seller's reviews from the services API (GET /reviews), a page at a time. */
class ReviewsRepository(private val apiClient: ApiClient) {

    suspend fun getReviews(memberId: String, page: Int, pageSize: Int, sort: ReviewSort): ApiResult<List<Review>> =
        try {
            val body = apiClient.get(
                "reviews?memberId=" + URLEncoder.encode(memberId, "UTF-8") +
                    "&page=$page&limit=$pageSize&sort=${sort.apiValue}"
            )
            val data = JsonHelper.getJsonElementUnderElement(JsonParser.parseString(body), "data")
            ApiSuccess(Review.convertFromJsonList(data))
        } catch (e: Exception) {
            // When the exception has no message, its toString is used, so the error text is never
            // null.
            ApiFailure(ApiError(e.message ?: e.toString(), e))
        }
}
