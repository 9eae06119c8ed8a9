package listings

/** How a general listing is offered; [value] is the key of the back end's market_type option. */
enum class MarketType(val value: String, val listingType: String) {
    Sale("sale", "Sale"),
    InSearchOf("wanted", "Wanted"),
    ForRent("rent", "Rent"),
    Service("service", "Service");

    companion object {
        /** The market type a category's listingTypes entry names (Sale, Wanted, Rent, Service). */
        fun fromListingType(name: String): MarketType? = values().firstOrNull { it.listingType.equals(name, true) }
    }
}
