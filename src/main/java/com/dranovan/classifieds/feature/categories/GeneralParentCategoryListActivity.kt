/*
 * Shows a category picker that, when inParentMode is set, ranks categories against the search text
 * itself and routes taps; otherwise it hands clicks and refreshes to CategoryListActivity.
 * refreshList fills categoryAdapter through four filterCategories passes, and onItemClick reads
 * the tapped CategoryItem back from that same adapter by position. A tap can return ids to the
 * caller when onlyValueSelection is set, open a results screen, or open a nested
 * CategoryListActivity. Keyword mode adds analytics tracking and a fallback search row.
 */
package com.dranovan.classifieds.feature.categories

import analytics.AnalyticsTrackerImpl
import android.content.Intent
import android.os.Bundle
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import appdata.AppDataImpl
import categorymodels.CategoryItem
import com.dranovan.classifieds.model.Category
import categoryui.CategoryAdapter
import categoryui.IndexedCallback
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.newSearch.srp.ResultsActivityCompose
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import java.util.Locale

class GeneralParentCategoryListActivity : CategoryListActivity() {

    /**
     * When false, refreshList and onItemClick defer entirely to CategoryListActivity.
     */
    var inParentMode = false
    /**
     * Holds the rows built by refreshList and is read by position in onItemClick; while null,
     * refreshList builds nothing and a tap sees a null item.
     */
    var categoryAdapter: CategoryAdapter? = null
    var currentPage = 1

    override fun createTextWatcher(): TextWatcher {
        return IndexedCallback(1, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keyword mode gets its own hint, matching the keyword-search fallback row that
        // refreshList can add.
        if (isKeywordMode) {
            searchInput?.hint = resources.getString(R.string.general_search_keyword_hint)
        } else {
            searchInput?.hint = resources.getString(R.string.general_search_hint)
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        if (!inParentMode) {
            super.onItemClick(parent, view, position, id)
            return
        }

        // Positions follow the order in which refreshList added rows.
        val item = categoryAdapter?.getItem(position)
        // The results screen is chosen per vertical; the cast throws if appData() returns another
        // implementation.
        val resultsActivityClass = if ((appData() as AppDataImpl).usesCompose(vertical)) {
            ResultsActivityCompose::class.java
        } else {
            ResultsActivity::class.java
        }

        val searchIntent = Intent(this, resultsActivityClass)
        searchIntent.putExtra("EXTRA_VERTICAL", vertical.ordinal)

        // Special rows are the keyword fallback added by refreshList, and they go to
        // handleSpecialItem before any category routing.
        if (item != null && item.isSpecial) {
            handleSpecialItem(item)
            return
        }

        // Categories flagged with subcategories go straight to results filtered by their
        // categoryId and subcategoryId; every other tap, including one with a null item or option,
        // falls to the nested list below.
        if (item != null && item.option != null && item.option!!.hasSubcategories) {
            // Tracks the slug and name; the cast throws if configStore() is not an
            // AnalyticsTrackerImpl.
            if (isKeywordMode) {
                (configStore() as AnalyticsTrackerImpl).track(vertical, item.option!!.slug, item.option!!.name)
            }

            searchIntent.putExtra("EXTRA_CATEGORY", item.option!!.categoryId)
            searchIntent.putExtra("EXTRA_SUBCATEGORY", item.option!!.subcategoryId)
            // In value-selection mode the ids go back to the caller instead of searching:
            // EXTRA_PARENT_CAT_ID carries categoryId and EXTRA_CAT_ID carries subcategoryId, then
            // the screen closes.
            if (onlyValueSelection) {
                val resultIntent = Intent()
                resultIntent.putExtra("EXTRA_PARENT_CAT_ID", item.option!!.categoryId)
                resultIntent.putExtra("EXTRA_CAT_ID", item.option!!.subcategoryId)
                setResult(RESULT_OK, resultIntent)
                finish()
            } else {
                startActivity(searchIntent)
            }
        } else {
            // Only the name is tracked here, and it may be null because this path also runs with a
            // null item.
            if (isKeywordMode) {
                (configStore() as AnalyticsTrackerImpl).track(vertical, item?.option?.name, null)
            }
            val categoriesIntent = Intent(this, CategoryListActivity::class.java)
            // The tapped option's subcategoryId becomes the next list's parent id; it is null when
            // the item or option is null.
            categoriesIntent.putExtra("EXTRA_PARENT_CAT_ID", item?.option?.subcategoryId)
            categoriesIntent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
            categoriesIntent.putExtra("EXTRA_ONLY_VALUE_SELECTION", onlyValueSelection)
            // The keyword flag is passed on as the fallback flag and the keyword-search flag is
            // forwarded unchanged, so the nested list behaves like this one.
            categoriesIntent.putExtra("EXTRA_FALLBACK_TO_KEYWORD", isKeywordMode)
            categoriesIntent.putExtra(
                "EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH",
                intent.getBooleanExtra("EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH", false)
            )
            categoriesIntent.putExtra(
                "EXTRA_ACTIVITY_TITLE",
                resources.getString(R.string.places_activity_title)
            )
            if (onlyValueSelection) {
                // Request code 1 lets a value picked in the nested list come back here while in
                // value-selection mode.
                startActivityForResult(categoriesIntent, 1)
            } else {
                startActivity(categoriesIntent)
            }
        }
    }

    override fun refreshList() {
        if (!inParentMode) {
            super.refreshList()
            return
        }

        // Rows are rebuilt on each refresh, and the pass order sets the final order: first-word
        // matches with subcategories, first-word matches without, then later-word matches with and
        // without.
        categoryAdapter?.clear()
        addToAdapter(filterCategories(categories, true, true), categoryAdapter)
        addToAdapter(filterCategories(categories, false, true), categoryAdapter)
        addToAdapter(filterCategories(categories, true, false), categoryAdapter)
        addToAdapter(filterCategories(categories, false, false), categoryAdapter)
        if ((categoryAdapter?.count ?: -1) <= 0 && inParentMode && isKeywordMode) {
            // With no results and in sub category mode and in search mode allow a user to do a keyword search
            val currentQuery = searchInput?.text.toString()
            // The row carries the current query so that a tap on it reaches handleSpecialItem with
            // that text.
            val searchItem = CategoryItem()
            searchItem.isSpecial = true
            searchItem.searchText = currentQuery
            searchItem.label = getString(R.string.search_for)
            categoryAdapter?.add(searchItem)
        }
        // Stops any pull-to-refresh spinner once the list is rebuilt.
        swipeRefresh?.isRefreshing = false
        categoryAdapter?.notifyDataSetChanged()
    }

    /**
     * Keeps categories whose lowercased name contains the lowercased query and whose
     * hasSubcategories equals hasChildren, skipping null names. Despite its name, wholeWord = true
     * keeps only matches with no whitespace before them, and false keeps only matches after at
     * least one whitespace. Within a pass, matches that start a word come before mid-word ones,
     * and each group is ordered by its whitespace count, keeping input order for equal counts.
     */
    fun filterCategories(
        categories: List<Category>,
        hasChildren: Boolean,
        wholeWord: Boolean
    ): ArrayList<Category> {
        // Filters the categories into a sorted list based on buckets of word order
        val indexedWholeWord = HashMap<Int, ArrayList<Category>>()
        val indexedPartialWord = HashMap<Int, ArrayList<Category>>()
        // An empty query matches every name at index 0, so each named category lands in the
        // wholeWord = true pass as a word-start match.
        val searchQuery = searchInput?.text.toString().lowercase(Locale.getDefault())

        categories.forEach { categoryOption ->
            if (categoryOption.hasSubcategories != hasChildren) {
                return@forEach
            }
            val name = categoryOption.name?.lowercase(Locale.getDefault()) ?: return@forEach
            val wordIndex = name.indexOf(searchQuery)
            if (wordIndex != -1) {
                // Our search query exists within the category name, look at the space locations leading up to our search
                var spaceCount = 0
                // Counts whitespace before the match; for example, the query car in used cars
                // gives index 5 and a count of 1.
                for (i in 0 until wordIndex) {
                    if (Character.isWhitespace(name[i])) {
                        spaceCount++
                    }
                }

                // With the query car, car parts (count 0) is kept only when wholeWord is true, and
                // used cars (count 1) only when it is false.
                if (wholeWord && spaceCount != 0 || (spaceCount == 0 && !wholeWord)) {
                    return@forEach
                }

                // Return words that begin with the search query before ones that could be within a word
                val isWholeWord = wordIndex == 0 || Character.isSpaceChar(name[wordIndex - 1])
                if (!isWholeWord) {
                    indexedPartialWord.getOrPut(spaceCount) { ArrayList() }.add(categoryOption)
                } else {
                    indexedWholeWord.getOrPut(spaceCount) { ArrayList() }.add(categoryOption)
                }
            }
        }

        val matches: ArrayList<Category> = ArrayList()

        val wholeWordIndicies: ArrayList<Int> = ArrayList()
        wholeWordIndicies.addAll(indexedWholeWord.keys)
        // Keys are sorted because HashMap iteration order is unspecified; fewer preceding
        // whitespace characters rank first.
        wholeWordIndicies.sort()
        wholeWordIndicies.forEach { spaceIndex ->
            indexedWholeWord[spaceIndex]?.let { matches.addAll(it) }
        }

        // Mid-word matches are appended only after all word-start matches.
        val partialWordIndicies: ArrayList<Int> = ArrayList()
        partialWordIndicies.addAll(indexedPartialWord.keys)
        partialWordIndicies.sort()
        partialWordIndicies.forEach { spaceIndex ->
            indexedPartialWord[spaceIndex]?.let { matches.addAll(it) }
        }

        return matches
    }
}
