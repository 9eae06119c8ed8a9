/*
 * Turns a home search event into the variables for the existingHomes query. The filter getter
 * starts from the JSON that RefineConverter makes of the refine options. It then rewrites that
 * JSON field by field: property type keys become parent category names, range strings become
 * numbers or tokens, a map box replaces city and zip, and strings inside arrays become uppercase
 * letters only. The variables getter wraps that filter with seed, sort and a log flag. Both
 * getters rebuild their objects on every read.
 */
package com.dranovan.classifieds.api.model

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.RefineConverter
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import java.util.Locale

open class SearchHomeListingsParams(val e: HomeRequestEvents.ListingsSearch) : HomeGraphQlParams() {
    private val refineOptions = e.refineOptions
    override val operation: String =
        "existingHomes"
    override val query: String = """query searchListings(${'$'}filter: ExistingHomesFilterInputType!, ${'$'}sort: BuyExistingSortType, ${'$'}seed: String, ${'$'}log: Boolean) {
  existingHomes(filter: ${'$'}filter, sort: ${'$'}sort, seed: ${'$'}seed, log: ${'$'}log) {
    count
    list {
      _id
      id
      memberId
      address1
      address2
      city
      state
      zip
      price
      name
      homePhone
      cellPhone
      workPhone
      bed
      bath
      squareFoot
      propertyType
      sellerType
      photo {
        id
      }
      displayTime
      email
      likes
      views
      standardFeaturedDates
      isUserFavorite
    }
  }
}"""

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                add("filter", filter)
                addProperty("seed", e.seed)
                // Reading filter again builds a fresh copy, and its size counts limit and page,
                // which are always added. So log is true only when some other key survives: a bare
                // search gives 2 and false, and a search with a bed filter gives 3 and true.
                val refineSize = filter.size()
                val defaultSize = DEFAULT_FILTER_PARAM_COUNT
                addProperty("log", refineSize > defaultSize)
                // The sort key is mapped to its display name, then reduced to uppercase letters,
                // so "Year Built" becomes "YEARBUILD". A key with no name leaves sort out.
                val sortName = ListingTypeMeta(Vertical.Homes).getSortNameForKey(e.sort)
                if (sortName != null) {
                    val sort = sortName.replaceFirst("Year Built", "Year Build", ignoreCase = false)
                        .filter { it.isLetter() }
                        .uppercase(Locale.US)
                    addProperty("sort", sort)
                }

            }
        }

    private val filter: JsonObject
        get() {
            // When create returns null, the rewrite starts from an empty object and ends with only
            // limit and page.
            val converter = RefineConverter.create(refineOptions)
            return (converter?.toJson() ?: JsonObject()).apply {
                val propTypes = get("propertyTypes")
                if (propTypes != null) {
                    add("propertyTypes", getPropertyTypeNames(propTypes))
                }
                get("sellerType")?.let {
                    // The array is cut to its first element, which is no longer an array, so the
                    // letter-and-uppercase pass below skips it. An empty array is kept as it is.
                    if (it.isJsonArray && it.asJsonArray.count() > 0) {
                        add("sellerType", it.asJsonArray[0])
                    }
                }
                get("bed")?.let {
                    if (it.isJsonPrimitive && it.asJsonPrimitive.isString) {
                        if (it.asString == "Studio") {
                            // Only "Studio" is turned into 0; any other string passes through
                            // unchanged.
                            addProperty("bed", 0)
                        }
                    }
                }
                get("isSpecHome")?.let {
                    if (it.isJsonPrimitive && it.asJsonPrimitive.isString) {
                        if (it.asString in listOf("true", "false")) {
                            addProperty("isSpecHome", if (it.asString == "true") "NEWLYBUILT" else "NONEWLYBUILT")
                        }
                    }
                }
                // A map box takes priority: both corners are renamed, and the city, state, zip and
                // distance keys are dropped. This needs both corners; with only one, nothing here
                // changes.
                if (has("sw") && has("ne")) {
                    add("bottomLeftCoordinates", get("sw"))
                    add("upperRightCoordinates", get("ne"))
                    remove("sw")
                    remove("ne")
                    remove("city")
                    remove("state")
                    remove("zip")
                    remove("distance")
                }
                // Each of the three helpers returns null for a missing or unrecognized value, and
                // the key is then removed rather than sent raw.
                getSquareFoot(get("squareFoot"))?.let { d ->
                    add("squareFoot", d)
                } ?: run {
                    remove("squareFoot")
                }

                getAcres(get("acres"))?.let { d ->
                    add("acres", d)
                } ?: run {
                    remove("acres")
                }
                getParking(get("parking"))?.let { d ->
                    add("parking", d)
                } ?: run {
                    remove("parking")
                }

                // This runs after the helpers, so the numeric squareFoot and the acres token stay
                // as they are. Each string inside an array keeps only its letters and is
                // uppercased, for example "Two Car" becomes "TWOCAR". A lone "true" or "false"
                // becomes "TRUE" or "FALSE".
                val keys = keySet()
                keys.forEach { key ->
                    val value: JsonElement = get(key)
                    if(value.isJsonArray) {
                        val updatedArray = JsonArray()
                        value.asJsonArray.forEach {
                            if (it.isJsonPrimitive && it.asJsonPrimitive.isString) {
                                val updated = it.asString.filter { char ->
                                    char.isLetter()
                                }.uppercase(Locale.US)
                                updatedArray.add(updated)
                            } else {
                                updatedArray.add(it)
                            }
                        }
                        add(key, updatedArray)
                    } else if(value.isJsonPrimitive && value.asJsonPrimitive.isString && value.asString in listOf("true", "false")) {
                        val updated = value.asString.uppercase(Locale.US)
                        addProperty(key, updated)
                    }
                }
                // The variables getter sends sort as its own variable, so it is dropped from the
                // filter here.
                remove("sort")
                addProperty("limit", e.perPage)
                addProperty("page", e.pageNum)
            }
        }

    /**
     * Accepts either an array or a single string of category keys. Non-string elements and null
     * add nothing, so the result may be an empty array.
     */
    private fun getPropertyTypeNames(keys: JsonElement?): JsonArray {
        val array = JsonArray()
        if (keys?.isJsonArray == true) {
            keys.asJsonArray.forEach {
                if (it.isJsonPrimitive && it.asJsonPrimitive.isString) {
                    addPropertyTypeName(array, it.asString)
                }
            }
        } else if (keys?.isJsonPrimitive == true && keys.asJsonPrimitive.isString) {
            addPropertyTypeName(array, keys.asString)
        }
        return array
    }

    private fun addPropertyTypeName(array: JsonArray, key: String) {
        // A key for which the query returns null adds nothing. "Manufactured" is sent as
        // "ManufacturedHome"; every other found name is sent as it is.
        Category.queryParentCategory(DataStore.realm, Vertical.Homes, key)?.let {
            if (it.name == "Manufactured") {
                array.add(JsonPrimitive("ManufacturedHome"))
            } else {
                array.add(JsonPrimitive(it.name))
            }
        }
    }

    private fun getParking(el: JsonElement?): JsonElement? {
        // Needs a non-empty array. The text "parking" is removed from each element, so for example
        // "parkingGarage" becomes "Garage".
        if (el != null && el.isJsonArray && el.asJsonArray.count() > 0) {
            val vals = el.asJsonArray.map {
                it.asString.replace("parking", "")
            }
            val array = JsonArray()
            vals.forEach { array.add(it)}
            return array
        }
        return null
    }

    private fun getSquareFoot(el: JsonElement?): JsonElement? {
        val `val` = if (el?.isJsonArray == true && el.asJsonArray.count() > 0) {
            el.asJsonArray[0]
        } else {
            el
        }
        // Only one bound is kept: "[1500 TO *]" and "[* TO 1500]" both become the number 1500. A
        // bound that is not an integer gives null.
        if (`val`?.asString?.contains(" TO *]") == true) {
            val sq = `val`.asString.replace(" TO *]", "").replace("[", "")
            val squareFoot = sq.toIntOrNull()
            if (squareFoot != null) {
                return JsonPrimitive(squareFoot)
            }
        } else if(`val`?.asString?.contains("[* TO ") == true) {
            val sq = `val`.asString.replace("[* TO ", "").replace("]", "")
            val squareFoot = sq.toIntOrNull()
            if (squareFoot != null) {
                return JsonPrimitive(squareFoot)
            }
        }
        return null
    }

    private fun getAcres(el: JsonElement?): JsonElement? {
        if (el?.isJsonPrimitive == true && el.asJsonPrimitive.isString) {
            // Maps each listed range string to a fixed token, for example "[1 TO *]" to "GTE1".
            // Any other string, or a value that is not a string, gives null.
            return when (el.asString) {
                "[.10 TO *]" -> "GTEDEC1"
                "[10 TO *]" -> "GTE10"
                "[.20 TO *]" -> "GTEDEC2"
                "[.25 TO *]" -> "GTEDEC25"
                "[.75 TO *]" -> "GTEDEC75"
                "[1.5 TO *]" -> "GTE1DEC5"
                "[5 TO *]" -> "GTE5"
                "[.50 TO *]" -> "GTEDEC5"
                "[1 TO *]" -> "GTE1"
                "[.30 TO *]" -> "GTEDEC30"
                "[* TO .09999]" -> "LTDEC1"
                "[2 TO *]" -> "GTE2"
                else -> null
            }?.let {
                JsonPrimitive(it)
            }
        }
        return null
    }

    companion object {
        /**
         * Equals the two keys, limit and page, that filter always adds.
         */
        const val DEFAULT_FILTER_PARAM_COUNT = 2
    }


}
