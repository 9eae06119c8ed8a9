package Pq

import Kf.SelectionOption
import mf.PListing
import network.ApiClient
import options.OptionsRepository
import org.json.JSONObject
import org.json.JSONTokener

/** The homes form's data from the back end: the options of its fields, and the listing to edit. */
class ListingRepository(private val apiClient: ApiClient) {
    /** The listing the form opens on (null: a new ad). */
    var editing: PListing? = null

    fun getListingToEdit(): PListing? = editing

    /** Every option of the homes fields, keyed by field name. */
    suspend fun getHomesOptions(): List<SelectionOption> {
        val fields = unwrap(apiClient.get("classifieds/homes/getOptions")) as? JSONObject ?: JSONObject()
        val out = ArrayList<SelectionOption>()
        for (field in fields.keys()) {
            OptionsRepository.fieldOptions(fields, field).forEach { out.add(SelectionOption(it.label, it.value, field)) }
        }
        return out
    }

    private fun unwrap(body: String): Any? {
        val root = JSONTokener(body).nextValue()
        return if (root is JSONObject && root.has("response")) root.get("response") else root
    }
}
