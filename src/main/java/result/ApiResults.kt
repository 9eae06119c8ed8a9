package result

/** The outcome of a back-end call, as network names it. */
typealias ApiResult<T> = network.ApiResult<T>
typealias ApiSuccess<T> = network.ApiSuccess<T>
typealias ApiFailure = network.ApiFailure
