package sorting

/** Orders of a seller's reviews, by the name the reviews API takes. */
enum class ReviewSort(val apiValue: String) {
    DATE_DESC("date_desc")
}
