package store

import com.dranovan.classifieds.model.Vertical
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import selection.SelectionOption

/** The option picked for each field of each vertical, kept while the app runs. */
class SelectionStore {
    val selections = MutableStateFlow<Map<String, SelectionOption>>(emptyMap())

    fun select(vertical: Vertical, field: String, option: SelectionOption) =
        selections.update { it + (key(vertical, field) to option) }

    companion object {
        fun key(vertical: Vertical, field: String) = "${vertical.name}/$field"
    }
}
