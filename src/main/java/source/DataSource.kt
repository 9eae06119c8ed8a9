package source

import catalog.Option
import network.ApiClient
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** The general place-a-listing form's choices, from the back end. */
class DataSource(private val apiClient: ApiClient) {

    /** Every field's options ({field: {displayName, options: {key: text}}}) and the states, each tagged with its field. */
    suspend fun getOptions(): List<Option> {
        val out = ArrayList<Option>()
        val fields = unwrap(apiClient.get("classifieds/general/getOptions")) as? JSONObject ?: JSONObject()
        for (field in fields.keys()) {
            val options = fields.optJSONObject(field)?.optJSONObject("options") ?: continue
            for (key in options.keys()) out.add(Option(options.optString(key), key, field))
        }
        val states = unwrap(apiClient.get("classifieds/general/getFilteredStates")) as? JSONArray ?: JSONArray()
        for (i in 0 until states.length()) out.add(Option(states.getString(i), states.getString(i), "state"))
        return out
    }

    private fun unwrap(body: String): Any? {
        val root = JSONTokener(body).nextValue()
        return if (root is JSONObject && root.has("response")) root.get("response") else root
    }

}
