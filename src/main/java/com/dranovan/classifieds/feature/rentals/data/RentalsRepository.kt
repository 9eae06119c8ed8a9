package com.dranovan.classifieds.feature.rentals.data

import com.dranovan.classifieds.feature.rentals.data.models.RentalReservationData
import com.dranovan.classifieds.feature.rentals.data.models.RentalReservationResponse
import com.dranovan.classifieds.helper.ApiError
import com.google.gson.Gson
import network.ApiClient
import network.ApiFailure
import network.ApiResult
import network.ApiSuccess
import java.net.URLEncoder

/** The item-rental scheduler's back end: the reservations of an owner's rental items. */
class RentalsRepository(private val apiClient: ApiClient) {

    suspend fun getReservations(memberId: String): ApiResult<List<RentalReservationData>> =
        try {
            val body = apiClient.get("rentals/reservations?memberId=" + URLEncoder.encode(memberId, "UTF-8"))
            ApiSuccess(Gson().fromJson(body, RentalReservationResponse::class.java).data)
        } catch (e: Exception) {
            ApiFailure(ApiError(e.message ?: e.toString(), e))
        }
}
