package network

import com.dranovan.classifieds.helper.ApiError

/** The outcome of a call to the back end: the data it answered with, or the error it failed with. */
sealed class ApiResult<out T> {
    class Success<out T>(val data: T) : ApiResult<T>() {
        val value: T get() = data
    }

    class Failure(val error: ApiError) : ApiResult<Nothing>()
}

// The screens name the two outcomes in several ways.
typealias ApiSuccess<T> = ApiResult.Success<T>
typealias ApiFailure = ApiResult.Failure
typealias NetworkSuccess<T> = ApiResult.Success<T>
typealias NetworkFailure = ApiResult.Failure
typealias NetworkError = ApiResult.Failure
