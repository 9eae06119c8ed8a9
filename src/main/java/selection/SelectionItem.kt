package selection

import com.dranovan.classifieds.model.TreeNodeSelectValue
import java.lang.ref.WeakReference

/**
 * One row of the two-level picker: its node, its depth ([level], 0 for the top rows), whether it
 * is chosen (and its children shown), and whether it is marked for a missing quantity.
 */
class SelectionItem {
    var item: WeakReference<TreeNodeSelectValue>? = null
    var level = 0
    var isExpanded = false
    var shouldHighlight = false
}
