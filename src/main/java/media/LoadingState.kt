package media

/** Where the upload or download of a media item stands. */
enum class LoadingState { LOADING, SUCCESS, ERROR }
