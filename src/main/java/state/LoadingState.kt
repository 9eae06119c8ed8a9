package state

/** Where a load stands: running, done, or failed with a message. */
sealed class LoadingState {
    object RUNNING : LoadingState()
    object SUCCESS : LoadingState()
    class FAILED(val errorMessage: String?) : LoadingState()
}
