package selectionstate

import com.dranovan.classifieds.model.Vertical
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import selection.SelectionOption
import store.SelectionStore

/** The option picked for [field] of [vertical], null until one is picked. */
fun observeSelection(store: SelectionStore, vertical: Vertical, field: String): Flow<SelectionOption?> =
    store.selections.map { it[SelectionStore.key(vertical, field)] }
