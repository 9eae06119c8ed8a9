package com.dranovan.classifieds.model

/**
 * The marketplace sections a listing, search or screen belongs to. Screens pass a vertical between
 * each other as its ordinal (intent extras, saved state), so the order of the entries is part of
 * those extras: Undefined first, then General, which is the default selection (entries[1]).
 *
 * [apiName] is the name the server and the stored home layout use for the vertical; [from] and its
 * aliases read either that name or the entry's own name, ignoring case. Automotive, Listings,
 * Rentals, Reviews and Manufactured are the detail-page layouts, which have no server name.
 */
enum class Vertical(val apiName: String?) {
    Undefined(null),
    General("classifieds"),
    Cars("cars"),
    Homes("homes"),
    Jobs("jobs"),
    Services("services"),
    Communities("communities"),
    RentalHomes("rentals"),
    FloorPlans("floorplans"),
    DealerExchange("dealerexchange"),
    Automotive(null),
    Listings(null),
    Rentals(null),
    Reviews(null),
    Manufactured(null);

    /** Cars and the other vehicle sections: make/model instead of category/subcategory. */
    val isAutos: Boolean
        get() = this == Cars || this == DealerExchange || this == Automotive

    /** The real-estate sections (homes for sale, rentals, communities and their floor plans). */
    val isEstate: Boolean
        get() = this == Homes || this == RentalHomes || this == Communities || this == FloorPlans ||
            this == Rentals || this == Manufactured

    fun isVehicle(): Boolean = isAutos

    fun isCarVertical(): Boolean = isAutos

    fun isRealEstate(): Boolean = isEstate

    /** Sections whose listings carry a seller card (dealers, agents, employers, businesses). */
    fun hasSellerInfo(): Boolean = isAutos || isEstate || this == Jobs || this == Services

    companion object {
        /** The vertical named [name] (entry name or [apiName], any case); Undefined when none. */
        @JvmStatic
        fun from(name: String?): Vertical {
            if (name.isNullOrBlank()) return Undefined
            val key = name.trim()
            return entries.firstOrNull { it.name.equals(key, true) || it.apiName.equals(key, true) }
                ?: when (key.lowercase()) {
                    "general" -> General
                    "car", "autos" -> Cars
                    "home", "realestate" -> Homes
                    "rental", "rental_homes", "rentalhomes" -> RentalHomes
                    "job" -> Jobs
                    "service" -> Services
                    "community" -> Communities
                    "floor_plans", "floorplan" -> FloorPlans
                    else -> Undefined
                }
        }

        @JvmStatic
        fun getFromName(name: String?): Vertical = from(name)

        @JvmStatic
        fun fromName(name: String?): Vertical = from(name)

        @JvmStatic
        fun fromString(name: String?): Vertical = from(name)
    }

    // used by feature/categories/CategoryListActivity.kt
    /** True where the keyword of a search goes under "text" (ListingTypeMeta.getKeywordSearchKey). */
    fun usesTextQuery(): Boolean = com.dranovan.classifieds.model.api.ListingTypeMeta.getKeywordSearchKey(this) == "text"
}
