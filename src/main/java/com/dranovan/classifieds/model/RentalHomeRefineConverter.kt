/*
 * Converts rental-home search filters between three forms: a RefineOptions model, a JSON filter
 * object, and a search Uri whose path segments each carry one filter. It can also build a readable
 * page title from the same filters. Both secondary constructors fill a fresh RefineOptions through
 * the same Uri parser, populateRefineFromUri; the JSON constructor first turns its JSON into a Uri
 * with buildUriFromJson. toUri is built on toJson, so the Uri only ever holds what the JSON holds.
 * The base RefineConverter supplies helpers such as addJsonMember and getJsonFromBoundingBox, and
 * this class overrides the Uri hooks to use its own "name-value" segment format.
 */
package com.dranovan.classifieds.model

import android.net.Uri
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.dranovan.classifieds.helper.FormatHelper
import io.realm.Realm
import java.text.NumberFormat
import java.util.Locale

/**
 * The primary constructor takes ready-made options, which may be null. With null options, toJson
 * and toUri both return null.
 */
class RentalHomeRefineConverter(vertical: Vertical, realm: Realm, refineOptions: RefineOptions?):
    RefineConverter(vertical, realm) {
    constructor(json: JsonObject, realm: Realm) :this(Vertical.RentalHomes, realm, null) {
        buildFrom(json)
    }

    constructor(uri: Uri, realm: Realm) : this(Vertical.RentalHomes, realm, null) {
        buildFrom(uri)
    }

    /**
     * When built from JSON or a Uri, this is reassigned by buildFrom after the initializer runs,
     * so it is non-null once construction finishes.
     */
    override var refineOptions: RefineOptions? = refineOptions

    override fun toJson(): JsonObject? {
        if (refineOptions == null)
            return null
        val filter = JsonObject()

        // Each call maps a refine key from the form model (left) to a filter name (right).
        // buildUriFromJson reads those filter names later, so renaming one side needs the matching
        // change on the other.
        addJsonMember(getJsonFromMultipleValues("category"), "propertyType", filter)
        addJsonMember(getJsonFromSingleValueAsIntOrNull("min_price"), "minPrice", filter)
        addJsonMember(getJsonFromSingleValueAsIntOrNull("max_price"), "maxPrice", filter)
        addBedroomJsonMembers(filter)
        // The Float getter is used only when the Int getter returns null, so bathroom counts that
        // are not whole numbers can still be sent.
        addJsonMember(
            getJsonFromSingleValueAsIntOrNull("srp_bathrooms") ?:
            getJsonFromSingleValueAsFloatOrNull("srp_bathrooms"), "minBathrooms", filter)
        addJsonMember(getJsonFromCatsAllowed(), "allowCats", filter)
        addJsonMember(getJsonFromDogsAllowed(), "allowDogs", filter)
        addJsonMember(getJsonFromSmokingAllowed(), "allowSmoking", filter)
        addJsonMember(getJsonFromMultipleValues("srp_homeAmenities"), "amenities", filter)
        addJsonMember(getJsonFromMultipleValues("srp_communityAmenities"), "communityAmenities", filter)
        addJsonMember(getJsonFromSingleValueAsIntOrNull("srp_squareFeet"), "minSquareFeet", filter)
        addJsonMember(getJsonFromSingleValueAsFloatOrNull("srp_acres"), "minAcres", filter)
        // These refine keys are the sub-keys that populateRefineFromUri passes for "srp_yearBuilt"
        // and "srp_leaseLength", not the srp_ form keys themselves.
        addJsonMember(getJsonFromSingleValueAsIntOrNull("minYear"), "minYearBuilt", filter)
        addJsonMember(getJsonFromSingleValueAsIntOrNull("maxYear"), "maxYearBuilt", filter)
        // Only upToLeaseLength is carried into the Uri by buildUriFromJson. minLeaseLength and
        // maxLeaseLength appear only in JSON output.
        addJsonMember(getJsonFromSingleValueAsIntOrNull("minLeaseLength"), "minLeaseLength", filter)
        addJsonMember(getJsonFromSingleValueAsIntOrNull("maxLeaseLength"), "maxLeaseLength", filter)
        addJsonMember(getJsonFromSingleValueAsIntOrNull("upToLeaseLength"), "upToLeaseLength", filter)

        addJsonMember(getJsonFromZip(), "zip", filter)
        addJsonMember(getJsonFromCity(), "city", filter)
        addJsonMember(getJsonFromState(), "state", filter)
        addJsonMember(getJsonFromBottomLeftBoundingBox(), "bottomLeftCoordinates", filter)
        addJsonMember(getJsonFromUpperRightBoundingBox(), "upperRightCoordinates", filter)
        return filter
    }

    override fun toUri(): Uri? {
        if (refineOptions == null)
            return null
        return buildUriFromJson(toJson())
    }

    /**
     * Title parts always come in this order: bedrooms, bathrooms, category, "For Rent", location,
     * price, then the site suffix. Example: bedrooms "2" and max_price "1500" in a US locale gives
     * "2 Bedroom Apartments For Rent Under $1,500" plus the suffix.
     */
    override fun toTitle(): String {
        val titleElements = mutableListOf<String>()

        // run is called on a nullable receiver here, so a missing option or missing value gives
        // null instead of throwing.
        val bedroomTitle = refineOptions?.getValueWithKey("srp_bedrooms")?.singleValue.run {
            if (this != null) return@run "$this Bedroom" else return@run null
        }
        val bathroomTitle = refineOptions?.getValueWithKey("srp_bathrooms")?.singleValue.run {
            if (this != null) return@run "$this Bathroom" else return@run null
        }
        // Each selected key gets an "s" appended. With keys House and Condo the list becomes
        // [Houses, and Condos], which joins to "Houses, and Condos"; a single key gives just
        // "Houses".
        val categoryTitle = refineOptions?.getValueWithKey("category")?.selectValues?.run {
            val endDigestedNames = this.map {
                "${it.key}s"
            }.toMutableList()

            // If there are multiple endDigestedNames, the last entry is prefixed with 'and'.
            if (endDigestedNames.size > 1)
                endDigestedNames[endDigestedNames.lastIndex] = "and ${endDigestedNames.last()}"
            return@run endDigestedNames.joinToString(separator = ", ")
        }
        // A zip always wins. Otherwise both city and state are needed, with the city's first
        // letter title-cased; a city alone or a state alone adds no location text.
        val locationTitle = refineOptions?.searchLocation?.run {
            // If there's a zip, use that.
            if (!this.zip.isNullOrEmpty())
                return@run "in ${this.zip}"

            // If there isn't a zip, use city AND state if both exist
            if (!this.city.isNullOrEmpty() && !this.state.isNullOrEmpty())
                return@run "in ${this.city!!.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }}, ${this.state}"
            return@run null
        }

        // Only max_price feeds the title, and a non-numeric value adds nothing. With zero fraction
        // digits, 1499.99 is formatted as $1,500.
        val priceTitle = refineOptions?.getValueWithKey("max_price")?.singleValue.run {
            val number = this?.toDoubleOrNull() ?: return@run null
            val numberFormatter = NumberFormat.getCurrencyInstance().apply {
                maximumFractionDigits = 0
            }
            return@run "Under ${numberFormatter.format(number)}"
        }

        val titleHasSomeFilters = bedroomTitle != null || bathroomTitle != null || categoryTitle != null ||
                locationTitle != null || priceTitle != null

        // With no filters at all the title reads "Apartments & Homes For Rent". Any single filter
        // switches the default category to "Apartments".
        val defaultCategory = if (titleHasSomeFilters) "Apartments" else "Apartments & Homes"

        if (bedroomTitle != null)
            titleElements.add(bedroomTitle)

        if (bathroomTitle != null)
            titleElements.add(bathroomTitle)

        titleElements.add(categoryTitle ?: defaultCategory)
        titleElements.add("For Rent")

        if (locationTitle != null)
            titleElements.add(locationTitle)

        if (priceTitle != null)
            titleElements.add(priceTitle)

        titleElements.add("| Classifieds.example")

        return titleElements.joinToString(" ")
    }

    /**
     * The JSON is read back only through the Uri, so keys that buildUriFromJson never appends,
     * such as the bounding box corners or minLeaseLength, are not restored.
     */
    private fun buildFrom(json: JsonObject) {
        refineOptions = RefineOptions.newForVertical(vertical)
        val uri = buildUriFromJson(json)
        populateRefineFromUri(uri)
    }

    private fun buildFrom(uri: Uri) {
        refineOptions = RefineOptions.newForVertical(vertical)
        populateRefineFromUri(uri)
    }

    /**
     * Starts from a fixed https base with the path rent/search, and adds one segment per filter in
     * the order written below. A null filter gives just the base. Example: {"minBedrooms":2} ends
     * in …/rent/search/minbedrooms-2.
     */
    private fun buildUriFromJson(filter: JsonObject?): Uri {
        // Lambda for appending a filter value to the uri path builder when a filter json blob is given
        val tryAppendUriValue = { key: String, urlKey: String?, builder: Uri.Builder ->
            if (filter != null) {
                appendValueToUri(key, urlKey, filter, builder)
            }
        }

        // Base search Uri
        val uriBuilder = Uri.Builder()
            .scheme("https")
            .authority("homes.classifieds.example")
            .appendPath("rent")
            .appendPath("search")
        if (filter != null) {
            // Location filters ~ use zip if provided, otherwise state and city
            if (filter.has("zip")) {
                tryAppendUriValue("zip", null, uriBuilder)
            } else {
                if (filter.has("state"))
                    tryAppendUriValue("state", null, uriBuilder)
                if (filter.has("city"))
                    tryAppendUriValue("city", null, uriBuilder)
            }

            // Property type
            tryAppendUriValue("propertyType", null, uriBuilder)
    
            // Quick filter values
            tryAppendUriValue("minBedrooms", "minbedrooms", uriBuilder)
            tryAppendUriValue("minBathrooms", "minbathrooms", uriBuilder)
            tryAppendUriValue("minPrice", "minprice", uriBuilder)
            tryAppendUriValue("maxPrice", "maxprice", uriBuilder)
            tryAppendUriValue("minSquareFeet", "minsquarefeet", uriBuilder)
            tryAppendUriValue("minAcres", "minacres", uriBuilder)
            tryAppendUriValue("minYearBuilt", "minyearbuilt", uriBuilder)
            tryAppendUriValue("maxYearBuilt", "maxyearbuilt", uriBuilder)
            tryAppendUriValue("upToLeaseLength", "uptoleaselength", uriBuilder)
    
            // Quick filter switches (boolean)
            tryAppendUriValue("allowDogs", null, uriBuilder)
            tryAppendUriValue("allowCats", null, uriBuilder)
            tryAppendUriValue("allowSmoking", null, uriBuilder)
    
            // Quick filter arrays
            tryAppendUriValue("amenities", "homeamenities", uriBuilder)
            tryAppendUriValue("communityAmenities", "communityamenities", uriBuilder)
        }

        return uriBuilder.build()
    }

    /**
     * Location keys, propertyType and any key without a path are handled by the base class. Every
     * other key becomes one "path-value" segment; for example maxPrice 1500 becomes
     * "maxprice-1500".
     */
    override fun appendValueToUri(key: String, path: String?, json: JsonObject, builder: Uri.Builder) {
        when(key) {
            "zip","state","city","propertyType" -> super.appendValueToUri(key, path, json, builder)
            else -> {
                // keys without a path are handled by the base converter
                if (path == null) {
                    super.appendValueToUri(key, path, json, builder)
                    return
                }

                val element = json[key]
                // A missing key or a JSON null appends no segment.
                if (element == null || element.isJsonNull) return
                if (element.isJsonArray) {
                    // Repeated array entries are dropped before joining with ";", so ["a","a","b"]
                    // yields two values.
                    val arrayValues = element.asJsonArray.toList().distinct()
                    val values = arrayValues.joinToString(";") {
                        getEncodedValueForUri(it.asString, key)
                    }
                    builder.appendEncodedPath("$path-$values")
                } else {
                    val value = getEncodedValueForUri(element.asString, key)
                    builder.appendEncodedPath("$path-$value")
                }
            }
        }
    }

    /**
     * Each path segment goes to the first matching branch. Most branches test with contains rather
     * than equality, so branch order decides which one wins. Segments that no named branch claims
     * are tried as a state, then as a property type, then as a zip or city.
     */
    private fun populateRefineFromUri(uri: Uri) {
        // Dogs and cats are collected across all segments and stored once after the loop, because
        // both must end up in the same multi-value "srp_pets" entry.
        val petsElements = mutableListOf<String>()
        uri.pathSegments.forEachIndexed { index, urlPath ->
            when {
                urlPath == "rent" || urlPath == "search" -> {
                    // Do nothing ~ this is a default Uri element
                }

                urlPath.contains("minbedrooms") ->
                    this.addBaseOptionToRefine("srp_bedrooms", "minbedrooms", true, urlPath, index, uri)
                urlPath.contains("minbathrooms") ->
                    this.addBaseOptionToRefine("srp_bathrooms", "minbathrooms", true, urlPath, index, uri)

                // Only the first of any ";"-separated values is kept as the price.
                urlPath.contains("minprice") ->
                    this.getValuesFromUri("minprice", urlPath, index, uri)?.run {
                        refineOptions?.add(FormItemValue.build("min_price", this.second.first()))
                    }
                urlPath.contains("maxprice") ->
                    getValuesFromUri("maxprice", urlPath, index, uri)?.run {
                        refineOptions?.add(FormItemValue.build("max_price", this.second.first()))
                    }

                urlPath.contains("minsquarefeet") ->
                    this.addBaseOptionToRefine("srp_squareFeet", "minsquarefeet", true, urlPath, index, uri)
                urlPath.contains("minacres") ->
                    this.addBaseOptionToRefine("srp_acres", "minacres", true, urlPath, index, uri)

                urlPath.contains("minyearbuilt") ->
                    this.addBaseOptionToRefine("srp_yearBuilt", "minyearbuilt", "minYear", true, urlPath, index, uri)
                urlPath.contains("maxyearbuilt") ->
                    this.addBaseOptionToRefine("srp_yearBuilt", "maxyearbuilt", "maxYear", true, urlPath, index, uri)

                urlPath.contains("uptoleaselength") ->
                    this.addBaseOptionToRefine("srp_leaseLength", "uptoleaselength", "upToLeaseLength", true, urlPath, index, uri)

                urlPath == "dogs-allowed" -> petsElements.add("dogs-allowed")
                urlPath == "cats-allowed" -> petsElements.add("cats-allowed")
                // The smoking entry is stored as a single value, which getJsonFromSmokingAllowed
                // turns back into true or false.
                urlPath == "smoking-allowed" ->
                    this.addBaseOptionToRefine(Pair("", listOf("smoking-allowed")), "srp_smoking", refineOptions!!, true)
                urlPath == "smoking-not-allowed"->
                    this.addBaseOptionToRefine(Pair("", listOf("smoking-not-allowed")), "srp_smoking", refineOptions!!, true)

                urlPath.contains("homeamenities") ->
                    this.addBaseOptionToRefine("srp_homeAmenities", "homeamenities", false, urlPath, index, uri)
                urlPath.contains("communityamenities") ->
                    this.addBaseOptionToRefine("srp_communityAmenities", "communityamenities", false, urlPath, index, uri)

                // Last resort fallback
                else -> {
                    // The state check runs before the property-type check, so a segment matching a
                    // state key is never read as a property type, city or zip.
                    val didPopulateState = tryPopulateRefineStateFromUri(index, uri)
                    if (didPopulateState) return@forEachIndexed
                    val didPopulatePropertyType = tryPopulateRefinePropertyTypeFromUri(index, uri)
                    if (didPopulatePropertyType) return@forEachIndexed

                    // if urlPath is a simple number, set as zip, otherwise set as city
                    val location = refineOptions!!.searchLocation ?: SearchLocation()
                    // "02134" parses as an Int and is stored as a zip with its leading zero kept.
                    // "12345-6789" does not parse and becomes a city. When several segments fall
                    // through, the last one overwrites the earlier value.
                    val isZip = urlPath.toIntOrNull() != null
                    if (isZip)
                        location.zip = urlPath
                    else
                        location.city = urlPath
                    this.refineOptions!!.searchLocation = location
                }
            }
        }

        // Pets are a multiselect, unlike the typical refine properties which are either a single select or a boolean
        if (petsElements.isNotEmpty())
            this.addBaseOptionToRefine(Pair("", petsElements), "srp_pets", refineOptions!!, false)
    }

    /**
     * The value is the segment with the "key-" text removed, split on ";". For example
     * "maxprice-1500" gives ("maxprice", ["1500"]). The result is null when the key is absent, or
     * when the only value is itself one of validUriPathKeys.
     */
    override fun getValuesFromUri(key: String, segment: String, index: Int, uri: Uri): kotlin.Pair<String, List<String>>? {
        return if (segment.contains(key)) {
            val rawValue = segment.replace("$key-", "")
            val values = rawValue.split(";")
            if (values.size == 1 && validUriPathKeys.contains(values.first()))
                return null
            return key to values
        } else null
    }

    /**
     * State names become lowercase codes via FormatHelper. The dog and cat switches ignore their
     * value. Smoking depends only on the value being exactly "true". Amenity and property-type
     * text has "/" turned into a space and "(s)" removed before the base encoding, and the result
     * is lowercased.
     */
    override fun getEncodedValueForUri(value: String, key: String): String {
        when(key) {
            "state" -> return FormatHelper.getStateCodeFromText(value).lowercase(Locale.getDefault())
            "allowDogs" -> return "dogs-allowed"
            "allowCats" -> return "cats-allowed"
            "allowSmoking" -> return if (value == "true") "smoking-allowed" else "smoking-not-allowed"
            "amenities","communityAmenities","propertyType",
            "srp_communityAmenities","srp_homeAmenities","srp_propertyType" -> {
              return super.getEncodedValueForUri(
                value.replace("/", " ").replace("(s)", ""), key
              ).lowercase(Locale.getDefault())
            }
            else -> return value
        }
    }

    /**
     * Loads the general "state" options on each call and compares them to the segment without
     * regard to case. The option's own key, with its stored case, is what gets saved.
     */
    private fun tryPopulateRefineStateFromUri(index: Int, uri: Uri): Boolean {
        val stateOptions = BaseOption.queryOptions(realm, Vertical.General, "state")
        val uriUcaseSegment = uri.pathSegments[index].uppercase(Locale.getDefault())
        val stateMatch = stateOptions.find { it.key.uppercase(Locale.getDefault()) == uriUcaseSegment }
        // The return inside let leaves the whole function with true. When there is no match, null
        // == true evaluates to false.
        return stateMatch?.let { match ->
            val location = this.refineOptions!!.searchLocation ?: SearchLocation()
            location.state = match.key
            this.refineOptions!!.searchLocation = location
            return true
        } == true
    }

    /**
     * The segment is split on ";", and each part is compared without regard to case against the
     * encoded form of every property-type key. Parts with no match are dropped. Matches are stored
     * under "category", which toJson emits as propertyType, so the value survives a round trip
     * through the Uri.
     */
    private fun tryPopulateRefinePropertyTypeFromUri(index: Int, uri: Uri): Boolean {
        val propertyTypeOptions = BaseOption.queryOptions(realm, Vertical.RentalHomes, "srp_propertyType")
        val uriSegment = uri.pathSegments[index]

        val orMatches = uriSegment.split(";")
        val matches = orMatches.mapNotNull { match -> propertyTypeOptions.find { getEncodedValueForUri(it.key, "srp_propertyType").equals(match, true) }}
        if (matches.isNotEmpty()) {
            refineOptions!!.add(FormItemValue.build("category", matches.map { it.key }, ArrayList(matches.map { SelectValue.buildFrom(it) })))
        }

        return matches.isNotEmpty()
    }

    /**
     * Adds minBedrooms to the filter, and a maxBedrooms of 0 when the bedroom count is 0 or less.
     */
    private fun addBedroomJsonMembers(filter: JsonObject) {
        // A value that is not an integer adds nothing. "3" gives only minBedrooms 3, while "0"
        // gives minBedrooms 0 together with maxBedrooms 0.
        refineOptions?.getValueWithKey("srp_bedrooms")?.singleValue?.toIntOrNull()?.run bedrooms@ {
            addJsonMember(JsonPrimitive(this@bedrooms), "minBedrooms", filter)

            if (this@bedrooms <= 0)
                addJsonMember(JsonPrimitive(0), "maxBedrooms", filter)
        }
    }

    /**
     * Returns null rather than false when cats are absent, including when there is no "srp_pets"
     * entry at all.
     */
    private fun getJsonFromCatsAllowed(): JsonPrimitive? = refineOptions?.getValueWithKey("srp_pets")?.run {
        if (this.multipleValues?.find { it == "cats-allowed" } != null)
            return JsonPrimitive(true)
        return null
    }

    /**
     * Same rule as cats, checking for "dogs-allowed" instead.
     */
    private fun getJsonFromDogsAllowed(): JsonPrimitive? = refineOptions?.getValueWithKey("srp_pets")?.run {
        if (this.multipleValues?.find { it == "dogs-allowed" } != null)
            return JsonPrimitive(true)
        return null
    }

    /**
     * Three outcomes: no smoking value gives null, "smoking-allowed" gives true, and any other
     * stored value gives false.
     */
    private fun getJsonFromSmokingAllowed(): JsonPrimitive? = refineOptions?.getValueWithKey("srp_smoking")?.run {
        if (this.singleValue != null)
            return JsonPrimitive(this.singleValue == "smoking-allowed")
        return null
    }

    /**
     * Reads the base bounding box object and reorders its "bottomLeft" corner into a [lon, lat]
     * array, longitude first.
     */
    private fun getJsonFromBottomLeftBoundingBox(): JsonArray? {
        val boundingBox = super.getJsonFromBoundingBox() as JsonObject?
        return boundingBox?.get("bottomLeft")?.run {
            val bottomLeft = this as JsonObject
            val result = JsonArray().apply {
                add(bottomLeft.get("lon"))
                add(bottomLeft.get("lat"))
            }
            return@run result
        }
    }

    /**
     * Same as the bottom-left getter, but takes the "topRight" corner, which toJson writes as
     * upperRightCoordinates.
     */
    private fun getJsonFromUpperRightBoundingBox(): JsonArray? {
        val boundingBox = super.getJsonFromBoundingBox() as JsonObject?
        return boundingBox?.get("topRight")?.run {
            val topRight = this as JsonObject
            val result = JsonArray().apply {
                add(topRight.get("lon"))
                add(topRight.get("lat"))
            }
            return@run result
        }
    }
}
