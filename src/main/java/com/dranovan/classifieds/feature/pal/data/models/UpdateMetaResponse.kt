/*
 * Pairs a DataResponse with a MetaResp; unlike StubResponse, neither may be null.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class UpdateMetaResponse(
        val data: DataResponse,
        val meta: MetaResp
)
