/*
 * Converts a car search refine between three forms: a RefineOptions object, a JSON object with
 * external field names, and a search URI whose path segments carry the refine values. JSON input
 * is first turned into a URI by buildUriFromJson and then parsed by populateRefineFromUri, so JSON
 * and URI input share one parser. Parsing walks every path segment and fills refineOptions,
 * looking makes, models and trims up in the Realm given at construction. Going out, toJson maps
 * internal keys such as minYear to names such as yearFrom, toUri feeds that JSON plus city and
 * state back through buildUriFromJson, and toTitle builds a page title from the same stored
 * values.
 */
package com.dranovan.classifieds.model

import android.net.Uri
import android.text.TextUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.model.helper.RefineOptionsCarsHelper
import io.realm.Realm

/**
 * Two of the three constructors fix the vertical to Cars and build fresh options; the other takes
 * the vertical and options as given, and toJson and toUri return null while refineOptions is null.
 */
class CarsRefineConverter : RefineConverter {
    /**
     * Key names this converter exposes to the base class as valid in a refine URI path.
     */
    override val validUriPathKeys: Set<String> = setOf(
        "keyword",
        "make", "model", "makeModel", "yearFrom", "yearTo",
        "trim", "body", "priceFrom", "priceTo", "mileageFrom",
        "mileageTo", "zip", "miles", "newUsed", "titleType",
        "transmission", "drive", "fuel", "numberDoors", "cylinders",
        "liters", "exteriorColor", "interiorColor", "exteriorCondition",
                "interiorCondition", "sellerType", "liters",
                "displayTime", "photosOnly"
    )

    /**
     * Wraps existing options without parsing anything, so a null argument leaves the converter
     * with no options.
     */
    constructor(vertical: Vertical, realm: Realm, refineOptions: RefineOptions?): super(vertical, realm) {
        this.refineOptions = refineOptions
    }

    /**
     * Build a refine options from a uri
     */
    constructor(uri: Uri, realm: Realm): this(Vertical.Cars, realm, null) {
        // The delegated constructor has just stored null, so buildFrom replaces it with new Cars
        // options before parsing.
        buildFrom(uri)
    }

    /**
     * Build a refine options from a json build from the refine json action
     */
    constructor(json: JsonObject, realm: Realm): this(Vertical.Cars, realm, null) {
        // The JSON is turned into a URI first and then parsed exactly like URI input.
        buildFrom(json)
    }

    ///Creates a json representation of the refine
    override fun toJson(): JsonObject? {
        // With no options there is nothing to serialise; toUri checks the same condition before
        // calling this.
        if (null == refineOptions)
            return null

        val rval = JsonObject()
        // The keyword is stored under a vertical-specific search key from ListingTypeMeta, but it
        // is always emitted under the name keyword.
        addJsonMember(getJsonFromKeyword(ListingTypeMeta.getKeywordSearchKey(Vertical.Cars)), "keyword", rval)
        addJsonMember(getJsonFromValues("make"), "make", rval)
        addJsonMember(getJsonFromValues("model"), "model", rval)
        // Range bounds are single values stored under internal names (minYear, maxPrice,
        // minMileage and so on) and renamed to the From/To names here; populateRefineFromUri
        // performs the reverse renaming when parsing.
        addJsonMember(getJsonFromSingleValue("minYear"), "yearFrom", rval)
        addJsonMember(getJsonFromSingleValue("maxYear"), "yearTo", rval)
        addJsonMember(getJsonFromValues("trim"), "trim", rval)
        addJsonMember(getJsonFromValues("body"), "body", rval)
        addJsonMember(getJsonFromSingleValue("minPrice"), "priceFrom", rval)
        addJsonMember(getJsonFromSingleValue("maxPrice"), "priceTo", rval)
        addJsonMember(getJsonFromSingleValue("minMileage"), "mileageFrom", rval)
        addJsonMember(getJsonFromSingleValue("maxMileage"), "mileageTo", rval)
        // Zip and miles come from the search location rather than from form values; city and state
        // are not emitted here, and only toUri adds them.
        addJsonMember(getJsonFromZip(), "zip", rval)
        addJsonMember(getJsonFromMiles("miles"), "miles", rval)
        addJsonMember(getJsonFromValues("newUsed"), "newUsed", rval)
        addJsonMember(getJsonFromValues("titleType"), "titleType", rval)
        addJsonMember(getJsonFromValues("transmission"), "transmission", rval)
        addJsonMember(getJsonFromValues("drive"), "drive", rval)
        addJsonMember(getJsonFromValues("fuel"), "fuel", rval)
        addJsonMember(getJsonFromValues("numberDoors"), "numberDoors", rval)
        addJsonMember(getJsonFromValues("cylinders"), "cylinders", rval)
        addJsonMember(getJsonFromValues("liters"), "liters", rval)
        addJsonMember(getJsonFromValues("exteriorColor"), "exteriorColor", rval)
        addJsonMember(getJsonFromValues("interiorColor"), "interiorColor", rval)
        addJsonMember(getJsonFromValues("exteriorCondition"), "exteriorCondition", rval)
        addJsonMember(getJsonFromValues("interiorCondition"), "interiorCondition", rval)
        addJsonMember(getJsonFromValues("sellerType"), "sellerType", rval)
        addJsonMember(getJsonFromValues("liters"), "liters", rval)
        // Both getters below always return a primitive, an empty string or false when nothing is
        // set, so these two members are given a non-null element on every call.
        addJsonMember(getJsonFromDisplayTime(), "displayTime", rval)
        addJsonMember(getJsonFromPhotosOnly(), "photosOnly", rval)
        // Sort is written with the index-based helper that pairs with addIndexBasedSortToRefine,
        // which reads it back during parsing.
        addIndexBasedSortJsonMember("sort", rval)

        return rval
    }

    //Creates a uri ready for use to complete a refine action
    override fun toUri() : Uri? {
        if (null == refineOptions)
            return null

        // Goes through toJson, so the URI carries the keys toJson emits, plus the city and state
        // that the search request leaves out.
        return buildUriFromJson(toJson()?.also {
            // toJson builds a new JsonObject on each call, so adding city and state here leaves
            // the result of any other toJson call unchanged.
            addJsonMember(getJsonFromCity(), "city", it)
            addJsonMember(getJsonFromState(), "state", it)
        })
    }

    ///The title construct from the refined values
    override fun toTitle(): String {
        // Example: minYear 2015, maxYear 2018, one make Ab, model Cd, body Sedan, city Town and
        // state ST give New and Used 2015-2018 Ab Cd Sedan For Sale in Town, ST | Auto
        // Classifieds. Only the first model, trim and body are used.
        val minYear = getJsonFromSingleValue("minYear")?.asString
        val maxYear = getJsonFromSingleValue("maxYear")?.asString
        // A make is named only when exactly one is selected, and model and trim appear only
        // together with that make; with two or more makes the title stays generic.
        var make = if (getJsonFromMultipleValues("make").count() == 1) getJsonFromMultipleValues("make").first().asString else null
        val model = getJsonFromMultipleValues("model").firstOrNull()?.asString
        val trim = getJsonFromMultipleValues("trim").firstOrNull()?.asString
        val body = getJsonFromMultipleValues("body").firstOrNull()?.asString
        val city = getJsonFromCity()?.asString
        val state = getJsonFromState()?.asString

        // City alone gives " in Town", state alone gives " in ST", both give " in Town, ST", and
        // neither gives an empty suffix.
        val location = if (TextUtils.isEmpty(city) && TextUtils.isEmpty(state)) "" else {
            var rval = " in "
            if (!city.isNullOrEmpty())
                rval = " in $city"
            if (!state.isNullOrEmpty())
                rval += "${if(!city.isNullOrEmpty()) ", " else ""}$state"
            rval
        }

        var title = "New and Used"
        //year part
        if (!TextUtils.isEmpty(minYear) || !TextUtils.isEmpty(maxYear)) {
            // One bound gives just that year, while both bounds give a range, e.g. 2015 and 2018
            // produce " 2015-2018".
            title += if (TextUtils.isEmpty(minYear))
                " $maxYear"
            else if (TextUtils.isEmpty(maxYear))
                " $minYear"
            else " $minYear-$maxYear"
        }
        //make model trim
        if (!TextUtils.isEmpty(make)) {
            title += " $make"
            if (!TextUtils.isEmpty(model))
                title += " $model"

            if (!TextUtils.isEmpty(trim))
                title += " $trim"
        }
        // A body replaces the word Cars, so a body of Sedan yields "... Sedan For Sale" instead of
        // "... Cars For Sale".
        title += if (!TextUtils.isEmpty(body))
            " $body"
        else " Cars"

        //location part
        return "$title For Sale$location | Auto Classifieds"
    }

    /**
     * Assigned by the constructors; the parse steps dereference it with !! because both buildFrom
     * overloads assign new options before parsing starts.
     */
    override var refineOptions: RefineOptions? = null

    /**
     * Build a refine options from a json build from the refine json action
     */
    private fun buildFrom(json: JsonObject) {
        // Any earlier options are discarded so that the parsed result reflects this JSON alone.
        refineOptions = RefineOptions.newForVertical(vertical)
        populateRefineFromUri(buildUriFromJson(json))
    }

    ///Construct the refine options from the passed in uri
    private fun buildFrom(uri: Uri) {
        refineOptions = RefineOptions.newForVertical(vertical)
        populateRefineFromUri(uri)
    }

    /**
     * Every extractor is tried at every segment index, and null results are skipped. Within one
     * iteration, make is added before model and model before trim, because addModelToRefine reads
     * the stored make values and addTrimToRefine reads the stored model nodes; a model or trim
     * read before any make is stored gets no options.
     */
    private fun populateRefineFromUri(uri: Uri) {
        val pathSegments = uri.pathSegments
        for (idx in pathSegments.indices) {
            val segment = pathSegments[idx]

            val keyword = getValuesFromUri("keyword", segment, idx, uri)
            if (null != keyword)
                // Only the first keyword value is used, after undoing the plus and pipe encoding.
                refineOptions!!.add(FormItemValue.build(ListingTypeMeta.getKeywordSearchKey(Vertical.Cars), getDecodedValueFromUri(keyword.second.first())))

            addMakeToRefine(segment, idx, uri)
            addModelToRefine(segment, idx, uri)
            addTrimToRefine(segment, idx, uri)

            // Generic select options whose URI key and form key share the same name.
            addBaseOptionToRefine("newUsed", "newUsed", false, segment, idx, uri)
            addBaseOptionToRefine("sellerType", "sellerType", false, segment, idx, uri)
            addBaseOptionToRefine("titleType", "titleType", false, segment, idx, uri)
            addBaseOptionToRefine("body", "body", false, segment, idx, uri)
            addBaseOptionToRefine("cylinders", "cylinders", false, segment, idx, uri)
            addBaseOptionToRefine("fuel", "fuel", false, segment, idx, uri)
            addBaseOptionToRefine("transmission", "transmission", false, segment, idx, uri)
            addBaseOptionToRefine("drive", "drive", false, segment, idx, uri)
            addBaseOptionToRefine("numberDoors", "numberDoors", false, segment, idx, uri)
            addBaseOptionToRefine("exteriorColor", "exteriorColor", false, segment, idx, uri)
            addBaseOptionToRefine("exteriorCondition", "exteriorCondition", false, segment, idx, uri)
            addBaseOptionToRefine("interiorColor", "interiorColor", false, segment, idx, uri)
            addBaseOptionToRefine("interiorCondition", "interiorCondition", false, segment, idx, uri)
            addBaseOptionToRefine("liters", "liters", false, segment, idx, uri)

            //add displayTime
            val displayTime = getValuesFromUri("postedTime", segment, idx, uri)
            if (null != displayTime) {
                // The URI carries postedTime, which the helper maps to a key stored as
                // display_time; an unmapped value adds nothing, and getJsonFromDisplayTime
                // performs the reverse mapping.
                val key = RefineOptionsCarsHelper.getDisplayTimeValue(displayTime.second.first())
                if (null != key)
                    refineOptions!!.add(FormItemValue.build("display_time", key))
            }

            //Add min/max year
            val minYear = getValuesFromUri("yearFrom", segment, idx, uri)
            if (null != minYear) {
                // This check and the five range checks below keep only whole numbers, so 2015 is
                // stored but 20x5 or 15000.5 is dropped; the original string, not the parsed Int,
                // is what gets stored.
                if (null != minYear.second.first().toIntOrNull())
                    refineOptions!!.add(FormItemValue.build("minYear", minYear.second.first()))
            }
            val maxYear = getValuesFromUri("yearTo", segment, idx, uri)
            if (null != maxYear) {
                if (null != maxYear.second.first().toIntOrNull())
                    refineOptions!!.add(FormItemValue.build("maxYear", maxYear.second.first()))
            }

            //Add min/max price
            val priceFrom = getValuesFromUri("priceFrom", segment, idx, uri)
            if (null != priceFrom) {
                if (null != priceFrom.second.first().toIntOrNull())
                    refineOptions!!.add(FormItemValue.build("minPrice", priceFrom.second.first()))
            }
            val priceTo = getValuesFromUri("priceTo", segment, idx, uri)
            if (null != priceTo) {
                if (null != priceTo.second.first().toIntOrNull())
                    refineOptions!!.add(FormItemValue.build("maxPrice", priceTo.second.first()))
            }

            //Add min/max mileage
            val mileageFrom = getValuesFromUri("mileageFrom", segment, idx, uri)
            if (null != mileageFrom) {
                if (null != mileageFrom.second.first().toIntOrNull())
                    refineOptions!!.add(FormItemValue.build("minMileage", mileageFrom.second.first()))
            }
            val mileageTo = getValuesFromUri("mileageTo", segment, idx, uri)
            if (null != mileageTo) {
                if (null != mileageTo.second.first().toIntOrNull())
                    refineOptions!!.add(FormItemValue.build("maxMileage", mileageTo.second.first()))
            }

            //Add Location
            val zip = getValuesFromUri("zip", segment, idx, uri)
            if (null != zip) {
                // Location parts accumulate in one SearchLocation, reusing any already set. The
                // location is reassigned even when the zip fails the integer check, and a zip like
                // 02134 passes and keeps its leading zero because the string is stored.
                val searchValue = refineOptions!!.searchLocation ?: SearchLocation()
                if (null != zip.second.first().toIntOrNull()) {
                    searchValue.zip = zip.second.first()
                }

                refineOptions!!.searchLocation = searchValue
            }

            val miles = getValuesFromUri("miles", segment, idx, uri)
            if (null != miles) {
                val searchValue = refineOptions!!.searchLocation ?: SearchLocation()
                // The radius accepts decimals such as 12.5; a non-numeric value leaves any earlier
                // radius unchanged.
                miles.second.first().toDoubleOrNull()?.let { searchValue.radiusMiles = it }
                refineOptions!!.searchLocation = searchValue
            }

            val city = getValuesFromUri("city", segment, idx, uri)
            if (null != city) {
                val searchValue = refineOptions!!.searchLocation ?: SearchLocation()
                // Hyphens in the city become spaces, e.g. new-town becomes new town; this value is
                // not passed through getDecodedValueFromUri.
                searchValue.city = city.second.first().replace("-", " ")
                refineOptions!!.searchLocation = searchValue
            }

            val state = getValuesFromUri("state", segment, idx, uri)
            if (null != state) {
                val searchValue = refineOptions!!.searchLocation ?: SearchLocation()
                searchValue.state = state.second.first()
                refineOptions!!.searchLocation = searchValue
            }

            //photos only
            val photosOnly = getValuesFromUri("hasPhotos", segment, idx, uri)
            if (null != photosOnly) {
                // A hasPhotos segment turns the flag on by its presence alone; its value is not
                // checked.
                refineOptions!!.add(FormItemValue.build("photosOnly", "true"))
            }

            //Add any sort
            addIndexBasedSortToRefine("sort", segment, idx, uri)
        }
    }

    //build a uri out of the passed in json
    private fun buildUriFromJson(json: JsonObject?): Uri {
        // Every URI gets the same https scheme, host and leading search segment. The order of the
        // calls below sets the order of the path segments; make is written under the makeModel
        // key, and model is passed a null key.
        val uriBuilder = Uri.Builder()
        uriBuilder.scheme("https")
        uriBuilder.authority("autos.example")
        uriBuilder.appendPath("search")

        if (null != json) {
            appendValueToUri("keyword", "keyword", json, uriBuilder)
            appendValueToUri("make", "makeModel", json, uriBuilder)
            appendValueToUri("model", null, json, uriBuilder)
            appendValueToUri("trim", "trim", json, uriBuilder)
            appendValueToUri("yearFrom", "yearFrom", json, uriBuilder)
            appendValueToUri("yearTo", "yearTo", json, uriBuilder)
            appendValueToUri("priceFrom", "priceFrom", json, uriBuilder)
            appendValueToUri("priceTo", "priceTo", json, uriBuilder)
            appendValueToUri("mileageFrom", "mileageFrom", json, uriBuilder)
            appendValueToUri("mileageTo", "mileageTo", json, uriBuilder)
            appendValueToUri("zip", "zip", json, uriBuilder)
            appendValueToUri("miles", "miles", json, uriBuilder)
            appendValueToUri("city", "city", json, uriBuilder)
            appendValueToUri("state", "state", json, uriBuilder)

            //accept both the photosOnly flag and a hasPhotos array
            val photosOnly = json.get("photosOnly")
            // Either a true photosOnly flag or a hasPhotos array containing Has Photos yields the
            // same segment, which populateRefineFromUri reads back as photosOnly set to true.
            if (null != photosOnly && photosOnly.asBoolean) {
                uriBuilder.appendEncodedPath("hasPhotos/Has+Photos")
            }else if (json.has("hasPhotos") && json.get("hasPhotos").isJsonArray && json.getAsJsonArray("hasPhotos").contains(
                    JsonPrimitive("Has Photos"))) {
                uriBuilder.appendEncodedPath("hasPhotos/Has+Photos")
            }

            appendValueToUri("newUsed", "newUsed", json, uriBuilder)
            appendValueToUri("sellerType", "sellerType", json, uriBuilder)
            appendValueToUri("titleType", "titleType", json, uriBuilder)
            appendValueToUri("body", "body", json, uriBuilder)
            appendValueToUri("cylinders", "cylinders", json, uriBuilder)
            appendValueToUri("fuel", "fuel", json, uriBuilder)
            appendValueToUri("drive", "drive", json, uriBuilder)
            appendValueToUri("transmission", "transmission", json, uriBuilder)
            appendValueToUri("numberDoors", "numberDoors", json, uriBuilder)
            appendValueToUri("exteriorColor", "exteriorColor", json, uriBuilder)
            appendValueToUri("exteriorCondition", "exteriorCondition", json, uriBuilder)
            appendValueToUri("interiorCondition", "interiorCondition", json, uriBuilder)
            appendValueToUri("interiorColor", "interiorColor", json, uriBuilder)
            appendValueToUri("liters", "liters", json, uriBuilder)
            // displayTime leaves under the URI key postedTime, which is the key
            // populateRefineFromUri reads.
            appendValueToUri("displayTime", "postedTime", json, uriBuilder)
            appendValueToUri("sort", "sort", json, uriBuilder)
        }
        return uriBuilder.build()
    }

    //Get the uri encoded value for a key/value pair
    override fun getEncodedValueForUri(value: String, key: String): String {
        // Drops every character except letters, digits, space, dot, slash and hyphen, turns
        // slashes into pipes so they cannot split path segments, and collapses each run of
        // whitespace into a single plus. Example: Ab-Cd E/F  2.0! becomes Ab-Cd+E|F+2.0.
        val removedChars = value.replace(Regex("[^a-zA-Z0-9 ./-]"), "")
            .replace("/", "|")
            .replace(Regex("\\s+"), "+")

       return removedChars
    }

    //The reverse of getEncodedValueForUri
    override fun getDecodedValueFromUri(value: String): String {
      // Undoes only the plus and pipe substitutions, so Ab-Cd+E|F+2.0 decodes to Ab-Cd E/F 2.0;
      // characters removed during encoding and collapsed spaces do not come back.
      return value.replace("+", " ")
          .replace("|", "/")
    }

    //Get the key that should be saved to json from a refineoption display time value
    private fun getJsonFromDisplayTime(): JsonElement {
        // Returns an empty string when no display_time is stored or the helper has no key for it;
        // getDisplayTimeKey is called twice, once for the check and once for the value.
        var rval = ""
        val jsonArr = refineOptions?.getValueWithKey("display_time")?.singleValue
        if (null != jsonArr) {
            if (!TextUtils.isEmpty(RefineOptionsCarsHelper.getDisplayTimeKey(jsonArr))) {
                rval = RefineOptionsCarsHelper.getDisplayTimeKey(jsonArr).orEmpty()
            }
        }

        return JsonPrimitive(rval)
    }

    ///Convert the value from photosOnly into a boolean json value
    private fun getJsonFromPhotosOnly(): JsonElement {
        val jsonArr = refineOptions?.getValueWithKey("photosOnly")?.singleValue
        if (null != jsonArr) {
            // The comparison ignores case, so TRUE and True both count; any other stored value, or
            // no value, gives false.
            if (jsonArr.lowercase() == "true") {
                return JsonPrimitive(true)
            }
        }

        return JsonPrimitive(false)
    }

    //Infer the make from make
    private fun addMakeToRefine(segment: String, index: Int, uri: Uri) {
        // A make key takes precedence; makeModel is read at the same index only when no make key
        // is found.
        var makes = getValuesFromUri("make", segment, index, uri)
        if (null == makes) {
            //may be make from makeModel
            makes = getValuesFromUri("makeModel", segment, index, uri)
        }

        if (null != makes) {
            val validMakes = arrayListOf<SelectValue>()
            val makeValues = makes.second.map { getDecodedValueFromUri(it) }

            // Only names that Realm returns and SelectValue.buildFrom accepts become options, but
            // the stored raw values keep every decoded name. If none match, no make is added,
            // which leaves models and trims with nothing to attach to.
            CarMake.queryMakesWithNames(realm, makeValues).forEach {
                SelectValue.buildFrom(it)?.let { select ->
                    validMakes.add(select)

                }
            }

            if (validMakes.isNotEmpty()) {
                refineOptions!!.add(FormItemValue.build("make", makeValues, validMakes))
            }
        }
    }

    ///Add form value of a model
    private fun addModelToRefine(segment: String, index: Int, uri: Uri) {
        var models = getValuesFromUri("model", segment, index, uri)
        // With no model key, models are read from makeModel at the next index, whereas
        // addMakeToRefine reads makeModel at the current index.
        if (null == models) {
            //try to get make from makeModel
            models = getValuesFromUri("makeModel", segment, index+1, uri)
        }

        if (null != models) {
            val validModels = arrayListOf<TreeNodeSelectValue>()
            val modelValues = models.second.map { getDecodedValueFromUri(it) }.toMutableList()
            val possibleMakes = refineOptions!!.getValueWithKey("make")?.multipleValues
            // Models hang under makes in a tree, so with no stored make nothing is added.
            if (null != possibleMakes) {
                //model names found so far, shared across all makes
                val modelNames = mutableListOf<String>()
                // Example: makes A and B, models X and Y, and Realm holds only X under A. A gets X
                // from Realm plus a placeholder Y. For B, Realm returns nothing; X is already in
                // modelNames and is skipped, and Y, never found, is added again, so B gets only Y.
                CarMake.queryMakesWithNames(realm, possibleMakes).forEach {
                    val makeSelectValue = TreeNodeSelectValue()
                    makeSelectValue.value = SelectValue.buildFrom(it)

                    val carModels = CarModel.queryModelsWithNames(realm, it.name, modelValues)
                    val modelList: MutableList<CarModel> = carModels.toMutableList()
                    modelNames.addAll(modelList.map { carModel -> carModel.model })

                    // Placeholders are built from this make's name and the requested model name.
                    // They are added to modelList but not to modelNames, so a name that is never
                    // found gets a placeholder under every make.
                    modelValues.forEach { model ->
                        if (!modelNames.contains(model)) {
                            modelList.add(CarModel.carModelFrom(it.name, model))
                        }
                    }

                    modelList.forEach { model ->
                        val modelSelectValue = TreeNodeSelectValue()
                        modelSelectValue.value = SelectValue.buildFrom(model)
                        makeSelectValue.addChild(modelSelectValue)
                    }

                    validModels.add(makeSelectValue)
                }
            }

            if (validModels.isNotEmpty()) {
                // The raw values keep every requested model name, while the node list holds each
                // make with its model children.
                refineOptions!!.add(FormItemValue.buildWithNodeValues("model", modelValues, validModels))
            }
        }
    }

    /**
     * Builds one node for each make/model pair stored by addModelToRefine, with that pair's trims
     * as children; with no stored model nodes, nothing is added.
     */
    private fun addTrimToRefine(segment: String, index: Int, uri: Uri) {
        val trims = getValuesFromUri("trim", segment, index, uri)
        if (null != trims) {
            val validTrims = arrayListOf<TreeNodeSelectValue>()
            val trimValues = trims.second.map { getDecodedValueFromUri(it) }

            // Trims are looked up by name alone and filtered per make/model pair below; trimNames
            // holds every name Realm returned for any pair.
            val carTrims = CarTrim.queryTrimsWithNames(realm, trimValues).toMutableList()
            val trimNames = carTrims.map {
                it.name
            }

            val modelNodes = refineOptions!!.getValueWithKey("model")?.selectNodes
            if (null != modelNodes) {
                // Each stored model child is rebuilt as a CarModel from the make key and model key
                // so that it can become the select value of a trim-tree node.
                modelNodes.forEach { make ->
                    make.children.map { model ->
                        model.value.key
                    }.map { CarModel.carModelFrom(make.value.key, it) }
                        .forEach { carModel ->
                            val modelSelectValue = TreeNodeSelectValue()
                            modelSelectValue.value = SelectValue.buildFrom(carModel)

                            // Example: trims T1 and T2 are requested, and Realm has T1 only for
                            // make A model X. Pair A/X gets T1. Pair A/Y gets nothing from Realm,
                            // and T1 is not added there because its name was found. T2, found
                            // nowhere, becomes a placeholder under every pair.
                            val validCarTrims = carTrims
                                .filter { it.make == make.value.key && it.model == carModel.model }
                                .toMutableList()

                            trimValues.forEach {
                                if (!trimNames.contains(it)) {
                                    val carTrim =
                                        CarTrim.carTrimFrom(make.value.key, carModel.model, it)
                                    validCarTrims.add(carTrim)
                                }
                            }

                            validCarTrims.forEach { carTrim ->
                                val carTrimSelectValue = TreeNodeSelectValue()
                                carTrimSelectValue.value = SelectValue.buildFrom(carTrim)
                                modelSelectValue.addChild(carTrimSelectValue)

                            }
                            // A model node is added even when it ends up with no trim children.
                            validTrims.add(modelSelectValue)
                        }
                }
            }

            if (validTrims.isNotEmpty()) {
                refineOptions!!.add(FormItemValue.buildWithNodeValues("trim", trimValues, validTrims))
            }
        }
    }
}
