package refine

import android.net.Uri
import com.dranovan.classifieds.model.Vertical

/**
 * A search as the results screen takes it: the vertical, the web search link it came from (if
 * any) and its filter values (attribute name -> value; "search" holds the keyword).
 */
class SearchRefinement(
    val vertical: Vertical,
    val link: Uri?,
    val formItemValues: List<Value>,
) {
    class Value(val attributeName: String, val value: String?)
}
