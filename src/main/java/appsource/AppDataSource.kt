package appsource

import formoptions.SelectionOption
import network.ApiClient
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** The back end's field options of the car form, each tagged with its field (body, fuel, sellerType …). */
class AppDataSource(private val apiClient: ApiClient) {
    suspend fun getCarOptions(): List<SelectionOption> {
        val fields = runCatching { unwrap(apiClient.get("classifieds/cars/getBaseCarOptions")) }.getOrNull() as? JSONObject
            ?: return emptyList()
        return fields.keys().asSequence().flatMap { field ->
            when (val options = fields.optJSONObject(field)?.opt("options")) {
                is JSONArray -> (0 until options.length()).map { options.getString(it).let { v -> SelectionOption(v, v, null, field) } }
                is JSONObject -> options.keys().asSequence().map { SelectionOption(it, options.getString(it), null, field) }.toList()
                else -> emptyList()
            }
        }.toList()
    }

    companion object {
        /** The answer's body: the classifieds API wraps it in {"response": …}. */
        fun unwrap(answer: String): Any? {
            val root = JSONTokener(answer).nextValue()
            return if (root is JSONObject && root.has("response")) root.get("response") else root
        }
    }
}
