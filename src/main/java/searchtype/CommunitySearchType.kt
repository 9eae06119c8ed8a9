package searchtype

/** The homes searches: for sale, for rent, new communities (results screens take its ordinal as a Constants.HomesSearchType, so the two orders match). */
enum class CommunitySearchType {
    Communities,
    ForSale,
    ForRent,
}
