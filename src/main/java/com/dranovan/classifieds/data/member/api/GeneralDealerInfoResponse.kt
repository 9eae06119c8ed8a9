/*
 * Wraps the dealer response, which defaults to an empty GeneralDealerResponse rather than null.
 */
package com.dranovan.classifieds.data.member.api

import androidx.annotation.Keep

@Keep
data class GeneralDealerInfoResponse(
    var response: GeneralDealerResponse? = GeneralDealerResponse()
)
