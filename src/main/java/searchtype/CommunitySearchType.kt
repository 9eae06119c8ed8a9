package searchtype

/** The homes searches: for sale, for rent, new communities (results screens take its ordinal). */
enum class CommunitySearchType {
    ForSale,
    ForRent,
    Communities,
}
