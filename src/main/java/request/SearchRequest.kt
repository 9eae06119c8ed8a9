package request

/** What a search asks for: the listing it is about (a community's floor plans). */
class SearchRequest {
    var listingId: String? = null
}
