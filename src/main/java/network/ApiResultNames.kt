package network

// The screens also name the two outcomes of a back-end call these ways.
typealias NetworkSuccess<T> = ApiSuccess<T>
typealias NetworkFailure = ApiFailure
typealias NetworkError = ApiFailure
