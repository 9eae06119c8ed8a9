/*
 * Top-level featured listing pricing reply. A missing "data" key keeps the default Data(), but an
 * explicit JSON null sets null.
 */
package com.dranovan.classifieds.feature.pal.data.models

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class CarsPricingGraphQLResponse(
    @SerializedName("data")
    var data: Data? = Data()
)
