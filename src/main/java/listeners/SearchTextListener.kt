package listeners

import android.text.Editable
import android.text.TextWatcher
import android.widget.ListView
import categorylist.CategoryAdapter
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.categories.CategoryListActivity

/** The category list's search field ([index] names the use): each change filters the list's rows by it. */
class SearchTextListener(val index: Int, private val activity: CategoryListActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        val list = activity.findViewById<ListView>(R.id.list) ?: return
        (list.adapter as? CategoryAdapter)?.search(s?.toString() ?: "")
        list.clearChoices()
    }
}
