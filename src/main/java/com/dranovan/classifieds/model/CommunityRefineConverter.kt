/*
 * Converts Communities search refinements between three forms: the RefineOptions held in
 * refineOptions, a JSON filter object, and a path-style https URI. The Uri and JsonObject
 * constructors both end in populateRefineFromUri; JSON is first rendered to a URI by
 * buildUriFromJson and then parsed. toJson reads refineOptions through the private filter getters
 * and add*JsonMembers helpers, and toUri goes from options to JSON to URI, so both outputs share
 * one key mapping. Location output prefers a lat/lng box, then zip with optional distance, then
 * city and state.
 */
package com.dranovan.classifieds.model

import android.net.Uri
import android.text.TextUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.dranovan.classifieds.helper.FormatHelper
import io.realm.Realm
import java.util.Locale

class CommunityRefineConverter : RefineConverter {

    /**
     * Null until set by a constructor; while null, toJson and toUri return null.
     */
    override var refineOptions: RefineOptions? = null

    constructor(vertical: Vertical, realm: Realm, refineOptions: RefineOptions?) : super(vertical, realm) {
        this.refineOptions = refineOptions
    }

    /**
     * The vertical is fixed to Communities and the null options passed here are replaced by
     * buildFrom before the constructor returns.
     */
    constructor(uri: Uri, realm: Realm) : this(Vertical.Communities, realm, null) {
        buildFrom(uri)
    }

    constructor(json: JsonObject, realm: Realm) : this(Vertical.Communities, realm, null) {
        buildFrom(json)
    }

    /**
     * Builds the JSON filter from refineOptions, with each helper adding its member only when a
     * value exists. Bed and square-foot values pass through helpers that turn negative values into
     * maximums.
     */
    override fun toJson(): JsonObject? {
        if (refineOptions == null) return null

        val filterList = JsonObject()
        addJsonMember(getJsonFromMultipleValues("builder", true), "builderNames", filterList)
        addLocationJsonMembers(filterList)
        addJsonMember(getJsonFromMultipleValues("category", false), "propertyTypes", filterList)
        addBedroomJsonMembers(filterList)
        addJsonMember(getJsonFromSingleValue("bath"), "minBaths", filterList)
        addJsonMember(getJsonFromSingleValue("min_price"), "minPrice", filterList)
        addJsonMember(getJsonFromSingleValue("max_price"), "maxPrice", filterList)
        addSquareFeetJsonMembers(filterList)
        addJsonMember(getJsonFromSingleValue("sort"), "sort", filterList)

        return filterList
    }

    /**
     * Goes through toJson so the URI always mirrors the JSON filter rather than reading
     * refineOptions directly.
     */
    override fun toUri(): Uri? {
        if (refineOptions == null) return null
        return buildUriFromJson(toJson())
    }

    /**
     * The city is added only when a city is known and no zip is, e.g. city Provo with no zip gives
     * "New Homes For Sale From Utah's Best Home Builders in Provo | Classifieds.example".
     */
    override fun toTitle(): String {
        val zip = zipFilter
        val city = cityFilter

        if (!city.isNullOrEmpty() && zip.isNullOrEmpty()) {
            val buf = StringBuffer()
            buf.append("New Homes For Sale From Utah's Best Home Builders in ")
            buf.append(city)
            buf.append(" | Classifieds.example")
            return buf.toString()
        }
        return "New Homes For Sale From Utah's Best Home Builders | Classifieds.example"
    }

    /**
     * Sort values are rewritten to the URI form, e.g. "PRICE_LOW_HIGH" becomes "price-low-high",
     * the reverse of the mapping in populateRefineFromUri.
     */
    override fun getEncodedValueForUri(value: String, key: String): String {
        return if (key == "sort") {
            super.getEncodedValueForUri(value.replace("_", "-").lowercase(Locale.ROOT), key)
        } else {
            super.getEncodedValueForUri(value, key)
        }
    }

    /**
     * JSON is parsed by way of a URI so that one parser handles both inputs.
     */
    private fun buildFrom(json: JsonObject) {
        refineOptions = RefineOptions.newForVertical(vertical)
        populateRefineFromUri(buildUriFromJson(json))
    }

    private fun buildFrom(uri: Uri) {
        refineOptions = RefineOptions.newForVertical(vertical)
        populateRefineFromUri(uri)
    }

    /**
     * Walks the path segments in order: keyword segments hand off to a value reader, and every
     * other segment past index 0 that does not follow a keyword is matched against property types
     * and states.
     */
    private fun populateRefineFromUri(uri: Uri) {
        val propertyTypeOptions = BaseOption.queryOptions(realm, vertical, "propertyType")

        // build list of path parts that should be ignored when searching for property types
        val ignoredPathParts = listOf("communities", "builder", "zip", "beds", "baths",
            "minprice", "maxprice", "sqfeet", "sort")

        val pathSegments = uri.pathSegments
        for ((i, pathSegment) in pathSegments.withIndex()) {
            when (pathSegment) {
                "builder" -> {
                    addBaseOptionToRefine("builder", "builder", false, pathSegment, i, uri)
                    continue
                }
                "zip" -> {
                    // The zip goes into the search location, not a form value, creating the
                    // location when none exists yet.
                    val pair = getValuesFromUri("zip", pathSegment, i, uri) ?: continue
                    var sl = refineOptions!!.searchLocation

                    if (sl == null) sl = SearchLocation()
                    sl.zip = pair.second.first()
                    refineOptions!!.setSearchLocation(sl)
                    continue
                }
                "beds" -> {
                    addBedsBaseOptionToRefine("bed", "beds", true, pathSegment, i, uri)
                    continue
                }
                "baths" -> {
                    addBaseOptionToRefine("bath", "baths", true, pathSegment, i, uri)
                    continue
                }
                "minprice" -> {
                    // A null result from getValuesFromUri skips the keyword without adding
                    // anything.
                    val pair = getValuesFromUri("minprice", pathSegment, i, uri) ?: continue
                    refineOptions!!.add(FormItemValue.build("min_price", pair.second.first()))
                    continue
                }
                "maxprice" -> {
                    val pair = getValuesFromUri("maxprice", pathSegment, i, uri) ?: continue
                    refineOptions!!.add(FormItemValue.build("max_price", pair.second.first()))
                    continue
                }
                "sqfeet" -> {
                    addBaseOptionToRefine("squareFoot", "sqfeet", true, pathSegment, i, uri)
                    continue
                }
                "sort" -> {
                    val pair = getValuesFromUri("sort", pathSegment, i, uri) ?: continue
                    // Only the two known sort forms are kept; any other value is dropped through
                    // the continue.
                    val sortVal = when (pair.second.first()) {
                        "price-low-high" -> "PRICE_LOW_HIGH"
                        "price-high-low" -> "PRICE_HIGH_LOW"
                        else -> null
                    } ?: continue

                    refineOptions!!.add(FormItemValue.build("sort", sortVal))
                    continue
                }
            }

            // If the path part isn't for a property type, or it is preceded by an ignored path
            // segment (ex: 'zip', 'builder', etc), ignore it
            val ignored = ignoredPathParts.contains(pathSegment) ||
                    (i > 0 && ignoredPathParts.contains(uri.pathSegments[i - 1]))

            var ptList: MutableList<BaseOption>? = null

            // Index 0 is skipped, which for URIs from buildUriFromJson is "communities"; a segment
            // right after a keyword is that keyword's value and is skipped too.
            if (i <= 0 || ignored) continue

            // A path part can be semicolon delimited, ex: "Condo;Duplex;Four-Plex;"
            for (sValue in pathSegment.split(";")) {

                // the uri uses "-" instead of " ", convert these for
                // comparison against the property types
                val matchValue = sValue.replace('-', ' ')

                // Matching is case-insensitive after hyphens become spaces, so
                // "single-family-home" matches a key "Single Family Home".
                val ptOption = propertyTypeOptions.firstOrNull { it.key.equals(matchValue, true) }

                if (ptOption != null) {
                    if (ptList == null) {
                        ptList = ArrayList()
                    }
                    ptList.add(ptOption)
                }

                // This looks up the whole segment at index i, not sValue, so it runs once per
                // semicolon-separated part with the same input.
                tryPopulateRefineCityStateFromUri(i, uri)
            }

            // A category value is added only if at least one part matched a property type;
            // unmatched parts are dropped silently.
            if (ptList != null) {
                refineOptions!!.add(FormItemValue.build("category",
                    ptList.map { it.key }, ArrayList(ptList.map { SelectValue.buildFrom(it) })))
            }
        }
    }

    /**
     * If the segment exactly matches a state key (case-sensitive), the segment before it is taken
     * as the city unless it is "search". For /communities/search/Provo/UT, "UT" sets state UT and
     * city Provo. The caller guarantees index > 0, so index - 1 stays in range.
     */
    private fun tryPopulateRefineCityStateFromUri(index: Int, uri: Uri) {
        val matchValue = uri.pathSegments[index]
        val stateOptions = BaseOption.queryOptions(realm, Vertical.General, "state")
        val stateOpt = stateOptions.firstOrNull { it.key == matchValue }

        if (stateOpt != null) {
            var sl = refineOptions!!.searchLocation

            if (sl == null) sl = SearchLocation()

            sl.state = stateOpt.key

            val prev = uri.pathSegments[index - 1]

            if (prev != "search") {
                sl.city = prev
            }
            refineOptions!!.setSearchLocation(sl)
        }
    }

    /**
     * A "studio" value is stored as bed value "-1". addBedroomJsonMembers turns that into maxBeds
     * 0, which buildUriFromJson turns back into beds/studio, so a studio search survives the round
     * trip.
     */
    private fun addBedsBaseOptionToRefine(optionKey: String, key: String, single: Boolean,
                                          segment: String, index: Int, uri: Uri) {
        val pair = getValuesFromUri(key, segment, index, uri) ?: return

        if (pair.second.first() == "studio") {
            val studio = Pair(pair.first, listOf("-1"))

            addBaseOptionToRefine(studio, optionKey, refineOptions!!, single)
        } else {
            addBaseOptionToRefine(pair, optionKey, refineOptions!!, single)
        }
    }

    /**
     * The order of the append calls fixes the order of path segments. Values are looked up by JSON
     * key and written under the URI keyword given as the second argument.
     */
    private fun buildUriFromJson(json: JsonObject?): Uri {
        val builder = Uri.Builder()
        builder.scheme("https")
        builder.authority("homes.classifieds.example")
        builder.appendPath("communities")
        builder.appendPath("search")

        if (json != null) {
            // City and state are written only when no zip is present, matching
            // addLocationJsonMembers, which drops them whenever a zip is used.
            if (!json.has("zip")) {
                if (json.has("city")) {
                    appendValueToUri("city", null, json, builder)
                }
                if (json.has("state")) {
                    appendValueToUri("state", null, json, builder)
                }
            }
            appendValueToUri("builderNames", "builder", json, builder)
            appendValueToUri("zip", "zip", json, builder)
            if (json.has("propertyTypes")) {
                val propArray = json.getAsJsonArray("propertyTypes")
                val theVal = JsonPrimitive("single family home")
                // Only the first "single family home" entry is replaced, since indexOf returns a
                // single position.
                if (propArray.contains(theVal)) {
                    propArray[propArray.indexOf(theVal)] = JsonPrimitive("single-family-home")
                }
                val newProps = JsonObject()
                newProps.add("propertyTypes", propArray)
                appendValueToUri("propertyTypes", null, newProps, builder)
            }
            appendValueToUri("minBeds", "beds", json, builder)
            // maxBeds 0 marks a studio search, which the URI carries as beds/studio.
            if (!json.has("minBeds") && (json.get("maxBeds") as? JsonPrimitive)?.asString == "0") {
                val studio = JsonObject()
                studio.addProperty("maxBeds", "studio")
                appendValueToUri("maxBeds", "beds", studio, builder)
            }
            appendValueToUri("minBaths", "baths", json, builder)
            appendValueToUri("minPrice", "minprice", json, builder)
            appendValueToUri("maxPrice", "maxprice", json, builder)
            appendValueToUri("minSqfeet", "sqfeet", json, builder)
            // A maximum goes into the URI as a negative square feet value.
            val maxSqfeet = json.get("maxSqfeet") as? JsonPrimitive
            // Example: maxSqfeet 2000 with no minimum becomes sqfeet/-2000, which
            // addSquareFeetJsonMembers later reads back as maxSqfeet 2000.
            if (!json.has("minSqfeet") && maxSqfeet != null) {
                val maxOnly = JsonObject()
                maxOnly.addProperty("maxSqfeet", "-" + maxSqfeet.asString)
                appendValueToUri("maxSqfeet", "sqfeet", maxOnly, builder)
            }
            appendValueToUri("sort", "sort", json, builder)
        }

        return builder.build()
    }

    /**
     * A negative bed value is the studio marker and becomes maxBeds 0; any other number is sent as
     * minBeds.
     */
    private fun addBedroomJsonMembers(filter: JsonObject) {
        val minBeds = refineOptions?.getValueWithKey("bed")
        if (minBeds?.singleValue != null) {
            try {
                // Integer.parseInt throws NumberFormatException for text such as "studio"; the
                // catch below then leaves the filter without a bed member.
                if (Integer.parseInt(minBeds.singleValue) < 0) {
                    filter.addProperty("maxBeds", 0)
                } else {
                    filter.addProperty("minBeds", minBeds.singleValue)
                }
            }
            catch (e: Exception) {
                // not a number, so just ignore it
            }
        }
    }

    /**
     * A negative value means a maximum only, e.g. "-2000" gives maxSqfeet 2000; zero or more is
     * sent as minSqfeet with the original string.
     */
    private fun addSquareFeetJsonMembers(filter: JsonObject) {
        val sqFeetVal = refineOptions?.getValueWithKey("squareFoot")
        if (sqFeetVal?.singleValue != null) {
            try {
                val sfVal = Integer.parseInt(sqFeetVal.singleValue)
                if (sfVal < 0) {
                    filter.addProperty("maxSqfeet", Math.abs(sfVal))
                } else {
                    filter.addProperty("minSqfeet", sqFeetVal.singleValue)
                }
            }
            catch (e: Exception) {
                // not a number, so just ignore it
            }
        }
    }

    /**
     * The box is used only when both corners exist; otherwise zip, with distance only alongside
     * it, excludes city and state.
     */
    private fun addLocationJsonMembers(filter: JsonObject) {
        val bottomLeftLocation = locationBoundingBottomLeft
        val topRightLocation = locationBoundingTopRight

        if (bottomLeftLocation != null && topRightLocation != null) {
            filter.add("bottomLeftCoordinates", bottomLeftLocation)
            filter.add("upperRightCoordinates", topRightLocation)
        } else {
            val zip = zipFilter
            val miles = milesFromFilter
            val city = cityFilter
            val state = stateFilter
            var useZip = false

            if (!TextUtils.isEmpty(zip)) {
                useZip = true
                filter.addProperty("zip", zip)
                if (!TextUtils.isEmpty(miles)) {
                    filter.addProperty("distance", miles)
                }
            }

            if (!TextUtils.isEmpty(city) && !useZip) {
                filter.addProperty("city", city)
            }

            if (!TextUtils.isEmpty(state) && !useZip) {
                filter.addProperty("state", state)
            }
        }
    }

    /**
     * A zip value that fails the zip format check is ignored here and the search location's zip is
     * used instead, or null if it has none.
     */
    private val zipFilter: String?
        get() {
            var zip = refineOptions?.getValueWithKey("zip")?.singleValue

            if (TextUtils.isEmpty(zip) || !FormatHelper.matchesZipCodeFormat(zip)) {
                zip = (if (refineOptions != null && !TextUtils.isEmpty(FormatHelper.getZipFromSearchLocation(refineOptions!!.searchLocation)))
                    FormatHelper.getZipFromSearchLocation(refineOptions!!.searchLocation)
                else
                    null)
            }
            return zip
        }

    /**
     * Falls back to the location's radius when no distance value is set; toInt truncates, so a
     * radius of 12.7 gives "12", and a negative radius gives null.
     */
    private val milesFromFilter: String?
        get() {
            var distance = refineOptions?.getValueWithKey("distance")?.singleValue

            if (TextUtils.isEmpty(distance)) {
                distance = refineOptions?.searchLocation?.let {
                    if (refineOptions?.searchLocation!!.radiusMiles >= 0) {
                        Integer.toString(refineOptions?.searchLocation!!.radiusMiles.toInt())
                    } else { null }
                }
            }
            return distance
        }

    /**
     * Text in the zip field that is not a zip code is returned as the city, e.g. "Provo"; an empty
     * or valid zip makes the search location supply the city.
     */
    private val cityFilter: String?
        get() {
            val zip = refineOptions?.getValueWithKey("zip")?.singleValue
            var result: String? = zip

            // a value in the zip field that isn't a zip code is treated as the city
            if (TextUtils.isEmpty(zip) || FormatHelper.matchesZipCodeFormat(zip)) {
                result = if (refineOptions != null && !TextUtils.isEmpty(FormatHelper.getCityFromSearchLocation(refineOptions!!.searchLocation)))
                    FormatHelper.getCityFromSearchLocation(refineOptions!!.searchLocation)
                else
                    null
            }
            return result
        }

    /**
     * Tries the state form value, then the location's state text converted to a code, then a code
     * derived from the whole search location.
     */
    private val stateFilter: String?
        get() {
            var state = refineOptions?.getValueWithKey("state")?.singleValue

            if (TextUtils.isEmpty(state)) {
                if (refineOptions != null && refineOptions!!.searchLocation != null && !TextUtils.isEmpty(refineOptions!!.searchLocation.state))
                    state = FormatHelper.getStateCodeFromText(refineOptions!!.searchLocation.state)
                else
                    if (refineOptions != null && !TextUtils.isEmpty(FormatHelper.getStateCodeFromSearchLocation(refineOptions!!.searchLocation)))
                        state = FormatHelper.getStateCodeFromSearchLocation(refineOptions!!.searchLocation)
                    else
                        state = null
            }
            return state
        }

    /**
     * The corner is written as [longitude, latitude], and only for a lat/lng box whose coordinates
     * are set.
     */
    private val locationBoundingBottomLeft: JsonArray?
        get() {
            if (refineOptions == null) return null

            var coordinates: JsonArray? = null
            val sl = refineOptions!!.searchLocation

            if (sl != null && sl.isTypeLatLngBox && sl.isLatLngSet) {
                coordinates = JsonArray()
                coordinates.add(JsonPrimitive(sl.longitudeSW))
                coordinates.add(JsonPrimitive(sl.latitudeSW))
            }
            return coordinates
        }

    /**
     * Same [longitude, latitude] order as the bottom-left corner, using the north-east point.
     */
    private val locationBoundingTopRight: JsonArray?
        get() {
            if (refineOptions == null) return null

            var coordinates: JsonArray? = null
            val sl = refineOptions!!.searchLocation

            if (sl != null && sl.isTypeLatLngBox && sl.isLatLngSet) {
                coordinates = JsonArray()
                coordinates.add(sl.longitudeNE)
                coordinates.add(sl.latitudeNE)
            }
            return coordinates
        }
}
