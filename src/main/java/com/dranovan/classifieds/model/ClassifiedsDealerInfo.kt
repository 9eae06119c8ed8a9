package com.dranovan.classifieds.model

import com.dranovan.classifieds.helper.JsonHelper
import com.google.gson.JsonObject
import io.realm.RealmObject

/**
 * The business a general listing is posted for: shown on the listing's detail only when the
 * dealer opts in with showDealerInfo.
 */
open class ClassifiedsDealerInfo : RealmObject() {
    var name: String? = null
    var city: String? = null
    var state: String? = null
    var zip: String? = null
    var address: String? = null
    var showDealerInfo: Boolean = false

    companion object {
        /** A listing without a dealerInfo object has none. */
        @JvmStatic
        fun buildFromJson(json: JsonObject?): ClassifiedsDealerInfo? {
            if (json == null) return null
            val info = ClassifiedsDealerInfo()
            info.name = JsonHelper.getStringFromObject(json, "name", null)
            info.city = JsonHelper.getStringFromObject(json, "city", null)
            info.state = JsonHelper.getStringFromObject(json, "state", null)
            info.zip = JsonHelper.getStringFromObject(json, "zip", null)
            info.address = JsonHelper.getStringFromObject(json, "address", null)
            info.showDealerInfo = JsonHelper.getBooleanFromObject(json, "showDealerInfo", false)
            return info
        }
    }
}
