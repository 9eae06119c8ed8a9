/*
 * Converts a general-vertical search between three forms: a RefineOptions filter set, a JSON
 * object of display names, and a search URI made of path segments. Both the URI and JSON
 * constructors rebuild refineOptions by parsing a URI, and the JSON one first turns its object
 * into a URI with buildUriFromJson, so there is a single parsing path. toJson reads values back
 * out of refineOptions, and toUri serializes that JSON, so both directions share the key order in
 * buildUriFromJson. The Realm must stay open while any method runs, because category and option
 * lookups query it.
 */
package com.dranovan.classifieds.model

import android.net.Uri
import android.text.TextUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.model.helper.RefineOptionsGeneralHelper
import io.realm.Realm

class GeneralRefineConverter : RefineConverter {

    /**
     * Stays null until a constructor sets it, and toJson and toUri return null while it is null.
     * The parsing code uses !! and relies on buildFrom having assigned a fresh set before it runs.
     */
    override var refineOptions: RefineOptions? = null

    constructor(vertical: Vertical, realm: Realm, refineOptions: RefineOptions?) : super(vertical, realm) {
        this.refineOptions = refineOptions
    }

    /**
     * Delegates with null options, then buildFrom replaces them with a set parsed from the URI.
     */
    constructor(uri: Uri, realm: Realm) : this(Vertical.General, realm, null) {
        buildFrom(uri)
    }

    /**
     * Same as the URI constructor, but the JSON is first turned into a URI, so both inputs go
     * through one parser.
     */
    constructor(json: JsonObject, realm: Realm) : this(Vertical.General, realm, null) {
        buildFrom(json)
    }

    override fun toJson(): JsonObject? {
        if (refineOptions == null) {
            return null
        }
        val json = JsonObject()
        // Category and subcategory are written as names looked up in Realm rather than keys, and
        // the URI parser matches segments against those names.
        addJsonMember(getJsonFromCategory(), "category", json)
        addJsonMember(getJsonFromSubCategory(), "subCategory", json)
        // The keyword's refine key comes from ListingTypeMeta for the General vertical, while the
        // JSON member is always "keyword".
        addJsonMember(getJsonFromSingleValue(ListingTypeMeta.getKeywordSearchKey(Vertical.General)), "keyword", json)
        addJsonMember(getJsonFromExpandedKeyword(), "expandSearch", json)
        addJsonMember(getJsonFromMultipleValues("condition"), "newUsed", json)
        addJsonMember(getJsonFromMultipleValues("seller_type", true), "sellerType", json)
        addJsonMember(getJsonFromMultipleValues("market_type", true), "marketType", json)
        addJsonMember(getJsonFromDisplayTime(), "postedTime", json)
        addJsonMember(getJsonFromSingleValue("min_price"), "priceFrom", json)
        addJsonMember(getJsonFromSingleValue("max_price"), "priceTo", json)
        addJsonMember(getJsonFromZip(), "zip", json)
        addJsonMember(getJsonFromMiles("distance"), "miles", json)
        addJsonMember(getJsonFromLatLonRange(), "geo_distance", json)
        addIndexBasedSortJsonMember("sort", json)
        return json
    }

    private fun buildFrom(searchJson: JsonObject) {
        // A new RefineOptions is created on every build, so values from an earlier parse never
        // carry over.
        refineOptions = RefineOptions.newForVertical(vertical)
        populateRefineFromUri(buildUriFromJson(searchJson))
    }

    private fun buildFrom(searchUri: Uri) {
        refineOptions = RefineOptions.newForVertical(vertical)
        populateRefineFromUri(searchUri)
    }

    private fun populateRefineFromUri(searchUri: Uri) {
        // The three option lists are queried once before the loop and then reused for every
        // segment.
        val ownerTypes = BaseOption.queryOptions(realm, vertical, "sellerType")
        val marketTypeOptions = BaseOption.queryOptions(realm, vertical, "market_type")
        val conditionTypeOptions = BaseOption.queryOptions(realm, vertical, "condition")
        // Every segment is checked against every key. A key handler takes only the first of the
        // values it gets back.
        searchUri.pathSegments.forEachIndexed { index, pathSegment ->
            addCategoryAndSubCategoryToRefine(pathSegment, index, searchUri)
            getValuesFromUri("keyword", pathSegment, index, searchUri)?.let { keyword ->
                refineOptions!!.add(FormItemValue.build(ListingTypeMeta.getKeywordSearchKey(Vertical.General), keyword.second.first()))
            }
            getValuesFromUri("expandSearch", pathSegment, index, searchUri)?.let { expanded ->
                val value = expanded.second.first()
                // Only "1" or "true" give "true". Any other value, such as "yes", is stored as
                // "false".
                val isExpanded = if (value == "1" || value == "true") "true" else "false"
                refineOptions!!.add(FormItemValue.build("expand_search", isExpanded))
            }
            getValuesFromUri("zip", pathSegment, index, searchUri)?.let { zip ->
                val searchLocation = refineOptions!!.searchLocation ?: SearchLocation()
                searchLocation.zip = zip.second.first()
                refineOptions!!.searchLocation = searchLocation
            }
            getValuesFromUri("miles", pathSegment, index, searchUri)?.let { miles ->
                val searchLocation = refineOptions!!.searchLocation ?: SearchLocation()
                searchLocation.radiusMiles = miles.second.first().toDouble()
                refineOptions!!.searchLocation = searchLocation
            }
            getValuesFromUri("priceFrom", pathSegment, index, searchUri)?.let { prices ->
                refineOptions!!.add(FormItemValue.build("min_price", prices.second.first()))
            }
            getValuesFromUri("priceTo", pathSegment, index, searchUri)?.let { prices ->
                refineOptions!!.add(FormItemValue.build("max_price", prices.second.first()))
            }
            addIndexBasedSortToRefine("sort", pathSegment, index, searchUri)
            val multipleValuesIgnore = listOf("keyword", "expandSearch", "zip", "miles", "priceFrom", "priceTo", "sort")
            // The lists are rebuilt for each segment. Filter values spread over two segments
            // produce two separate add calls instead of one merged value.
            val sellerTypes = mutableListOf<String>()
            val marketTypes = mutableListOf<String>()
            val conditionTypes = mutableListOf<String>()
            // Segments that are neither a named key nor a named key's value hold ';'-separated filter values
            if (index > 0 && !multipleValuesIgnore.contains(pathSegment) && !multipleValuesIgnore.contains(searchUri.pathSegments[index - 1])) {
                pathSegment.split(";").forEach { valueString ->
                    ownerTypes.find { it.key.equals(valueString, true) }?.key?.let { sellerTypes.add(it) }
                    marketTypeOptions.find { it.key.equals(valueString, true) }?.key?.let { marketTypes.add(it) }
                    conditionTypeOptions.find { it.key.equals(valueString, true) }?.key?.let { conditionTypes.add(it) }
                    // A display_time entry is added for each piece the helper recognizes, so two
                    // time values in one path add two entries.
                    RefineOptionsGeneralHelper.getDisplayTimeValue(valueString)?.let { displayTimeKey ->
                        refineOptions!!.add(FormItemValue.build("display_time", displayTimeKey))
                    }
                }
            }
            // A type is added only when at least one value matched. Unknown pieces are dropped
            // silently.
            if (sellerTypes.any()) {
                refineOptions!!.add(FormItemValue.build("seller_type", sellerTypes))
            }
            if (marketTypes.any()) {
                refineOptions!!.add(FormItemValue.build("market_type", marketTypes))
            }
            if (conditionTypes.any()) {
                refineOptions!!.add(FormItemValue.build("condition", conditionTypes))
            }
        }
    }

    override fun toUri(): Uri? {
        if (refineOptions == null) {
            return null
        }
        // Goes through toJson, so the URI holds exactly what toJson emits, in buildUriFromJson's
        // order.
        return buildUriFromJson(toJson())
    }

    override fun toTitle(): String {
        val keyword = getJsonFromSingleValue(ListingTypeMeta.getKeywordSearchKey(Vertical.General))?.asString
        // getJsonFromCategory returns "" when no category is set, so the category branch below is
        // skipped.
        val category = getJsonFromCategory().asString
        val city = getJsonFromCity()?.asString
        val state = getJsonFromState()?.asString
        var search = ""
        // Example: city "Ogden" with state "UT" gives " in Ogden, UT". State alone gives " in UT",
        // and neither gives "".
        if (city.isNullOrEmpty().not() || state.isNullOrEmpty().not()) {
            search += " in "
            if (city.isNullOrEmpty().not()) {
                search += city
            }
            if (state.isNullOrEmpty().not()) {
                if (city.isNullOrEmpty().not()) {
                    search += ", "
                }
                search += state
            }
        }

        // A keyword takes priority over a category. The default wording adds the fixed region text
        // only when there is no location.
        var title = if (!TextUtils.isEmpty(keyword)) {
            "Find \"$keyword\" For Sale$search"
        } else if (!TextUtils.isEmpty(category)) {
            "New & Used $category For Sale$search"
        } else {
            "New and Used listings${if (search.isEmpty()) " in Utah, Idaho, and Wyoming" else search}"
        }

        return "$title | Marketplace.example"
    }

    // Private

    private fun addCategoryAndSubCategoryToRefine(pathSegment: String, index: Int, searchUri: Uri) {
        // The parent category is found by comparing each parent's encoded name with the segment
        // values. If nothing matches, the inline let's return leaves the method and no subcategory
        // is read.
        getValuesFromUri("search", pathSegment, index, searchUri)?.let { categories ->
            var parentCategory = Category.queryParentCategories(realm, vertical)
                    .firstOrNull { categories.second.contains(getEncodedValueForUri(it.name)) }
                    ?.let { SelectValue.buildFrom(it) }
            if (parentCategory == null) {
                return
            }
            refineOptions!!.add(FormItemValue.build("category", parentCategory.key, arrayListOf(parentCategory)))
            // The subcategory is read from the next index and searched only among the matched
            // parent's children, so a child name under a different parent is ignored.
            getValuesFromUri("search", pathSegment, index + 1, searchUri)?.let { subcategories ->
                var subCategory = Category.queryChildCategories(realm, vertical, parentCategory.key)
                        .firstOrNull { subcategories.second.contains(getEncodedValueForUri(it.name)) }
                        ?.let { SelectValue.buildFrom(it) }
                if (subCategory == null) {
                    return
                }
                refineOptions!!.add(FormItemValue.build("subCategory", subCategory.key, arrayListOf(subCategory)))
            }
        }
    }

    override fun getEncodedValueForUri(value: String, key: String): String {
        if (key == "keyword") {
            // Keyword text is URI-encoded here. Every other key uses the base class's encoding.
            return Uri.encode(value)
        }
        return super.getEncodedValueForUri(value, key)
    }

    // Built from JSON

    private fun buildUriFromJson(json: JsonObject?): Uri {
        // The URI always has the same scheme and host, with a leading "search" segment. A null
        // json yields just that base.
        val uriBuilder = Uri.Builder()
        uriBuilder.scheme("https")
        uriBuilder.authority("marketplace.example")
        uriBuilder.appendPath("search")
        json?.let {
            // The second argument, where given, is the same key name that populateRefineFromUri
            // and its ignore list look for. Entries with null correspond to values the parser
            // reads without a key segment before them.
            appendValueToUri("category", null, json, uriBuilder)
            appendValueToUri("subCategory", null, json, uriBuilder)
            appendValueToUri("keyword", "keyword", json, uriBuilder)
            appendValueToUri("expandSearch", "expandSearch", json, uriBuilder)
            appendValueToUri("zip", "zip", json, uriBuilder)
            appendValueToUri("miles", "miles", json, uriBuilder)
            appendValueToUri("priceFrom", "priceFrom", json, uriBuilder)
            appendValueToUri("priceTo", "priceTo", json, uriBuilder)
            appendValueToUri("sellerType", null, json, uriBuilder)
            appendValueToUri("marketType", null, json, uriBuilder)
            appendValueToUri("newUsed", null, json, uriBuilder)
            appendValueToUri("postedTime", null, json, uriBuilder)
            appendValueToUri("sort", "sort", json, uriBuilder)
        }
        return uriBuilder.build()
    }

    // To Json

    private fun getJsonFromCategory(): JsonElement {
        // Returns "" when no category is set or its key is not found in Realm.
        var categoryName = ""
        refineOptions?.getValueWithKey("category")?.let {
            Category.queryParentCategory(realm, vertical, it.singleValue)?.let { parentCategory ->
                categoryName = parentCategory.name
            }
        }
        return JsonPrimitive(categoryName)
    }

    private fun getJsonFromSubCategory(): JsonElement {
        var subCategoryName = ""
        refineOptions?.getValueWithKey("subCategory")?.let {
            Category.queryChildCategory(realm, vertical, it.singleValue)?.let { childCategory ->
                subCategoryName = childCategory.name
            }
        }
        return JsonPrimitive(subCategoryName)
    }

    private fun getJsonFromExpandedKeyword(): JsonElement? {
        // Only the exact string "true" counts. Otherwise null is returned rather than false.
        val expand_search = refineOptions?.getValueWithKey("expand_search")?.singleValue == "true"
        if (!expand_search) {
            return null
        }
        return JsonPrimitive(expand_search)
    }

    private fun getJsonFromDisplayTime(): JsonElement {
        var displayTime = ""
        refineOptions?.getValueWithKey("display_time")?.singleValue?.let {
            // The stored value is mapped back to its key with the helper. If the helper gives an
            // empty result, the member stays "".
            if (!TextUtils.isEmpty(RefineOptionsGeneralHelper.getDisplayTimeKey(it))) {
                displayTime = RefineOptionsGeneralHelper.getDisplayTimeKey(it)
            }
        }
        return JsonPrimitive(displayTime)
    }
}
