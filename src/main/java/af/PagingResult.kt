package af

/** A page fetched from the back end: [Empty] when there are no results (or the fetch failed). */
sealed class PagingResult<out T> {
    object Empty : PagingResult<Nothing>()
    data class Page<T>(val data: T) : PagingResult<T>()
}
