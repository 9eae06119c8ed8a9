/*
 * Holds two optional integer ids; @Keep stops the shrinker removing or renaming it.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class StubMeta(
        val id: Int?,
        val memberId: Int?
)
