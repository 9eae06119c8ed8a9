package Ve

import com.dranovan.classifieds.model.Vertical

/** A saved search of [vertical] was created or (when [isEdit]) edited; lists of saved searches reload. */
data class SavedSearchChangedEvent(val vertical: Vertical, val isEdit: Boolean)
