/*
 * Optional string payload with a StubMeta and error strings; each field may be absent.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class StubResponse(
        val data: String?,
        val meta: StubMeta?,
        val errors: List<String>?
)
