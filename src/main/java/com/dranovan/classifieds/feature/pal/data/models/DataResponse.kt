/*
 * Holds five nullable text fields, with even the test and draft flags kept as strings.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class DataResponse(val id: String?, val merchantId: String?, val kslMemberId: String?, val isTest: String?, val isDraft: String?)
