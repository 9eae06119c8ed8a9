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

    // used by viewmodel/ReserveNowViewModel.kt, reservation/ReserveContactInfoViewModel.kt
    /** The body of GET [path] read as [type]; a failed call is an ApiFailure. */
    suspend fun <T> fetch(path: String, type: Class<T>, body: String? = null): ApiResult<T> =
        try {
            val text = if (body == null) apiClient.get(path) else apiClient.post(path, body)
            ApiSuccess(Gson().fromJson(text, type))
        } catch (e: Exception) {
            ApiFailure(ApiError(e.message ?: e.toString(), e))
        }

    fun sellerQuery(sellerId: String): String = "?sellerId=" + URLEncoder.encode(sellerId, "UTF-8")
}
