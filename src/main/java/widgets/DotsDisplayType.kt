package widgets

/** Where a row of page dots sits: on a listing's detail page (white strip) or over the gallery. */
enum class DotsDisplayType {
    Listing,
    Gallery
}
