package options

import cache.CacheStore
import catalog.CatalogLookup
import catalog.OPTIONS_KEY
import com.dranovan.classifieds.model.BaseOption
import com.dranovan.classifieds.model.Vertical
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import network.ApiClient
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** One value of a field: the field's shown name, the value sent and the text shown for it. */
data class FieldOption(val optionName: String, val value: String, val label: String) {
    val id: String get() = value
    val text: String get() = label
}

/**
 * The field options of every vertical: the synced catalog, and per vertical the back end's
 * getOptions, read once and kept.
 */
class OptionsRepository(cacheStore: CacheStore, private val apiClient: ApiClient? = null) :
    CatalogLookup(cacheStore, OPTIONS_KEY) {

    private val loaded = HashMap<Vertical, JSONObject>()

    /** The values of [fieldName] in [vertical]; none for a field the vertical lacks. */
    fun load(vertical: Vertical, fieldName: String): Flow<List<FieldOption>> = flow {
        val client = checkNotNull(apiClient) { "No back end for options" }
        val all = synchronized(loaded) { loaded[vertical] }
            ?: parseRoot(client.get("classifieds/${vertical.apiName}/getOptions")).also {
                synchronized(loaded) { loaded[vertical] = it }
            }
        emit(fieldOptions(all, fieldName))
    }

    /** As [load], under the name the utilities picker calls. */
    fun fetchOptions(vertical: Vertical, fieldName: String): Flow<List<FieldOption>?> = load(vertical, fieldName)

    companion object {
        private fun parseRoot(body: String): JSONObject {
            val root = JSONTokener(body).nextValue() as? JSONObject ?: return JSONObject()
            return root.optJSONObject("response") ?: root
        }

        /**
         * A field is {displayName, options: [value ...] or {value: label}}, or, under
         * palBaseOptions/srpBaseOptions, [{label, value}].
         */
        fun fieldOptions(all: JSONObject, fieldName: String): List<FieldOption> {
            val out = ArrayList<FieldOption>()
            all.optJSONObject(fieldName)?.let { field ->
                val name = field.optString("displayName", fieldName)
                when (val options = field.opt("options")) {
                    is JSONArray -> for (i in 0 until options.length()) {
                        options.optString(i).let { out.add(FieldOption(name, it, it)) }
                    }
                    is JSONObject -> for (key in options.keys()) {
                        out.add(FieldOption(name, key, options.optString(key)))
                    }
                }
                return out
            }
            // The forms name these fields with the group's prefix: pal_leaseLength is palBaseOptions' leaseLength.
            // The groups carry no shown name: it is the one the rentals API keeps with them (Lease Length).
            for ((prefix, group) in listOf("pal_" to "palBaseOptions", "srp_" to "srpBaseOptions")) {
                val list = all.optJSONObject(group)?.optJSONArray(fieldName.removePrefix(prefix)) ?: continue
                val name = BaseOption.queryOptions(Vertical.RentalHomes, fieldName).firstOrNull()?.displayName ?: fieldName
                for (i in 0 until list.length()) {
                    val item = list.getJSONObject(i)
                    out.add(FieldOption(name, item.optString("value"), item.optString("label")))
                }
                return out
            }
            return out
        }
    }

    // used by feature/account/viewmodels/ChangePasswordViewModel.kt
    /** The signed-in user's data, handed in by the app's component. */
    lateinit var userData: user.UserData
}
