package network

import com.dranovan.classifieds.helper.ApiError

/** The outcome of a call to the back end: its [ApiSuccess.data], or the [ApiFailure.error]. */
sealed interface ApiResult<out T>

data class ApiSuccess<out T>(val data: T) : ApiResult<T> {
    // used by feature/messages/newThread/ThreadViewModel.kt
    val value: T get() = data
}

data class ApiFailure(val error: ApiError) : ApiResult<Nothing>
