/*
 * Converts a homes search refinement between a RefineOptions object, a JSON filter, an https
 * search URI whose path segments hold keys and values, and a readable page title. The URI is the
 * common path: JSON input is first turned into a URI by buildUriFromJson and then parsed by
 * populateRefineFromUri, so both parsing constructors end with options rebuilt from path segments.
 * toJson reads refineOptions and its searchLocation into a filter, and toUri passes that filter
 * back through buildUriFromJson. getEncodedValueForUri shapes each value into the lowercase,
 * hyphenated token the URI uses, and the Realm handle supplies category and state options while
 * parsing and titling.
 */
package com.dranovan.classifieds.model

import android.net.Uri
import android.text.TextUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.api.ListingTypeMeta
import io.realm.Realm
import java.util.Locale

/**
 * Homes RefineConverter whose only state is refineOptions; toJson and toUri return null while it
 * is null, and the parsing helpers dereference it with !!, so they rely on buildFrom having
 * assigned a fresh instance first.
 */
class HomesRefineConverter : RefineConverter {
    /**
     * Overrides the base property; replaced wholesale by buildFrom, never merged with an earlier
     * value.
     */
    override var refineOptions: RefineOptions? = null

    /**
     * Stores the given options reference as is, so later parsing or title building works on the
     * caller's instance.
     */
    constructor(vertical: Vertical, realm: Realm, refineOptions: RefineOptions?) : super(vertical, realm) {
        this.refineOptions = refineOptions
    }

    /**
     * Starts with null options, then buildFrom replaces them with options parsed from a URI built
     * from this JSON, so only keys that buildUriFromJson writes survive the round trip.
     */
    constructor(json: JsonObject, realm: Realm) : this(Vertical.Homes, realm, null) {
        buildFrom(json)
    }

    /**
     * Same start as the JSON constructor, but parses the given URI directly.
     */
    constructor(uri: Uri, realm: Realm) : this(Vertical.Homes, realm, null) {
        buildFrom(uri)
    }

    /**
     * Runs three stages: a key-specific rewrite, a fixed value-to-token table that returns early,
     * and a final strip, hyphenate and lowercase step. Example for key "acre" and value "[0.5 TO
     * *]": brackets and " TO *]" are removed and the dot becomes a hyphen, giving "gte0-5", which
     * the last stage leaves unchanged. For "sqfeet" and "[1500 TO *]" the result is "gte1500"; for
     * "bed" and "2.0" it is "gte2"; any open lower bound such as "[* TO 250]" becomes the fixed
     * "lt250".
     */
    override fun getEncodedValueForUri(value: String, key: String): String {
        // Shadows the parameter so each stage can reassign it.
        var value = value

        // ranges of numeric keys become short tokens, other keys drop separators
        value = when (key) {
            "propertyTypes", "exteriorMaterial" -> value.replace("/", " ")
            "specialFeature", "yard", "cooling" -> value.replace(" - ", " ")
            "basementType" -> value.replace(" - ", " ").replace("/", " ")
            "acre", "acres" -> if (value.contains("* TO")) {
                "lt-10"
            } else {
                "gte" + value.replace("[", "").replace(" TO *]", "").replace(".", "-")
            }
            "sqfeet", "squareFoot" -> if (value.contains("* TO")) {
                "lt250"
            } else {
                // Falls back to the original bracketed value when the lower bound is not a plain
                // integer, leaving it to the final cleanup stage.
                value.replace("[", "").replace(" TO *]", "").toIntOrNull()?.let { "gte$it" } ?: value
            }
            "bed", "beds", "refine_bed", "bath", "baths", "refine_bath" -> value.toDoubleOrNull()?.let { "gte${it.toInt()}" } ?: value
            else -> value
        }

        // Matches the value after the key rewrite, so it covers server codes, display labels and
        // range strings alike; these return at once and skip the cleanup below, e.g. "DAYS7",
        // "Last 7 Days" and "[NOW-7DAYS TO NOW]" all give "7days".
        when (value) {
            "DAYS1", "Last 24 Hours", "[NOW-24HOURS TO NOW]" -> return "1day"
            "DAYS7", "Last 7 Days", "[NOW-7DAYS TO NOW]" -> return "7days"
            "DAYS30", "Last 30 Days", "[NOW-30DAYS TO NOW]" -> return "30days"
            "DAYS60", "Last 60 Days", "[NOW-60DAYS TO NOW]" -> return "60days"
            "DAYS90", "Last 90 Days", "[NOW-90DAYS TO NOW]" -> return "90days"
            "DAYS180", "Last 180 Days", "[NOW-180DAYS TO NOW]" -> return "180days"
            "HOUR1", "Last Hour", "[NOW-1HOURS TO NOW]" -> return "1hour"
            "Existing" -> return "no-newly-built"
            "Manufactured" -> return "manufactured-home"
            "parkingStreet", "Street Parking" -> return "street"
        }

        // Keeps only dots, ASCII letters, digits, hyphens and spaces, e.g. a propertyTypes value
        // "Townhomes/Condos" already became "Townhomes Condos" above and passes through unchanged
        // here.
        value = Regex("[^.a-zA-Z0-9- ]").replace(value, "")
        // Collapses each run of whitespace into a single hyphen, so "Townhomes Condos" becomes
        // "Townhomes-Condos" before lowercasing.
        value = Regex("\\s+").replace(value, "-")

        // Lowercasing uses the device default locale.
        return value.lowercase(Locale.getDefault())
    }

    /**
     * Location members are written first, then one member per refinement in fixed order; several
     * refine keys are renamed for the filter, such as category to propertyTypes, photosOnly to
     * hasPhotos, openHousesOnly to hasOpenHouse, minYear to yearFrom and acre to acres.
     */
    override fun toJson(): JsonObject? {
        refineOptions ?: return null
        val filter = JsonObject()
        addLocationJsonMembers(filter)
        addJsonMember(getJsonFromValues("category"), "propertyTypes", filter)
        addJsonMember(getJsonFromSingleValue("bed"), "bed", filter)
        addJsonMember(getJsonFromSingleValue("bath"), "bath", filter)
        addJsonMember(getJsonFromSingleValue("min_price"), "minPrice", filter)
        addJsonMember(getJsonFromSingleValue("max_price"), "maxPrice", filter)
        addJsonMember(getJsonFromValues("squareFoot"), "squareFoot", filter)
        addJsonMember(getJsonFromSingleValue("photosOnly"), "hasPhotos", filter)
        // Posted time goes through getPostedTimeJson, which turns the stored range string into a
        // short code.
        addJsonMember(getPostedTimeJson(), "postedTime", filter)
        addJsonMember(getJsonFromValues("sellerType"), "sellerType", filter)
        addJsonMember(getJsonFromSingleValue("acre"), "acres", filter)
        addJsonMember(getJsonFromValues("parking"), "parking", filter)
        addJsonMember(getJsonFromSingleValue("minYear"), "yearFrom", filter)
        addJsonMember(getJsonFromSingleValue("maxYear"), "yearTo", filter)
        addJsonMember(getJsonFromSingleValue("isSpecHome"), "isSpecHome", filter)
        addJsonMember(getJsonFromSingleValue("openHousesOnly"), "hasOpenHouse", filter)
        addJsonMember(getJsonFromValues("heating"), "heating", filter)
        addJsonMember(getJsonFromValues("cooling"), "cooling", filter)
        addJsonMember(getJsonFromValues("yard"), "yard", filter)
        addJsonMember(getJsonFromValues("basementType"), "basementType", filter)
        addJsonMember(getJsonFromValues("includedAppliance"), "includedAppliance", filter)
        addJsonMember(getJsonFromValues("exteriorMaterial"), "exteriorMaterial", filter)
        addJsonMember(getJsonFromValues("specialFeature"), "specialFeature", filter)
        addJsonMember(getJsonFromValues("schoolDistrict"), "schoolDistrict", filter)
        // The keyword refine key comes from ListingTypeMeta for the Homes vertical, the same
        // lookup populateRefineFromUri uses when reading a keyword segment back.
        addJsonMember(getJsonFromSingleValue(ListingTypeMeta.getKeywordSearchKey(Vertical.Homes)), "keyword", filter)
        // Sort is stored by index and handled by the index-based helper, the counterpart of
        // addIndexBasedSortToRefine used when parsing.
        addIndexBasedSortJsonMember("sort", filter)
        return filter
    }

    /**
     * Goes through toJson and then buildUriFromJson, so the URI carries only what both of them
     * include.
     */
    override fun toUri(): Uri? {
        if (refineOptions == null) {
            return null
        }
        return buildUriFromJson(toJson())
    }

    /**
     * Builds the title as words in order: size, beds, baths, acres, categories, seller type,
     * location, price, an optional "with" clause, then a fixed suffix, all joined by single
     * spaces. Example: bed "3", bath "2", no categories, zip "84101", min price "300000" gives "3+
     * Bedroom 2+ Bathroom Homes for Sale in 84101 Above $300k" followed by the suffix.
     */
    override fun toTitle(): String {
        var title = mutableListOf<String>()
        var moreInfoTitle = mutableListOf<String>()

        // Bedrooms or sq Ft first
        var sqFt: String? = JsonHelper.getStringFromElement(getJsonFromBaseOption("squareFoot"), null)
        // Plus signs and thousands separators are removed, so "1,500+" becomes "1500 Sq Ft".
        if (sqFt != null) {
            sqFt = sqFt.replace("+", "").replace(",", "")
            title.add("$sqFt Sq Ft")
        }

        val refineBed = refineOptions?.getValueWithKey("bed")?.singleValue
        if (!refineBed.isNullOrEmpty()) {
            // "Studio" is shown as is; any other value gets a plus, e.g. "2" becomes "2+ Bedroom".
            if (refineBed == "Studio") {
                title.add(refineBed)
            } else {
                title.add("$refineBed+ Bedroom")
            }
        }

        val refineBath = refineOptions?.getValueWithKey("bath")?.singleValue
        if (!refineBath.isNullOrEmpty()) {
            title.add("$refineBath+ Bathroom")
        }

        // The plus sign is removed before adding the unit, so "1+" becomes "1 acre".
        var acre = JsonHelper.getStringFromElement(getJsonFromBaseOption("acre"), null)
        if (acre != null) {
            acre = acre.replace("+", "")
            title.add("$acre acre")
        }

        // Each selected category key loses " For Sale" (any case), gets renamed and has "/" turned
        // into " and "; the results are sorted, joined with commas and given " for Sale", e.g.
        // "Townhomes/Condos For Sale" becomes "Townhomes and Condos for Sale". With no selection
        // the text is "Homes for Sale".
        val categories =
            refineOptions?.getValueWithKey("category")?.selectValues
                ?.mapNotNull { it.key?.replace(" For Sale", "", true)?.replace("Manufactured Homes", "Manufactured and Mobile Homes")?.replace("/", " and ") }
                ?.sorted()?.joinToString(", ")?.let { "$it for Sale" } ?: "Homes for Sale"
        title.add(categories)

        // Only the first seller type is used, with its first letter lowercased.
        refineOptions?.getValueWithKey("sellerType")?.multipleValues?.firstOrNull()?.decapitalize()?.let { title.add(it) }

        // location
        val location = refineOptions?.searchLocation
        // A zip takes priority; a city is shown only together with a state, whose stored key is
        // looked up among the General vertical state options to show its name, falling back to the
        // key itself.
        if (location != null) {
            if (!location.zip.isNullOrEmpty()) {
                title.add(String.format("in %s", location.zip))
            } else if (!location.city.isNullOrEmpty() && !location.state.isNullOrEmpty()) {
                val option = BaseOption.queryOptionWithKey(realm, Vertical.General, "state", location.state)
                val stateName = option?.name ?: location.state
                title.add(String.format("in %s, %s", location.city, stateName))
            }
        }

        // price: above, under or between, shortened to k or M
        val minPriceVal = formatPriceForTitle(refineOptions?.getValueWithKey("min_price")?.singleValue)
        // Only one of the three phrases is added: min only gives "Above", max only gives "Under",
        // both give "between", e.g. "between $250k and $1M"; neither adds nothing.
        val maxPriceVal = formatPriceForTitle(refineOptions?.getValueWithKey("max_price")?.singleValue)
        if (minPriceVal.isNullOrEmpty() == false && maxPriceVal.isNullOrEmpty() == true) {
            title.add(String.format("Above %s", minPriceVal))
        } else if (minPriceVal.isNullOrEmpty() == true && maxPriceVal.isNullOrEmpty() == false) {
            title.add(String.format("Under %s", maxPriceVal))
        } else if (minPriceVal.isNullOrEmpty() == false && maxPriceVal.isNullOrEmpty() == false) {
            title.add(String.format("between %s and %s", minPriceVal, maxPriceVal))
        }

        // parking
        val parking = getJsonFromBaseOptions("parking", "parkingType").map { it -> JsonHelper.getStringFromElement(it, null).replace("Driveway", "Driveway Parking") }.toList()
        // Driveway was renamed to "Driveway Parking" above; "Other" and "None" entries are left
        // out, and the rest is sorted before the yard, basement and special feature items below
        // are appended unsorted.
        moreInfoTitle.addAll(parking.minus("Other").minus("None").sorted())
        // yard
        refineOptions?.getValueWithKey("yard")?.multipleValues?.map { "Yard: " + it.replace("-", "").replace(" ", "").uppercase(Locale.getDefault()) }?.let { moreInfoTitle.addAll(it) }

        // basement
        refineOptions?.getValueWithKey("basementType")?.multipleValues?.map { "Basement Type: " + it.replace("-", "").replace(" ", "").replace("/", "").uppercase(Locale.getDefault()) }?.let { moreInfoTitle.addAll(it) }

        // special features
        refineOptions?.getValueWithKey("specialFeature")?.multipleValues?.map { "Special Feature: " + it.replace("-", "").replace(" ", "").uppercase(Locale.getDefault()) }?.let { moreInfoTitle.addAll(it) }

        // The "with" clause appears only when extra features exist; yard, basement and special
        // feature values are shown uppercased with hyphens and spaces removed, e.g. a yard value
        // "front yard" becomes "Yard: FRONTYARD".
        if (moreInfoTitle.isNotEmpty()) {
            title.add("with")
            title.add(moreInfoTitle.joinToString(", "))
        }

        // The suffix is always the last word, even when nothing else was added.
        title.add("| KSL.com")

        return title.joinToString(" ")
    }

    /**
     * Starts from fresh options for this vertical and goes through a URI, so JSON and URI input
     * share one parser.
     */
    private fun buildFrom(json: JsonObject) {
        refineOptions = RefineOptions.newForVertical(vertical)
        populateRefineFromUri(buildUriFromJson(json))
    }

    /**
     * Replaces any existing options with a fresh instance before parsing, so nothing from earlier
     * state carries over.
     */
    private fun buildFrom(uri: Uri) {
        refineOptions = RefineOptions.newForVertical(vertical)
        populateRefineFromUri(uri)
    }

    /**
     * Maps the stored range string to a short code; any other value, including one already in code
     * form such as "DAYS7", gives null.
     */
    private fun getPostedTimeJson(): JsonPrimitive? {
        val refinePostedTime = getJsonFromSingleValue("postedTime")
        val value = when (refinePostedTime?.asString) {
            "[NOW-1HOURS TO NOW]" -> "HOUR1"
            "[NOW-24HOURS TO NOW]" -> "DAYS1"
            "[NOW-7DAYS TO NOW]" -> "DAYS7"
            "[NOW-30DAYS TO NOW]" -> "DAYS30"
            "[NOW-60DAYS TO NOW]" -> "DAYS60"
            "[NOW-90DAYS TO NOW]" -> "DAYS90"
            "[NOW-180DAYS TO NOW]" -> "DAYS180"
            else -> null
        }
        return if (value != null) {
            JsonPrimitive(value)
        } else {
            null
        }
    }

    /**
     * Walks the path segments in order. A segment equal to a known key reads its values through
     * getValuesFromUri, whose second item is the value list, updates the options and skips to the
     * next segment; a null result skips the key. Any other segment falls through to the property
     * type and city/state detection below. Category options are loaded once before the loop.
     */
    private fun populateRefineFromUri(uri: Uri) {
        val options = BaseOption.queryOptions(realm, vertical, "kslCategory")

        // The index lets handlers read the value segments after a key and lets detection look at
        // the previous segment.
        for ((index, segment) in uri.pathSegments.withIndex()) {
//        handle segment values
            when (segment) {
                "zip" -> {
                    // Only the first value is used; an existing search location is kept and only
                    // its zip changes.
                    val values = getValuesFromUri("zip", segment, index, uri) ?: continue
                    var current = refineOptions!!.searchLocation ?: SearchLocation()

                    current.zip = values.second.first()
                    refineOptions!!.searchLocation = current
                    continue
                }

                "sw" -> {
                    // Expects exactly two values, longitude then latitude, the order
                    // addLocationJsonMembers writes; an unparseable number keeps the old
                    // coordinate, and the existing NE corner is passed back so sw and ne segments
                    // build one box in either order.
                    val values = getValuesFromUri("sw", segment, index, uri) ?: continue
                    var current = refineOptions!!.searchLocation ?: SearchLocation()
                    val oldLatitudeNE = current.latitudeNE
                    val oldLongitudeNE = current.longitudeNE
                    var oldLatitudeSW = current.latitudeSW
                    var oldLongitudeSW = current.longitudeSW

                    if (values.second.size == 2) {
                        oldLatitudeSW = values.second[1].toDoubleOrNull() ?: oldLatitudeSW
                        oldLongitudeSW = values.second[0].toDoubleOrNull() ?: oldLongitudeSW
                    }
                    // re-save values to current
                    current.setLatLng(oldLatitudeSW, oldLongitudeSW, oldLatitudeNE, oldLongitudeNE)
                    refineOptions!!.searchLocation = current
                    continue
                }

                "ne" -> {
                    // Mirror of the sw case: updates only the NE corner and keeps the current SW
                    // values.
                    val values = getValuesFromUri("ne", segment, index, uri) ?: continue
                    var current = refineOptions!!.searchLocation ?: SearchLocation()
                    var oldLatitudeNE = current.latitudeNE
                    var oldLongitudeNE = current.longitudeNE
                    val oldLatitudeSW = current.latitudeSW
                    val oldLongitudeSW = current.longitudeSW

                    if (values.second.size == 2) {
                        oldLatitudeNE = values.second[1].toDoubleOrNull() ?: oldLatitudeNE
                        oldLongitudeNE = values.second[0].toDoubleOrNull() ?: oldLongitudeNE
                    }
                    // re-save values to current
                    current.setLatLng(oldLatitudeSW, oldLongitudeSW, oldLatitudeNE, oldLongitudeNE)
                    refineOptions!!.searchLocation = current

                    continue
                }

                "keyword" -> {
                    // Hyphens turn back into spaces, undoing the encoder's hyphenation, e.g.
                    // "brick-rambler" becomes "brick rambler".
                    val values = getValuesFromUri("keyword", segment, index, uri) ?: continue
                    refineOptions!!.add(FormItemValue.build(ListingTypeMeta.getKeywordSearchKey(Vertical.Homes), values.second.first().replace("-", " ")))

                    continue
                }

                "parking" -> {
                    // Parking values are checked against the parkingType options and stored under
                    // the parking refine key.
                    addBaseOptionToRefine("parkingType", "parking", "parking", false, segment, index, uri)
                    continue
                }

                "beds" -> {
                    addBaseOptionToRefine("refine_bed", "beds", "bed", true, segment, index, uri)
                    continue
                }

                "baths" -> {
                    addBaseOptionToRefine("refine_bath", "baths", "bath", true, segment, index, uri)
                    continue
                }

                "acres" -> {
                    addBaseOptionToRefine("acre", "acres", true, segment, index, uri)
                    continue
                }

                "specialFeature" -> {
                    addBaseOptionToRefine("specialFeature", "specialFeature", false, segment, index, uri)
                    continue
                }

                "sqfeet" -> {
                    addBaseOptionToRefine("squareFoot", "sqfeet", false, segment, index, uri)
                    continue
                }

                "basementType" -> {
                    addBaseOptionToRefine("basementType", "basementType", false, segment, index, uri)
                    continue
                }

                "exteriorMaterial" -> {
                    addBaseOptionToRefine("exteriorMaterial", "exteriorMaterial", false, segment, index, uri)
                    continue
                }


                "yard" -> {
                    addBaseOptionToRefine("yard", "yard", false, segment, index, uri)
                    continue
                }

                "cooling" -> {
                    addBaseOptionToRefine("cooling", "cooling", false, segment, index, uri)
                    continue
                }

                "heating" -> {
                    addBaseOptionToRefine("heating", "heating", false, segment, index, uri)
                    continue
                }


                "hasOpenHouse" -> {
                    // Stored under openHousesOnly, the key toJson reads back as hasOpenHouse.
                    val values = getValuesFromUri("hasOpenHouse", segment, index, uri) ?: continue
                    refineOptions!!.add(FormItemValue.build("openHousesOnly", values.second.first()))
                    continue
                }

                "includedAppliance" -> {
                    addBaseOptionToRefine("includedAppliance", "includedAppliance", false, segment, index, uri)
                    continue
                }

                "schoolDistrict" -> {
                    addBaseOptionToRefine("schoolDistrict", "schoolDistrict", false, segment, index, uri)
                    continue
                }

                "isSpecHome" -> {
                    addBaseOptionToRefine("isSpecHome", "isSpecHome", true, segment, index, uri)
                    continue
                }


                "hasPhotos" -> {
                    // Stored under photosOnly, the key toJson reads back as hasPhotos.
                    val values = getValuesFromUri("hasPhotos", segment, index, uri) ?: continue
                    refineOptions!!.add(FormItemValue.build("photosOnly", values.second.first()))
                    continue
                }


                "sort" -> {
                    // Sort is restored by index, the counterpart of addIndexBasedSortJsonMember.
                    addIndexBasedSortToRefine("sort", segment, index, uri)
                    continue
                }

                "sellerType" -> {
                    addBaseOptionToRefine("sellerType", "sellerType", false, segment, index, uri)
                    continue
                }

                "yearTo" -> {
                    addBaseOptionToRefine("maxYear", "yearTo", true, segment, index, uri)
                    continue
                }


                "yearFrom" -> {
                    addBaseOptionToRefine("minYear", "yearFrom", true, segment, index, uri)
                    continue
                }

                "postedTime" -> {
                    addBaseOptionToRefine("postedTime", "postedTime", true, segment, index, uri)
                    continue
                }

                "minprice" -> {
                    // Stored under min_price, the key toJson and toTitle read.
                    val values = getValuesFromUri("minprice", segment, index, uri) ?: continue
                    refineOptions!!.add(FormItemValue.build("min_price", values.second.first()))
                    continue
                }

                "maxprice" -> {
                    // Stored under max_price, the key toJson and toTitle read.
                    val values = getValuesFromUri("maxprice", segment, index, uri) ?: continue
                    refineOptions!!.add(FormItemValue.build("max_price", values.second.first()))
                    continue
                }

                else -> {}
            }

            // other segments may name property types, followed by city and state
            val categoryOptions = mutableListOf<BaseOption>()
            // Key names whose following segment is a value; a segment after one of these is never
            // taken as a property type or state.
            val applied = mutableListOf("zip", "beds", "baths", "minprice", "maxprice", "sqfeet",
                "hasPhotos", "postedTime", "sellerType", "acres", "parking", "yearFrom", "yearTo", "isSpecHome",
                "hasOpenHouse", "heating", "cooling", "yard", "basementType", "includedAppliance",
                "exteriorMaterial", "specialFeature", "schoolDistrict", "keyword", "sort")

            // Index 0 is skipped because buildUriFromJson always puts "search" first.
            if (index > 0 && !applied.contains(segment) && !applied.contains(uri.pathSegments[index - 1])) {
                // One segment may list several property types separated by semicolons, e.g.
                // "single-family-home;townhome-condo" yields two categories.
                for (subSegment in segment.split(";")) {

                    val category = when (subSegment) {
                        "single-family-home" -> "Homes For Sale"
                        "multi-family-home" -> "Multi-Family Homes for Sale"
                        "apartment-complex" -> "Apartments For Sale"
                        "townhome-condo" -> "Townhomes/Condos For Sale"
                        "manufactured-home" -> "Manufactured Homes For Sale"
                        else -> ""
                    };

                    // Matching ignores case, so "Multi-Family Homes for Sale" matches a key
                    // spelled "For Sale".
                    val current = options.firstOrNull { it.key.equals(category, true) }
                    if (current != null) {
                        categoryOptions.add(current)
                    }
                    // Runs whether or not a category matched, which is how unkeyed city and state
                    // segments get picked up.
                    tryPopulateRefineCityStateFromUri(index, uri)
                }
            }

            // The list is rebuilt per segment, so each segment that names property types adds its
            // own category value.
            if (categoryOptions.isNotEmpty()) {
                // Display names go in as values, with matching SelectValue objects; buildFrom is
                // forced non-null with !!.
                refineOptions!!.add(FormItemValue.build("category",
                    categoryOptions.map { it.name }, ArrayList<SelectValue>(categoryOptions.map { SelectValue.buildFrom(it)!! })))
            }
        }
    }

    /**
     * Treats the segment as a state only if it exactly equals a state option key; the segment
     * before it becomes the city unless it is "search". The caller only passes indexes above 0, so
     * the lookback stays in range.
     */
    private fun tryPopulateRefineCityStateFromUri(segmentIndex: Int, uri: Uri) {
        val currentSegment = uri.pathSegments[segmentIndex]
        val states = BaseOption.queryOptions(realm, Vertical.General, "state")
        val state = states.firstOrNull { it.key == currentSegment } ?: return

        val current = refineOptions!!.searchLocation ?: SearchLocation()

        current.state = state.key
        val city = uri.pathSegments[segmentIndex - 1]
        if (city != "search") {
            current.city = city
            // The city is stored both on the search location and, lowercased, as a city_lower
            // refine value.
            refineOptions!!.add(FormItemValue.build("city_lower", city.lowercase(Locale.getDefault())))
        }
        refineOptions!!.searchLocation = current
    }

    /**
     * Always produces an https search URI on a fixed host, then appends keys in fixed order. City,
     * state and propertyTypes get no URI key; populateRefineFromUri recognizes them only as
     * segments that are neither keys nor follow a key.
     */
    private fun buildUriFromJson(json: JsonObject?): Uri {
        val builder = Uri.Builder()
        builder.scheme("https")
        builder.authority("homes.dranovan.com")
        builder.appendPath("search")
        // A null filter gives the bare search URI.
        if (json == null) {
            return builder.build()
        }

        // City and state are written only without a zip, and city comes before state because the
        // parser reads the segment before a state as its city.
        if (!json.has("zip")) {
            if (json.has("city")) {

                appendValueToUri("city", null, json, builder)
            }
            if (json.has("state")) {
                appendValueToUri("state", null, json, builder)
            }
        }
        appendValueToUri("zip", "zip", json, builder)
        appendValueToUri("propertyTypes", null, json, builder)
        appendValueToUri("bed", "beds", json, builder)
        appendValueToUri("bath", "baths", json, builder)
        appendValueToUri("minPrice", "minprice", json, builder)
        appendValueToUri("maxPrice", "maxprice", json, builder)
        appendValueToUri("squareFoot", "sqfeet", json, builder)
        appendValueToUri("hasPhotos", "hasPhotos", json, builder)
        appendValueToUri("postedTime", "postedTime", json, builder)
        appendValueToUri("sellerType", "sellerType", json, builder)
        appendValueToUri("acres", "acres", json, builder)
        // Parking and isSpecHome use the base-option variant, which is given the option type name
        // as well.
        appendValueToUriFromBaseOptions("parking", "parking", "parkingType", json, builder)
        appendValueToUri("yearFrom", "yearFrom", json, builder)
        appendValueToUri("yearTo", "yearTo", json, builder)
        appendValueToUriFromBaseOptions("isSpecHome", "isSpecHome", "isSpecHome", json, builder)
        appendValueToUri("hasOpenHouse", "hasOpenHouse", json, builder)
        appendValueToUri("heating", "heating", json, builder)
        appendValueToUri("cooling", "cooling", json, builder)
        appendValueToUri("yard", "yard", json, builder)
        appendValueToUri("basementType", "basementType", json, builder)
        appendValueToUri("includedAppliance", "includedAppliance", json, builder)
        appendValueToUri("exteriorMaterial", "exteriorMaterial", json, builder)
        appendValueToUri("specialFeature", "specialFeature", json, builder)
        appendValueToUri("schoolDistrict", "schoolDistrict", json, builder)
        appendValueToUri("keyword", "keyword", json, builder)
        // The box corners go last, each as the longitude and latitude pair from the filter array.
        appendValueToUri("sw", "sw", json, builder)
        appendValueToUri("ne", "ne", json, builder)
        appendValueToUri("sort", "sort", json, builder)
        return builder.build()
    }

    /**
     * Works in two passes. First the search location: a set lat/lng box wins, then a zip with
     * distance when the radius is positive, then city and state. The second pass derives zip,
     * distance, city and state again; Gson's addProperty replaces an existing member of the same
     * name, so these later values take over.
     */
    private fun addLocationJsonMembers(filter: JsonObject) {
        if (refineOptions != null && refineOptions?.searchLocation != null) {
            val current = refineOptions!!.searchLocation!!
            if (current.isTypeLatLngBox && current.isLatLngSet) {
                val swCoords = JsonArray()
                // Longitude comes first, latitude second, the order the sw and ne handlers read
                // back.
                swCoords.add(current.longitudeSW)
                swCoords.add(current.latitudeSW)

                filter.add("sw", swCoords)

                val neCoords = JsonArray()
                neCoords.add(current.longitudeNE)
                neCoords.add(current.latitudeNE)
                filter.add("ne", neCoords)
            } else if (!current.zip.isNullOrEmpty()) {
                filter.addProperty("zip", current.zip)
                if (current.radiusMiles > 0) {
                    filter.addProperty("distance", current.radiusMiles)
                }
            } else if (!current.city.isNullOrEmpty() || !current.state.isNullOrEmpty()) {
                if (current.city != null) {
                    filter.addProperty("city", current.city)
                }
                if (current.state != null) {
                    filter.addProperty("state", current.state)
                }
            }
        }

        // A zip found here also suppresses city and state below.
        val zip = getZipFilter()
        val distance = getMilesFromFilter()
        var hasZip = (!TextUtils.isEmpty(zip))

        // a zip takes the place of city and state
        if (hasZip) {
            filter.addProperty("zip", zip)
            if (!TextUtils.isEmpty(distance)) {
                filter.addProperty("distance", distance)
            }
        }

        val city = getCityFilter()
        if (!TextUtils.isEmpty(city) && !hasZip) {
            filter.addProperty("city", city)
        }

        val state = getStateFilter()
        if (!TextUtils.isEmpty(state) && !hasZip) {
            filter.addProperty("state", state)
        }
    }

    /**
     * Uses the zip refine value only if it matches the zip format; otherwise it is read from the
     * search location, and null if neither gives one.
     */
    private fun getZipFilter(): String? {
        var zip: String? = refineOptions?.getValueWithKey("zip")?.singleValue

        if (TextUtils.isEmpty(zip) || !FormatHelper.matchesZipCodeFormat(zip)) {
            zip = null
            // check searchLocation
            if (refineOptions != null && !TextUtils.isEmpty(FormatHelper.getZipFromSearchLocation(refineOptions!!.searchLocation))) {
                zip = FormatHelper.getZipFromSearchLocation(refineOptions!!.searchLocation)
            }
        }

        return zip
    }

    /**
     * Prefers the distance refine value; otherwise the search radius is truncated to an integer,
     * e.g. 25.7 gives "25", and a radius of 0 still gives "0" because the check is >= 0.
     */
    private fun getMilesFromFilter(): String? {
        var miles: String? = refineOptions?.getValueWithKey("distance")?.singleValue

        if (TextUtils.isEmpty(miles)) {
            miles = null
            // check searchLocation
            if (refineOptions != null && refineOptions?.searchLocation != null && refineOptions!!.searchLocation?.radiusMiles!! >= 0) {
                miles = refineOptions!!.searchLocation?.radiusMiles!!.toInt().toString()
            }
        }
        return miles
    }

    /**
     * Reads the zip refine value and keeps it only when it does not look like a zip, so that field
     * may hold a city name; otherwise the city comes from the search location.
     */
    private fun getCityFilter(): String? {
        var city: String? = refineOptions?.getValueWithKey("zip")?.singleValue

        if (TextUtils.isEmpty(city) || FormatHelper.matchesZipCodeFormat(city)) {
            city = null
            // check searchLocation
            if (refineOptions != null && !TextUtils.isEmpty(FormatHelper.getCityFromSearchLocation(refineOptions!!.searchLocation))) {
                city = FormatHelper.getCityFromSearchLocation(refineOptions!!.searchLocation)
            }
        }

        return city;
    }

    /**
     * Prefers the state refine value, then the location's state text converted to a code, then a
     * code derived from the whole search location.
     */
    private fun getStateFilter(): String? {
        var state: String? = refineOptions?.getValueWithKey("state")?.singleValue
        if (TextUtils.isEmpty(state)) {
            state = null
            // check searchLocation
            if (refineOptions != null && refineOptions?.searchLocation != null && !TextUtils.isEmpty(refineOptions?.searchLocation?.state)) {

                state = FormatHelper.getStateCodeFromText(refineOptions?.searchLocation?.state)
            } else if (refineOptions != null && !TextUtils.isEmpty(FormatHelper.getStateCodeFromSearchLocation(refineOptions?.searchLocation))) {
                state = FormatHelper.getStateCodeFromSearchLocation(refineOptions?.searchLocation)
            }
        }
        return state
    }


    /**
     * Shortens a whole-dollar price by integer division, so values round down: 1500000 gives
     * "$1M", 999999 gives "$999k" and 850 gives "$850". Null, non-integer text such as
     * "250000.50", or a value too large for Int gives null, and toTitle then adds no price phrase
     * for it.
     */
    private fun formatPriceForTitle(refineValuePrice: String?): String? {
        if (refineValuePrice != null) {
            var price = refineValuePrice.toIntOrNull()

            if (price != null) {
                val millions = price / 1000000
                if (millions > 0) {
                    return "$${millions}M"
                }

                val thousand = price / 1000
                if (thousand > 0) {
                    return "$${thousand}k"
                }

                return "$$price"
            }
        }
        return null
    }
}
