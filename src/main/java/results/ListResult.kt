package results

/** The outcome of loading something from the back end. */
sealed class ListResult<out T> {
    class Content<T>(val value: T) : ListResult<T>()
    class Failure(val error: Throwable) : ListResult<Nothing>()
}
