package repository

import com.dranovan.classifieds.model.Vertical
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import messagemodel.BasicListing
import network.ApiClient
import org.json.JSONObject
import user.UserProfile

/** The listings conversations are about, as the message screens show them, fetched once and kept. */
class BasicListingsRepository(private val apiClient: ApiClient) {
    private val loaded = MutableStateFlow<Map<String, BasicListing>>(emptyMap())

    /** The listings [ids] (those that still exist), in that order. */
    fun getListings(ids: List<String>): Flow<List<BasicListing>> = flow {
        ids.filter { it !in loaded.value }.forEach { loadListing(it) }
        emit(ids.mapNotNull { loaded.value[it] })
    }

    /** Fetches listing [id] again (a listing the back end no longer has stays out). */
    suspend fun loadListing(id: String) {
        val listing = runCatching { JSONObject(apiClient.get("classifieds/getListing?id=$id")) }.getOrNull() ?: return
        val data = listing.optJSONObject("data") ?: listing
        val status = data.optString("status")
        loaded.value = loaded.value + (id to BasicListing(
            id, Vertical.from(data.optString("vertical")), data.optString("title"), data.optString("price"),
            status == "Sold" || status == "Expired", data.optString("image").ifEmpty { null },
            status == "Deleted", null, false, false,
        ))
    }

    suspend fun openListing(id: String) = loadListing(id)

    /** Member [id] of the messages back end. */
    fun observeMember(id: String?): Flow<UserProfile?> = flow {
        emit(runCatching {
            val info = JSONObject(apiClient.get("messages/users/$id")).getJSONObject("data").getJSONObject("info")
            UserProfile(userId = info.optString("memberId"), name = info.optString("firstName"))
        }.getOrNull())
    }

    private val byMember = HashMap<String, List<BasicListing>>()

    /** Loads the listings of member [id]. */
    suspend fun loadMemberListings(id: String) {
        val body = runCatching { JSONObject(apiClient.get("classifieds/getListings?memberId=$id")) }.getOrNull() ?: return
        val items = body.optJSONArray("items") ?: body.optJSONArray("data") ?: return
        byMember[id] = (0 until items.length()).map { items.getJSONObject(it) }.map {
            BasicListing(it.optString("id"), Vertical.General, it.optString("title"), it.optString("price"), false, null, false, null, false, false)
        }
    }

    suspend fun memberListings(id: String): List<BasicListing> {
        if (id !in byMember) loadMemberListings(id)
        return byMember[id].orEmpty()
    }
}
