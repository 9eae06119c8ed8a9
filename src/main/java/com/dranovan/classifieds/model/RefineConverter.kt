/*
 * Converts a search refinement held in RefineOptions to and from three forms: a JSON request body,
 * a display title and a URI path. The companion factories pick one subclass per vertical, and each
 * subclass supplies toJson, toTitle, toUri and the refineOptions it holds. This base class
 * provides the shared helpers. Getters read a value by key and wrap it as a Gson element, and
 * Realm BaseOption rows translate stored keys into display names and back. Location fields are
 * derived from searchLocation first, and URI path segments are parsed back into FormItemValues.
 * Helpers that write into refineOptions use !!, so it must be set before they run.
 */
package com.dranovan.classifieds.model

import android.net.Uri
import android.text.TextUtils
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.dranovan.classifieds.app.Utilities
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.api.ListingTypeMeta
import io.realm.Realm

/**
 * Every BaseOption lookup goes through the realm given here, and a Realm instance is confined to
 * the thread that opened it, so each converter must be used on that thread.
 */
abstract class RefineConverter(
        val vertical: Vertical,
        val realm: Realm
) {

    /**
     * When this is null, the getters return empty strings, empty arrays or null, but the add
     * helpers throw NullPointerException.
     */
    abstract var refineOptions: RefineOptions?

    abstract fun toJson(): JsonObject?

    abstract fun toTitle(): String

    abstract fun toUri(): Uri?

    open val validUriPathKeys: Set<String> = emptySet()

    /**
     * An array is returned only when the stored value is flagged multiple and has a non-null
     * multipleValues; otherwise this returns the single value, or "" if the key is absent. The
     * capitalize flag only affects the array branch.
     */
    fun getJsonFromValues(name: String, capitalize: Boolean = false): JsonElement {
        val isMultipleValue = refineOptions?.getValueWithKey(name)?.isMultiple() == true && refineOptions?.getValueWithKey(name)?.multipleValues != null
        return if (isMultipleValue) {
            getJsonFromMultipleValues(name, capitalize)
        } else {
            getJsonFromSingleValue(name)
        }
    }

    fun getJsonFromSingleValue(name: String): JsonElement {
        return JsonPrimitive(refineOptions?.getValueWithKey(name)?.singleValue ?: "")
    }

    /**
     * Returns null, not a zero, when the key is absent or the text does not parse: "12" gives 12,
     * "12a" gives null.
     */
    fun getJsonFromSingleValueAsIntOrNull(name: String): JsonPrimitive? {
        return refineOptions?.getValueWithKey(name)?.singleValue?.toIntOrNull()?.let { JsonPrimitive(it) }
    }

    fun getJsonFromSingleValueAsFloatOrNull(name: String): JsonPrimitive? {
        return refineOptions?.getValueWithKey(name)?.singleValue?.toFloatOrNull()?.let { JsonPrimitive(it) }
    }

    /**
     * Duplicates are removed after the optional capitalizing, comparing JsonPrimitive values, so
     * ["red", "red", "blue"] yields ["red", "blue"]. Insertion order is kept.
     */
    fun getJsonFromMultipleValues(name: String, capitalize: Boolean = false): JsonArray {
        val array = JsonArray()
        refineOptions?.getValueWithKey(name)?.let { formItemValue -> formItemValue.multipleValues.forEach { value ->
            val element = if (capitalize) JsonPrimitive(Utilities.capitalizeFirstLetter(value)) else JsonPrimitive(value)
            if (!array.contains(element)) {
                array.add(element)
            }
        } }
        return array
    }

    /**
     * Uses the same string both as the refine key and as the BaseOption key.
     */
    fun getJsonFromBaseOptions(name: String): JsonArray {
        return getJsonFromBaseOptions(name, name)
    }

    /**
     * Translates each stored option key into the matching option's display name. Values with no
     * matching option are skipped, so the array can be shorter than the stored selection, or
     * empty.
     */
    fun getJsonFromBaseOptions(name: String, optionKey: String): JsonArray {
        val array = JsonArray()
        val formItemValue = refineOptions?.getValueWithKey(name)

        if (formItemValue != null) {
            if (formItemValue.isMultiple()) {
                formItemValue.multipleValues.forEach { value ->
                    val option = BaseOption.queryOptionWithKey(realm, vertical, optionKey, value) ?: return@forEach
                    array.add(JsonPrimitive(option.name))
                }
            } else {
                val option = BaseOption.queryOptionWithKey(realm, vertical, optionKey, formItemValue.singleValue)
                if (option != null && option.name != null) {
                    array.add(JsonPrimitive(option.name))
                }
            }
        }

        return array
    }

    /**
     * Gives the first matched option name, or null when nothing matched.
     */
    fun getJsonFromBaseOption(name: String): JsonElement? {
        return getJsonFromBaseOptions(name).firstOrNull()
    }

    /**
     * Reads singleValue even when the value is multiple, and yields "" when the key is absent.
     */
    fun getJsonFromKeyword(name: String): JsonElement {
        return JsonPrimitive(refineOptions?.getValueWithKey(name)?.let { FormatHelper.getFormattedForKeywordSearch(it.singleValue) } ?: "")
    }

    /**
     * The zip comes from the first of three sources that applies: the search location, then the
     * first option name stored under "zip", then the raw single value. If the option name is not
     * in zip code format, the result is "" and the raw value is never tried. For example, an
     * option named "Provo" gives "" here, and getJsonFromCity reports it instead.
     */
    fun getJsonFromZip(): JsonElement {
        val jsonFromBaseOptions = getJsonFromBaseOptions("zip")
        val zip = when {
            !TextUtils.isEmpty(FormatHelper.getZipFromSearchLocation(refineOptions?.searchLocation)) -> FormatHelper.getZipFromSearchLocation(refineOptions?.searchLocation)
            jsonFromBaseOptions.size() > 0 -> jsonFromBaseOptions[0].asString.run { if (FormatHelper.matchesZipCodeFormat(this)) this else "" }
            else -> refineOptions?.getValueWithKey("zip")?.singleValue ?: ""
        }
        return JsonPrimitive(zip)
    }

    /**
     * A positive searchLocation radius takes precedence, and toInt drops any fraction. Otherwise
     * the value stored under key is used, or "" when there is neither.
     */
    fun getJsonFromMiles(key: String): JsonElement {
        val miles = refineOptions?.searchLocation?.run {
            if (radiusMiles > 0) {
                radiusMiles.toInt().toString()
            } else {
                refineOptions?.getValueWithKey(key)?.singleValue ?: ""
            }
        } ?: refineOptions?.getValueWithKey(key)?.singleValue ?: ""

        return JsonPrimitive(miles)
    }

    /**
     * Mirrors getJsonFromZip. The "zip" field can hold either a zip code or a city name, so an
     * option name becomes the city only when it fails the zip code check. The raw single value
     * follows the same test.
     */
    fun getJsonFromCity(): JsonElement {
        val jsonFromBaseOptions = getJsonFromBaseOptions("zip")
        val city = when {
            !TextUtils.isEmpty(FormatHelper.getCityFromSearchLocation(refineOptions?.searchLocation)) ->
                FormatHelper.getCityFromSearchLocation(refineOptions?.searchLocation)
            jsonFromBaseOptions.size() > 0 -> {
                val zipString = jsonFromBaseOptions[0].asString
                if (!FormatHelper.matchesZipCodeFormat(zipString)) zipString else ""
            }
            else -> {
                val formItemValue = refineOptions?.getValueWithKey("zip")
                if (formItemValue != null && !FormatHelper.matchesZipCodeFormat(formItemValue.singleValue)) {
                    formItemValue.singleValue
                } else {
                    ""
                }
            }
        }

        return JsonPrimitive(city)
    }

    /**
     * Order of precedence: the state name from the search location, then the first "state" option
     * name, then "" when no city can be derived; otherwise the fixed "UT". The city check calls
     * getJsonFromCity again, which repeats its Realm queries.
     */
    fun getJsonFromState(): JsonElement {
        val jsonFromBaseOptions = getJsonFromBaseOptions("state")
        val state = when {
            !TextUtils.isEmpty(FormatHelper.getStateNameFromSearchLocation(refineOptions?.searchLocation)) ->
                FormatHelper.getStateNameFromSearchLocation(refineOptions?.searchLocation)
            jsonFromBaseOptions.size() > 0 -> jsonFromBaseOptions[0].asString
            getJsonFromCity().asString.isNullOrEmpty() -> ""
            else -> "UT"
        }

        return JsonPrimitive(state)
    }

    /**
     * Returns null unless the search location is a lat/lng box with its coordinates set. The
     * south-west corner becomes bottomLeft and the north-east corner topRight.
     */
    open fun getJsonFromBoundingBox(): JsonElement? {
        return refineOptions?.searchLocation?.run {
            return if (isTypeLatLngBox() && isLatLngSet()) {
                val swJson = JsonObject().apply {
                    addProperty("lat", latitudeSW)
                    addProperty("lon", longitudeSW)
                }
                val neJson = JsonObject().apply {
                    addProperty("lat", latitudeNE)
                    addProperty("lon", longitudeNE)
                }
                JsonObject().apply {
                    add("bottomLeft", swJson)
                    add("topRight", neJson)
                }
            } else {
                null
            }
        }
    }

    /**
     * Needs both coordinates and a positive radius. The distance is a string with a unit suffix,
     * so a radius of 25 becomes "25mi".
     */
    fun getJsonFromLatLonRange(): JsonElement? {
        return refineOptions?.searchLocation?.run {
            return if (isLatLngSet() && radiusMiles > 0) {
                val latLonJson = JsonObject().apply {
                    addProperty("lat", latitude)
                    addProperty("lon", longitude)
                }
                JsonObject().apply {
                    add("latLon", latLonJson)
                    addProperty("distance", "${radiusMiles.toInt()}mi")
                }
            } else {
                null
            }
        }
    }

    /**
     * Values that JsonHelper reports as empty are left out entirely rather than written as blank
     * members.
     */
    fun addJsonMember(value: JsonElement?, key: String, parent: JsonObject) {
        if (!JsonHelper.isElementEmpty(value))
            parent.add(key, value)
    }

    /**
     * The sort is stored as a param key but sent as that key's position in the vertical's sort
     * params. With keys [a, b, c], "b" is sent as 1. An unknown key adds nothing.
     */
    fun addIndexBasedSortJsonMember(key: String, parent: JsonObject) {
        val refineValue = refineOptions!!.getValueWithKey(key)?.singleValue ?: return
        val sortParams = ListingTypeMeta(vertical).getSortParams()

        val index = sortParams.indexOfFirst { it.key == refineValue }
        if (index != -1) addJsonMember(JsonPrimitive(index), key, parent)
    }

    /**
     * Stores the matched options under optionKey; does nothing when the segment does not match or
     * yields no values.
     */
    fun addBaseOptionToRefine(optionKey: String, key: String, single: Boolean, segment: String, index: Int, uri: Uri) {
        val values = getValuesFromUri(key, segment, index, uri)
        if (values != null)
            addBaseOptionToRefine(values, optionKey, refineOptions!!, single)
    }

    /**
     * Same as the overload above, except the result is stored under refineKey, so the option table
     * and the refine key can differ.
     */
    fun addBaseOptionToRefine(
            optionKey: String,
            key: String,
            refineKey: String,
            single: Boolean,
            segment: String,
            index: Int,
            uri: Uri
    ) {
        val values = getValuesFromUri(key, segment, index, uri)
        if (values != null)
            addBaseOptionToRefine(values, optionKey, refineKey, refineOptions!!, single)

    }

    /**
     * Matches each option by encoding its name and its key exactly as appendValueToUri does, then
     * comparing them with the path values. Matches follow the query's order, not the URI's, and
     * single stops at the first. If nothing matches, refineOptions is left unchanged.
     */
    fun addBaseOptionToRefine(values: Pair<String, List<String>>, optionKey: String, refineOptions: RefineOptions, single: Boolean) {
        val selectValues = ArrayList<SelectValue>()
        val baseOptions = BaseOption.queryOptions(realm, vertical, optionKey)
        for (option in baseOptions) {
            if (values.second.contains(getEncodedValueForUri(option.name, optionKey)) ||
                    values.second.contains(getEncodedValueForUri(option.key, optionKey))
            ) {
                selectValues.add(SelectValue.buildFrom(option)!!)
                if (single) break
            }
        }

        if (selectValues.size > 0) {
            if (single) {
                refineOptions.add(FormItemValue.build(optionKey, selectValues.first().key, ArrayList<SelectValue>(selectValues)))
            } else {
                refineOptions.add(FormItemValue.build(optionKey, selectValues.map { it.key }, ArrayList<SelectValue>(selectValues)))
            }
        }
    }

    /**
     * Identical to the overload above except that the FormItemValue is built under refineKey.
     */
    fun addBaseOptionToRefine(values: Pair<String, List<String>>, optionKey: String, refineKey: String,
                              refineOptions: RefineOptions, single: Boolean) {
        val selectValues = ArrayList<SelectValue>()
        val baseOptions = BaseOption.queryOptions(realm, vertical, optionKey)
        for (option in baseOptions) {
            if (values.second.contains(getEncodedValueForUri(option.name, optionKey)) ||
                    values.second.contains(getEncodedValueForUri(option.key, optionKey))
            ) {
                selectValues.add(SelectValue.buildFrom(option)!!)
                if (single) break
            }
        }

        if (selectValues.size > 0) {
            if (single) {
                refineOptions.add(FormItemValue.build(refineKey, selectValues.first().key, ArrayList<SelectValue>(selectValues)))
            } else {
                refineOptions.add(FormItemValue.build(refineKey, selectValues.map { it.key }, ArrayList<SelectValue>(selectValues)))
            }
        }
    }

    /**
     * The inverse of addIndexBasedSortJsonMember: the first path value is read as an index into
     * the sort params. A non-numeric value, or an index past the end, which is caught, leaves
     * refineOptions unchanged.
     */
    fun addIndexBasedSortToRefine(key: String, segment: String, index: Int, uri: Uri) {
        val values = getValuesFromUri(key, segment, index, uri)
        if (values != null) {
            val sortIndex = values.second.first().toIntOrNull()
            if (sortIndex != null) {
                try {
                    val sortParam = ListingTypeMeta(vertical).getSortParams()[sortIndex]
                    refineOptions!!.add(FormItemValue.build(key, sortParam.key))
                } catch (e: IndexOutOfBoundsException) { }
            }
        }
    }

    /**
     * A missing or JSON-null member writes nothing, not even the path segment. Array items are
     * deduplicated before encoding and joined with ";", which getValuesFromUri splits back apart;
     * ["Red Car", "Blue"] becomes "Red-Car;Blue". appendEncodedPath does no further escaping, so
     * the output relies on getEncodedValueForUri stripping the other characters.
     */
    open fun appendValueToUri(key: String, path: String?, json: JsonObject, builder: Uri.Builder) {
        val element = json.get(key)
        if (element != null && !element.isJsonNull) {
            if (path != null) builder.appendPath(path)
            if (element.isJsonArray) {
                val array = element.asJsonArray
                builder.appendEncodedPath(array.toList().distinct().joinToString(";") { getEncodedValueForUri(it.asString, key) })
            } else {
                builder.appendEncodedPath(getEncodedValueForUri(element.asString, key))
            }
        }
    }

    /**
     * Same layout as appendValueToUri, but each stored key is first replaced by its option's name.
     * A key with no matching option is written as-is.
     */
    fun appendValueToUriFromBaseOptions(key: String, path: String?, optionKey: String, json: JsonObject, builder: Uri.Builder) {
        val element = json.get(key)
        if (element != null && !element.isJsonNull) {
            if (path != null) builder.appendPath(path)
            if (element.isJsonArray) {
                val array = element.asJsonArray
                builder.appendEncodedPath(array.toList().distinct()
                    .joinToString(";") {
                        getEncodedValueForUri(BaseOption.queryOptionWithKey(realm, vertical, optionKey, it.asString)?.name ?: it.asString, key)
                    })
            } else {
                val name = BaseOption.queryOptionWithKey(realm, vertical, optionKey, element.asString)?.name ?: element.asString
                builder.appendEncodedPath(getEncodedValueForUri(name, key))
            }
        }
    }

    // Reads the ";"-separated values that follow the matching key segment; a lone value that is itself a path key yields null.
    open fun getValuesFromUri(key: String, segment: String, index: Int, uri: Uri): Pair<String, List<String>>? {
        // index is the position of the key segment, and the values come from the segment after it.
        // For the path make/honda;toyota with segment "make" at index 0, the result is ("make",
        // [honda, toyota]). If no next segment exists, the result is null.
        if (segment == key && uri.pathSegments.size > index + 1) {
            val values = uri.pathSegments[index + 1].split(";")
            return if (values.size == 1 && validUriPathKeys.contains(values.first())) null else {
                Pair(key, values)
            }
        }

        return null
    }

    // Strips everything but letters, digits, dashes, spaces and dots, then turns whitespace runs into dashes.
    open fun getEncodedValueForUri(value: String, key: String = ""): String {
        // "Ford F-150 (XL)" loses its parentheses, giving "Ford F-150 XL", and then becomes
        // "Ford-F-150-XL".
        return value.replace("[^a-zA-Z0-9- .]".toRegex(), "").replace("\\s+".toRegex(), "-")
    }

    /**
     * Not an exact inverse of the encoding. Every dash becomes a space, so an encoded "F-150"
     * decodes to "F 150", and characters stripped during encoding are not restored.
     */
    open fun getDecodedValueFromUri(value: String): String {
        return value.replace("-", " ")
    }

    companion object {
        /**
         * The overloads without a realm argument use DataStore.realm and so share its thread
         * confinement.
         */
        fun create(refineOptions: RefineOptions?): RefineConverter? {
            return create(refineOptions, DataStore.realm)
        }

        fun create(uri: Uri, vertical: Vertical): RefineConverter? {
            return create(uri, vertical, DataStore.realm)
        }

        fun create(jsonObject: JsonObject, vertical: Vertical): RefineConverter? {
            return create(jsonObject, vertical, DataStore.realm)
        }

        /**
         * Returns null for null options or for any vertical not listed. The subclass is built from
         * the options' own vertical.
         */
        fun create(refineOptions: RefineOptions?, realm: Realm): RefineConverter? {
            if (refineOptions == null) return null
            return when (refineOptions.vertical) {
                Vertical.General -> GeneralRefineConverter(refineOptions.vertical, realm, refineOptions)
                Vertical.Jobs -> JobsRefineConverter(refineOptions.vertical, realm, refineOptions)
                Vertical.Cars -> CarsRefineConverter(refineOptions.vertical, realm, refineOptions)
                Vertical.Communities -> CommunityRefineConverter(refineOptions.vertical, realm, refineOptions)
                Vertical.Homes -> HomesRefineConverter(refineOptions.vertical, realm, refineOptions)
                Vertical.RentalHomes -> RentalHomeRefineConverter(refineOptions.vertical, realm, refineOptions)
                else -> null
            }
        }

        /**
         * Dispatches on the vertical argument and hands the URI to the subclass constructor.
         * Returns null for any vertical not listed.
         */
        fun create(uri: Uri, vertical: Vertical, realm: Realm): RefineConverter? {
            return when (vertical) {
                Vertical.General -> GeneralRefineConverter(uri, realm)
                Vertical.Jobs -> JobsRefineConverter(uri, realm)
                Vertical.Cars -> CarsRefineConverter(uri, realm)
                Vertical.Communities -> CommunityRefineConverter(uri, realm)
                Vertical.Homes -> HomesRefineConverter(uri, realm)
                Vertical.RentalHomes -> RentalHomeRefineConverter(uri, realm)
                else -> null
            }
        }

        /**
         * Same dispatch as the URI overload, but builds from a JSON object.
         */
        fun create(jsonObject: JsonObject, vertical: Vertical, realm: Realm): RefineConverter? {
            return when (vertical) {
                Vertical.General -> GeneralRefineConverter(jsonObject, realm)
                Vertical.Jobs -> JobsRefineConverter(jsonObject, realm)
                Vertical.Cars -> CarsRefineConverter(jsonObject, realm)
                Vertical.Communities -> CommunityRefineConverter(jsonObject, realm)
                Vertical.Homes -> HomesRefineConverter(jsonObject, realm)
                Vertical.RentalHomes -> RentalHomeRefineConverter(jsonObject, realm)
                else -> null
            }
        }

    }

}
