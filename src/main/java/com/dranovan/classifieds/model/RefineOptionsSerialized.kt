package com.dranovan.classifieds.model

import com.google.gson.JsonParser
import java.io.Serializable

/**
 * Refine options in a form a Bundle can keep (a results screen's saved state): their JSON
 * ([RefineOptions.toJson]), read back with [RefineOptions.fromJson].
 */
class RefineOptionsSerialized private constructor(private val json: String) : Serializable {

    fun toRefineOptions(): RefineOptions? = RefineOptions.fromJson(JsonParser.parseString(json))

    companion object {
        /** Null for null options. */
        @JvmStatic
        fun from(refineOptions: RefineOptions?): RefineOptionsSerialized? =
            refineOptions?.let { RefineOptionsSerialized(it.toJson().toString()) }
    }
}
