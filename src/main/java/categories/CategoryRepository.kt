package categories

import com.dranovan.classifieds.model.Vertical
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import network.ApiClient
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** One category as the pickers list it: a parent (level 0) or one of its subcategories (level 1). */
data class CategoryEntry(
    val id: String,
    val name: String,
    val level: Int,
    val parentName: String? = null,
    val count: Int = 0
)

/**
 * The categories of each vertical, from the back end's getCategories of that vertical, kept once
 * loaded; a refresh asks the back end again. Parents come each followed by their subcategories.
 */
class CategoryRepository(private val apiClient: ApiClient) {
    private val loaded = HashMap<Vertical, List<CategoryEntry>>()

    fun load(vertical: Vertical, refresh: Boolean): Flow<List<CategoryEntry>> = flow {
        val held = if (refresh) null else synchronized(loaded) { loaded[vertical] }
        val entries = held ?: parse(apiClient.get("classifieds/${vertical.apiName}/getCategories")).also {
            synchronized(loaded) { loaded[vertical] = it }
        }
        emit(entries)
    }

    companion object {
        /**
         * Reads the answer's three shapes: {"categoryTree": {name: {id, title, listingCount,
         * subCategories}}}, [{key, value, count}] and {"data": [{id, name, totalNonBasicListings, subCategories: [...]}]}.
         */
        fun parse(body: String): List<CategoryEntry> {
            var root = JSONTokener(body).nextValue()
            if (root is JSONObject && root.has("response")) root = root.get("response")
            val out = ArrayList<CategoryEntry>()
            val tree = (root as? JSONObject)?.optJSONObject("categoryTree")
            if (tree != null) {
                for (key in tree.keys()) {
                    val parent = tree.getJSONObject(key)
                    val name = parent.optString("title", key)
                    out.add(CategoryEntry(parent.optString("id"), name, 0, null, parent.optInt("listingCount")))
                    val subs = parent.optJSONObject("subCategories") ?: continue
                    for (subKey in subs.keys()) {
                        val sub = subs.getJSONObject(subKey)
                        out.add(CategoryEntry(sub.optString("id"), sub.optString("title", subKey), 1, name, sub.optInt("listingCount")))
                    }
                }
                return out
            }
            val list = root as? JSONArray ?: (root as? JSONObject)?.optJSONArray("data") ?: return out
            for (i in 0 until list.length()) {
                val item = list.getJSONObject(i)
                val id = item.optString("key", item.optString("id"))
                val name = item.optString("value", item.optString("name", id))
                out.add(CategoryEntry(id, name, 0, null, item.optInt("count", item.optInt("totalNonBasicListings"))))
                // A services category lists its subcategories in the same shape.
                val subs = item.optJSONArray("subCategories") ?: continue
                for (j in 0 until subs.length()) subs.getJSONObject(j).let {
                    out.add(CategoryEntry(it.optString("id"), it.optString("name"), 1, name, it.optInt("totalNonBasicListings")))
                }
            }
            return out
        }
    }

    // used by feature/pal/viewmodels/PlaceListingGeneralViewModel.kt
    /** The categories of [vertical] with their subcategories, market types (listingTypes) and fees, as the place-a-listing form offers them. */
    suspend fun getCategories(vertical: Vertical): List<catalog.Category> {
        var root = JSONTokener(apiClient.get("classifieds/${vertical.apiName}/getCategories")).nextValue()
        if (root is JSONObject && root.has("response")) root = root.get("response")
        val tree = (root as? JSONObject)?.optJSONObject("categoryTree") ?: return emptyList()
        return tree.keys().asSequence().map { key -> placeListingCategory(tree.getJSONObject(key), key, emptyList()) }.toList()
    }

    /** The category or subcategory named [name]; null when [vertical] has none. */
    suspend fun getCategory(vertical: Vertical, name: String, refresh: Boolean): catalog.Category? =
        getCategories(vertical).flatMap { listOf(it) + it.subcategories }.firstOrNull { it.name == name }

    private fun placeListingCategory(json: JSONObject, key: String, inherited: List<listings.MarketType>): catalog.Category {
        val types = json.optJSONObject("listingTypes")
        val marketTypes = types?.keys()?.asSequence()?.filter { types.optBoolean(it) }
            ?.mapNotNull { listings.MarketType.fromListingType(it) }?.toList() ?: inherited
        val subs = json.optJSONObject("subCategories")
        return catalog.Category(
            json.optString("title", key),
            json.optDouble("fee", 0.0).toFloat(),
            marketTypes,
            emptyList(),
            subs?.keys()?.asSequence()?.map { placeListingCategory(subs.getJSONObject(it), it, marketTypes) }?.toList()
                ?: emptyList()
        )
    }

    // used by feature/pal/viewmodels/PlacePremiumFeaturesViewModel.kt
    /** Saves the premium form's title, description, price and contact onto the member's listing [listingId]. */
    suspend fun savePremiumFeatures(vertical: Vertical, listingId: String?, form: premium.PremiumFormState) {
        val user = com.dranovan.classifieds.model.AppData.currentUser
        val fields = JSONObject().put("id", listingId ?: "").put("title", form.title.value.trim())
            .put("description", form.description.value.trim()).put("price", form.price.value.replace("$", "").replace(",", ""))
            .put("cellPhone", form.phone.value).put("email", form.email.value.trim())
        apiClient.post("classifieds/${vertical.apiName}/editListingJSON?memberId=${user.memberId ?: ""}&persistent=${user.persistent ?: ""}", fields.toString())
    }

    // used by feature/messages/newInbox/NewInboxViewModel.kt
    /** Drops the kept categories, so the next load asks the back end again. */
    fun refresh() = synchronized(loaded) { loaded.clear() }
}
