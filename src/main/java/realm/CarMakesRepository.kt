package realm

import appsource.AppDataSource.Companion.unwrap
import formoptions.SelectionOption
import network.ApiClient
import org.json.JSONArray
import kotlin.coroutines.cancellation.CancellationException

/** The car makes the place-an-ad car form offers. */
class CarMakesRepository(private val apiClient: ApiClient) {
    suspend fun getMakes(): List<SelectionOption> {
        val makes = runCatching { unwrap(apiClient.get("classifieds/cars/getMakes")) as JSONArray }
            .onFailure { if (it is CancellationException) throw it }
            .getOrNull() ?: return emptyList()
        return (0 until makes.length()).map { SelectionOption(makes.getString(it)) }
    }
}
