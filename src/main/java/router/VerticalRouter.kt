package router

import search.SearchParams

/** The search the car screens were reached from, shared with the screens they open. */
object VerticalRouter {
    var searchParams: SearchParams? = null
}
