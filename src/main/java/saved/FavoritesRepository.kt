/*
 * Adds and removes favourites by two routes. add and remove post a request event on ApiBus and
 * suspend until the matching response event comes back. updateFavorite and delete send a GraphQL
 * mutation through an ApiClient. Only instances built with an ApiClient can use that second route
 * and dispatcher. The bus route reports a Boolean, and the GraphQL route an ApiResult, with
 * failures caught into ApiFailure.
 */
package saved

import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.KslRequestEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.api.event.ResponseEvent
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.feature.favorites.data.models.FavoriteListingErrors
import com.dranovan.classifieds.feature.favorites.data.models.FavoriteListingResponse
import com.dranovan.classifieds.feature.favorites.data.models.UnFavoriteListingResponse
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.model.AppData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.squareup.otto.Subscribe
import com.dranovan.classifieds.model.Vertical
import favoritemodel.FavoriteItem
import mg.FavoriteRequest
import network.ApiClient
import network.ApiFailure
import network.ApiResult
import network.ApiSuccess
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** The member's favourites, through the older API layer's add and remove requests (call on the main thread). */
class FavoritesRepository {

    /** Adds [listing] to [memberId]'s favourites; true when the back end took it. */
    suspend fun add(listing: Listing, memberId: String?): Boolean =
        send(KslRequestEvents.AddFavorite().apply { this.listing = listing; this.memberId = memberId })

    /** Removes [listing] from [memberId]'s favourites; true when the back end took it. */
    suspend fun remove(listing: Listing, memberId: String?): Boolean =
        send(KslRequestEvents.RemoveFavorite().apply { this.listing = listing; this.memberId = memberId })

    /**
     * One receiver listens for both add and remove responses, so either request can share this
     * path. The identity check (!==) lets through only the answer to this very event, not answers
     * to other requests in flight.
     */
    private suspend fun send(event: RequestEvent): Boolean = suspendCancellableCoroutine { continuation ->
        val receiver = object {
            fun answer(response: ResponseEvent) {
                if (response.requestEvent !== event) return
                // Unregistering before resuming means a later response can't reach this receiver
                // and resume the continuation a second time.
                ApiBus.unregister(this)
                continuation.resume(!response.hasError())
            }

            @Subscribe
            fun onAdded(response: KslResponseEvents.AddFavorite) = answer(response)

            @Subscribe
            fun onRemoved(response: KslResponseEvents.RemoveFavorite) = answer(response)
        }
        // Registering before posting means a response the bus delivers during the post still finds
        // the receiver. On cancellation the receiver is unregistered, so it doesn't outlive the
        // call.
        ApiBus.register(receiver)
        continuation.invokeOnCancellation { ApiBus.unregister(receiver) }
        ApiBus.postRequestWithoutId(event)
    }

    // used by feature/favorites/viewmodels/FavoriteListingsFragmentViewModel: the GraphQL favourite mutations
    private var apiClient: ApiClient? = null

    /**
     * Leaves apiClient null, so such an instance serves only add and remove.
     */
    constructor()

    constructor(apiClient: ApiClient) {
        this.apiClient = apiClient
    }

    /**
     * Throws if the instance was built without an ApiClient.
     */
    val dispatcher get() = apiClient!!.dispatcher

    /** Adds or removes [listingId] as [favorite] says; the back end's answer, or its first error. */
    suspend fun updateFavorite(favorite: FavoriteItem, listingId: String): ApiResult<Any> =
        mutate(favorite.favorite, favorite.vertical, listingId, favorite.vertical.apiName ?: "", "")

    // used by feature/alerts/viewmodels/AlertListingsViewModel
    suspend fun delete(request: FavoriteRequest): ApiResult<Any> =
        mutate(false, request.vertical, request.listingId, request.listingType.ifEmpty { request.vertical.apiName ?: "" }, request.parentIdentifier)

    private suspend fun mutate(add: Boolean, vertical: Vertical, listingId: String, listingType: String, parentIdentifier: String): ApiResult<Any> {
        val user = AppData.currentUser
        // For example, add builds "mutation Favorite($input: FavoriteInput) {
        // favoriteListing(input: $input) { listingType listingId memberId } }", while remove asks
        // for unfavoriteListing with no selection.
        val field = if (add) "favoriteListing" else "unfavoriteListing"
        val selection = if (add) " { listingType listingId memberId }" else ""
        val body = JsonObject().apply {
            addProperty("query", "mutation Favorite(\$input: FavoriteInput) { $field(input: \$input)$selection }")
            add("variables", JsonObject().apply {
                add("input", JsonObject().apply {
                    addProperty("listingId", listingId)
                    addProperty("listingType", listingType)
                    // parentIdentifier is sent only when it is non-empty; updateFavorite always
                    // passes an empty one.
                    if (parentIdentifier.isNotEmpty()) addProperty("parentIdentifier", parentIdentifier)
                })
            })
        }
        return try {
            // memberId and persistent come from AppData.currentUser and become empty when null.
            // Because this is inside the try, a missing apiClient or a network or parse failure
            // ends in the catch below.
            val answer = apiClient!!.post(
                "graphql?vertical=${vertical.apiName}&memberId=${user.memberId ?: ""}&persistent=${user.persistent ?: ""}", body.toString()
            )
            val errors: List<FavoriteListingErrors>?
            val response: Any
            if (add) {
                response = Gson().fromJson(answer, FavoriteListingResponse::class.java)
                errors = response.errors
            } else {
                response = Gson().fromJson(answer, UnFavoriteListingResponse::class.java)
                errors = response.errors
            }
            // Only the first error's message is kept, and the IllegalStateException names the
            // mutation field that failed.
            if (errors.isNullOrEmpty()) ApiSuccess(response) else ApiFailure(ApiError(errors[0].message, IllegalStateException(field)))
        } catch (e: Exception) {
            ApiFailure(ApiError(e.message ?: "", e))
        }
    }
}
