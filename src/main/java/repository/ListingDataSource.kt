package repository

import com.dranovan.classifieds.model.Vertical
import kotlinx.coroutines.CoroutineDispatcher
import network.ApiClient
import request.ListingRequest
import result.SaveResult
import java.io.IOException

/** Sends listings to the back end as their owner. */
class ListingDataSource(private val apiClient: ApiClient) {
    val dispatcher: CoroutineDispatcher = apiClient.dispatcher

    /** A save that the back end refuses, or that does not reach it, is a result with an error. */
    suspend fun save(request: ListingRequest, vertical: Vertical): SaveResult = try {
        apiClient.post("classifieds/${vertical.apiName}/editListingJSON?memberId=${request.memberId}", request.data.toString())
        SaveResult(hasError = false, message = null)
    } catch (e: IOException) {
        SaveResult(hasError = true, message = e.message)
    }
}
