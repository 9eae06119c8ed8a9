package categoryui

import android.text.Editable
import android.text.TextWatcher
import base.MembersInjection
import categories.CategoryEntry
import categories.CategoryRepository
import com.dranovan.classifieds.feature.categories.CategoryListActivity
import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.Vertical
import kotlinx.coroutines.flow.first

/** The category lists' rows (the same adapter as the current category list). */
typealias CategoryAdapter = categorylist.CategoryAdapter

/** What the category list hands its loads to; the screen holds one, nothing more is asked of it. */
class CategoryPresenter

/**
 * Loads a vertical's categories from the back end (categories.CategoryRepository) for the
 * category list [view]: its parents, each followed by its subcategories, become the screen's
 * `categories`, and the screen rebuilds its rows. A master load asks the back end again.
 */
class CategoryViewModel(private val view: CategoryListActivity) {

    private val repository: CategoryRepository
        get() = MembersInjection.provide(view.appComponent(), CategoryRepository::class.java)

    suspend fun loadCategories(vertical: Vertical) = load(vertical, false)

    suspend fun loadMasterCategories(vertical: Vertical) = load(vertical, true)

    /** The list shows no regions: nothing to load for it. */
    suspend fun loadLocalizedRegions() {}

    private suspend fun load(vertical: Vertical, refresh: Boolean) {
        val entries = try {
            repository.load(vertical, refresh).first()
        } catch (e: Exception) {
            emptyList()
        }
        view.categories = toCategories(entries)
        view.reloadCategories()
    }

    private fun toCategories(entries: List<CategoryEntry>): List<Category> {
        var currentParent: String? = null
        return entries.mapIndexed { index, entry ->
            if (entry.level == 0) currentParent = entry.id
            Category().apply {
                id = entry.id
                catId = entry.id
                name = entry.name
                setIsChild(entry.level > 0)
                parentId = if (entry.level > 0) currentParent else null
                listingCount = entry.count
                sequence = index
                isActive = true
            }
        }
    }
}

/** The category list's search field watcher: each change rebuilds the list ([index] names the use). */
class IndexedCallback(val index: Int, private val activity: CategoryListActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) = activity.refreshList()
}
