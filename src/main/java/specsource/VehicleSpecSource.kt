package specsource

import appsource.AppDataSource.Companion.unwrap
import formoptions.SelectionOption
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import network.ApiClient
import org.json.JSONArray
import org.json.JSONObject
import vehiclespecs.VehicleSpecType
import java.net.URLEncoder

/** The models of a car make and the trims of a model, as the back end lists them. */
class VehicleSpecSource(private val apiClient: ApiClient) {
    private var lastMake = ""

    fun getOptions(type: VehicleSpecType, make: String? = null, model: String? = null): Flow<List<SelectionOption>> = flow {
        fun q(s: String?) = URLEncoder.encode(s ?: "", "UTF-8")
        val names = runCatching {
            when (type) {
                VehicleSpecType.Model -> {
                    lastMake = make ?: ""
                    val byMake = unwrap(apiClient.get("classifieds/cars/getModelsForMake?make=${q(make)}")) as JSONArray
                    byMake.getJSONObject(0).getJSONArray("models").let { a -> (0 until a.length()).map { a.getString(it) } }
                }
                // The trims of the model under the given make, or else the make whose models were loaded last.
                VehicleSpecType.Trim -> {
                    val byMake = unwrap(apiClient.get("classifieds/cars/getTrimsForMakeModel?make=${q(make ?: lastMake)}&model=${q(model)}")) as JSONObject
                    val trims = byMake.optJSONObject(byMake.keys().next())?.let { it.opt(it.keys().next()) }
                    when (trims) {
                        is JSONArray -> (0 until trims.length()).map { trims.get(it).let { t -> (t as? JSONObject)?.optString("name") ?: t.toString() } }
                        is JSONObject -> trims.keys().asSequence().toList()
                        else -> emptyList()
                    }
                }
            }
        }.getOrDefault(emptyList())
        emit(names.map { SelectionOption(it) })
    }
}
