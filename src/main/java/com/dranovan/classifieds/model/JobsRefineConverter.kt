/*
 * Translates a jobs search between four forms: the options held in refineOptions, a JSON object,
 * an https search URI and a page title. Both secondary constructors start from fresh options for
 * the vertical. The JSON constructor first renders its input as a URI, so every input is parsed by
 * the same path-segment walk. toJson reads the options back out, toUri passes that JSON through
 * the same URI builder, and toTitle picks a few of the same values into text. The Realm instance
 * is used to match and name categories in both directions.
 */
package com.dranovan.classifieds.model

import android.net.Uri
import android.text.TextUtils
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.api.ListingTypeMeta
import io.realm.Realm
import java.util.Locale

/**
 * refineOptions stays null until a buildFrom call fills it, and while it is null toJson and toUri
 * return null.
 */
class JobsRefineConverter(
    vertical: Vertical,
    realm: Realm,
    override var refineOptions: RefineOptions?
) : RefineConverter(vertical, realm) {

    /**
     * The delegated constructor runs first, so vertical is Jobs and refineOptions is null before
     * buildFrom replaces it with fresh options.
     */
    constructor(uri: Uri, realm: Realm) : this(Vertical.Jobs, realm, null) {
        buildFrom(uri)
    }

    constructor(json: JsonObject, realm: Realm) : this(Vertical.Jobs, realm, null) {
        buildFrom(json)
    }

    override fun toJson(): JsonObject? {
        if (refineOptions == null) {
            return null
        }

        val json = JsonObject()

        addJsonMember(getJsonFromCategory(), "category", json)
        addJsonMember(getJsonFromKeyword(ListingTypeMeta.getKeywordSearchKey(Vertical.Jobs)), "keyword", json)
        addJsonMember(getJsonFromDisplayTime(), "displayTime", json)
        addJsonMember(getJsonFromBaseOptions("educationLevel"), "educationLevel", json)
        // The option key employerStatus is written under the JSON name jobType, which
        // buildUriFromJson reads back into the jobtype path segment.
        addJsonMember(getJsonFromBaseOptions("employerStatus"), "jobType", json)
        addJsonMember(getJsonFromBaseOptions("industry"), "industry", json)
        addJsonMember(getJsonFromBaseOptions("companyPerks"), "companyPerks", json)
        addJsonMember(getJsonFromBaseOptions("yearsOfExperience"), "yearsOfExperience", json)
        addJsonMember(getJsonFromPayRangeType(), "payRangeType", json)
        addJsonMember(getJsonFromSingleValue("salaryFrom"), "salaryFrom", json)
        addJsonMember(getJsonFromSingleValue("salaryTo"), "salaryTo", json)
        addJsonMember(getJsonFromSingleValue("hourlyFrom"), "hourlyFrom", json)
        addJsonMember(getJsonFromSingleValue("hourlyTo"), "hourlyTo", json)
        addJsonMember(getJsonFromCity(), "city", json)
        addJsonMember(getJsonFromZip(), "zip", json)
        addJsonMember(getJsonFromState(), "state", json)
        addJsonMember(getJsonFromBoundingBox(), "boundingBox", json)
        addJsonMember(getJsonFromSingleValue("topJob"), "topJob", json)

        // milesFrom is written only when there is a zip and no bounding box.
        // getJsonFromBoundingBox and getJsonFromZip are called again here rather than reusing the
        // values added above.
        if (JsonHelper.isElementEmpty(getJsonFromBoundingBox()) && !JsonHelper.isElementEmpty(getJsonFromZip())) {
            addJsonMember(getJsonFromMiles("miles"), "milesFrom", json)
        }

        return json
    }

    override fun toUri(): Uri? {
        return if (refineOptions == null) null else buildUriFromJson(toJson())
    }

    override fun toTitle(): String {
        // The keyword is read with the vertical's keyword search key, the same key toJson passes
        // to getJsonFromKeyword.
        val keyword = getJsonFromSingleValue(ListingTypeMeta.getKeywordSearchKey(Vertical.Jobs))?.asString
        val employerStatus = getJsonFromBaseOptions("employerStatus").firstOrNull()?.asString
        val category = getJsonFromCategory().firstOrNull()?.asString
        val city = getJsonFromCity()?.asString
        val state = getJsonFromState()?.asString

        // A keyword outranks employer status and category. For example, keyword nurse gives Search
        // "nurse" Jobs, while employer status Full Time with category Sales and no keyword gives
        // Search Full Time Sales Jobs.
        var title = when {
            !TextUtils.isEmpty(keyword) -> {
                "Search \"${keyword}\" Jobs"
            }
            TextUtils.isEmpty(employerStatus) && TextUtils.isEmpty(category) -> {
                "Jobs Search | Find A Job"
            }
            else -> {
                var tempTitle = "Search "
                if (!employerStatus.isNullOrEmpty()) {
                    tempTitle += "$employerStatus "
                }
                if (!category.isNullOrEmpty()) {
                    tempTitle += "$category "
                }
                "${tempTitle}Jobs"
            }
        }

        // The comma is added only when both parts exist. For example, city Austin and state TX
        // append " in Austin, TX", and a state alone appends " in TX".
        if (!TextUtils.isEmpty(city) || !TextUtils.isEmpty(state)) {
            title += " in "
            if (!city.isNullOrEmpty()) {
                title += city
            }
            if (!state.isNullOrEmpty()) {
                if (!city.isNullOrEmpty()) title += ", "
                title += state
            }
        }

        return "$title | Classifieds.example"
    }

    /**
     * The JSON is not read member by member: it is first built into a URI, so
     * populateRefineFromUri is the single parser for both inputs.
     */
    private fun buildFrom(json: JsonObject) {
        refineOptions = RefineOptions.newForVertical(vertical)
        populateRefineFromUri(buildUriFromJson(json))
    }

    private fun buildFrom(uri: Uri) {
        refineOptions = RefineOptions.newForVertical(vertical)
        populateRefineFromUri(uri)
    }

    private fun populateRefineFromUri(uri: Uri) {
        // Every check runs against every segment, and getValuesFromUri is given the segment, its
        // index and the whole URI. Each call that returns a pair adds its own option, so one
        // segment can feed several options.
        for ((index, segment) in uri.pathSegments.withIndex()) {
            var pair = getValuesFromUri("search", segment, index, uri)

            if (pair != null) {
                val values = ArrayList<SelectValue>()
                // Each Jobs category whose encoded name appears among the search values becomes a
                // select value. The option stores the keys of all matches together with the values
                // themselves.
                for (category in Category.queryAllCategories(realm, Vertical.Jobs)) {
                    if (pair.second.contains(getEncodedValueForUri(category.name))) {
                        values.add(SelectValue.buildFrom(category)!!)
                    }
                }
                if (values.isNotEmpty()) {
                    refineOptions!!.add(
                        FormItemValue.build(
                            "category",
                            values.map { it.key }, ArrayList(values)
                        )
                    )
                } else if (pair.second.contains("topjobs")) {
                    refineOptions!!.add(FormItemValue.build("topJob", "true"))
                }
            }

            pair = getValuesFromUri("keywords", segment, index, uri)
            if (pair != null) {
                refineOptions!!.add(
                    FormItemValue.build(pair.first, getDecodedValueFromUri(pair.second.first()))
                )
            }

            pair = getValuesFromUri("zip", segment, index, uri)
            if (pair != null) {
                refineOptions!!.apply {
                    // The location is created on first use and then shared by the zip, miles, city
                    // and state steps, each of which sets only its own field.
                    searchLocation = (searchLocation ?: SearchLocation()).also { location ->
                        location.zip = pair.second.first()
                    }
                }
            }

            pair = getValuesFromUri("miles", segment, index, uri)
            if (pair != null) {
                // Only the first value counts. For example, 25 gives 25.0, exact gives 0.0, and
                // any other non-numeric value sets nothing.
                pair.second.firstOrNull()?.let { value ->
                    var radiusMiles = value.toDoubleOrNull()
                    // "exact" means no radius around the location
                    if (radiusMiles == null && value == "exact") {
                        radiusMiles = 0.0
                    }
                    if (radiusMiles != null) {
                        refineOptions!!.apply {
                            searchLocation = (searchLocation ?: SearchLocation()).also { location ->
                                location.radiusMiles = radiusMiles
                            }
                        }
                    }
                }
            }

            pair = getValuesFromUri("city", segment, index, uri)
            if (pair != null) {
                refineOptions!!.apply {
                    // Hyphens in the city segment become spaces, for example san-jose becomes san
                    // jose.
                    searchLocation = (searchLocation ?: SearchLocation()).also { location ->
                        location.city = pair.second.first().replace("-", " ")
                    }
                }
            }

            pair = getValuesFromUri("state", segment, index, uri)
            if (pair != null) {
                refineOptions!!.apply {
                    searchLocation = (searchLocation ?: SearchLocation()).also { location ->
                        location.state = pair.second.first()
                    }
                }
            }

            addBaseOptionToRefine("employerStatus", "jobtype", false, segment, index, uri)
            addBaseOptionToRefine("industry", "industry", false, segment, index, uri)
            addBaseOptionToRefine("displayTime", "posted", true, segment, index, uri)
            addBaseOptionToRefine("educationLevel", "education", false, segment, index, uri)
            addBaseOptionToRefine("yearsOfExperience", "experience", false, segment, index, uri)
            addBaseOptionToRefine("companyPerks", "companyperks", false, segment, index, uri)
            addBaseOptionToRefine("payRangeType", "paytype", true, segment, index, uri)
            // These calls run after the payRangeType step in each pass because addPayRangeToRefine
            // chooses the hourly or salary key from the payRangeType already stored in
            // refineOptions.
            addPayRangeToRefine("hourlyFrom", "salaryFrom", "payfrom", segment, index, uri)
            addPayRangeToRefine("hourlyTo", "salaryTo", "payto", segment, index, uri)
        }
    }

    /**
     * The same payfrom or payto value goes under the hourly or the salary key, depending on the
     * stored pay range type. For example, type hourly with payfrom 15 adds hourlyFrom = 15. With
     * any other type, or none, the value is dropped.
     */
    private fun addPayRangeToRefine(hourlyKey: String, salaryKey: String, key: String, segment: String, index: Int, uri: Uri) {
        getValuesFromUri(key, segment, index, uri)?.let { pair ->
            when (refineOptions?.getValueWithKey("payRangeType")?.singleValue) {
                "hourly" -> refineOptions!!.add(
                    FormItemValue.build(hourlyKey, pair.second.first())
                )
                "salary" -> refineOptions!!.add(
                    FormItemValue.build(salaryKey, pair.second.first())
                )
            }
        }
    }

    /**
     * Every URI starts from the https scheme, the jobs host and a search segment. appendValueToUri
     * then adds members in this fixed order, so the path order is set here, not by the member
     * order in the JSON.
     */
    private fun buildUriFromJson(json: JsonObject?): Uri {
        val builder = Uri.Builder()
            .scheme("https")
            .authority("jobs.classifieds.example")
            .appendPath("search")

        if (json != null) {
            appendValueToUri("category", null, json, builder)
            // A present topJob member adds the topjobs segment only when it reads as true.
            json.get("topJob")?.let { if (it.asBoolean) builder.appendPath("topjobs") }
            appendValueToUri("payRangeType", "paytype", json, builder)
            // Only the bounds that match the type are written, both under payfrom and payto. For
            // example, a salary type writes salaryFrom and salaryTo and ignores the hourly bounds.
            // Case is ignored here, and a missing type matches neither branch.
            if (json.get("payRangeType")?.asString.equals("salary", true)) {
                appendValueToUri("salaryFrom", "payfrom", json, builder)
                appendValueToUri("salaryTo", "payto", json, builder)
            } else if (json.get("payRangeType")?.asString.equals("hourly", true)) {
                appendValueToUri("hourlyFrom", "payfrom", json, builder)
                appendValueToUri("hourlyTo", "payto", json, builder)
            }
            appendValueToUri("jobType", "jobtype", json, builder)
            appendValueToUri("yearsOfExperience", "experience", json, builder)
            appendValueToUri("educationLevel", "education", json, builder)
            appendValueToUri("companyPerks", "companyperks", json, builder)
            appendValueToUri("displayTime", "posted", json, builder)
            appendValueToUri("zip", "zip", json, builder)
            appendValueToUri("milesFrom", "miles", json, builder)
            // City and state are only used when no zip is given
            if (json.get("zip") != null) {
                val zip = json.get("zip").asString
                // An empty zip counts as no zip, so city and state are still written.
                if (zip.isEmpty()) {
                    appendValueToUri("city", "city", json, builder)
                    appendValueToUri("state", "state", json, builder)
                }
            } else {
                appendValueToUri("city", "city", json, builder)
                appendValueToUri("state", "state", json, builder)
            }
            appendValueToUri("keyword", "keywords", json, builder)
            appendValueToUri("industry", "industry", json, builder)
        }

        return builder.build()
    }

    override fun getEncodedValueForUri(value: String, key: String): String {
        // Lowercasing with the US locale keeps the result independent of the device locale before
        // the parent encoding runs.
        return super.getEncodedValueForUri(value.lowercase(Locale.US), key)
    }

    /**
     * Each selected id is mapped through Realm to its parent category, and that parent's name is
     * written. The result is an empty array when no category is set.
     */
    private fun getJsonFromCategory(): JsonArray {
        val json = JsonArray()
        val valueWithKey = refineOptions?.getValueWithKey("category")

        if (valueWithKey != null) {
            if (valueWithKey.isMultiple) {
                for (id in valueWithKey.multipleValues) {
                    val category = Category.queryParentCategory(realm, Vertical.Jobs, id)
                    json.add(JsonPrimitive(category.name))
                }
            } else {
                val category = Category.queryParentCategory(realm, Vertical.Jobs, valueWithKey.singleValue)
                json.add(JsonPrimitive(category.name))
            }
        }

        return json
    }

    private fun getJsonFromDisplayTime(): JsonElement {
        // The stored value is a count of hours, for example 168 becomes Last 7 Days. Any other
        // value, or none, gives an empty string.
        val displayTime = refineOptions?.getValueWithKey("displayTime")?.singleValue
        val str = when (displayTime) {
            "1" -> "Last Hour"
            "24" -> "Last 24 Hours"
            "168" -> "Last 7 Days"
            "720" -> "Last 30 Days"
            else -> ""
        }

        return JsonPrimitive(str)
    }

    private fun getJsonFromPayRangeType(): JsonElement {
        val payRangeType = getJsonFromBaseOptions("payRangeType")
        // Only the first option is used, lowercased with the US locale. The result is an empty
        // string when no pay range type is set.
        val str = if (payRangeType.size() > 0) payRangeType[0].asString.lowercase(Locale.US) else ""

        return JsonPrimitive(str)
    }
}
