/*
 * Carries an optional member id, which is null when none is set.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class ContactData(
    val memberId: String?,
)
