/*
 * Holds one page of search results (sort options, filters, paging info, listing edges and
 * aggregations) and turns its edges into list items for the results screen. The conversion walks
 * each edge once. It copies fields from the edge's node into listing, meta, price and vehicle
 * detail objects. Along the way it picks a video, an image URL and a price text.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import Ct.o0

import validation.BlankChecks

import Ji.ListingMeta
import Ji.ListingType
import Ji.PriceInfo
import Ji.RibbonItem
import Ji.SrpListItem
import Ji.SrpListing
import Ji.VehicleDetails
import Ji.VideoInfo

import com.dranovan.classifieds.model.Vertical

import androidx.annotation.Keep

import kf.PriceFormatter

import Lv.PriceFormatterImpl

import r9.formatPrice

/**
 * Every field has a default, so the class can be built with none of them given.
 */
@Keep
data class SearchListingsData(
    val availableSortOptions: SortOptionsData? = null,
    val availableFilters: List<FilterData>? = null,
    val pageInfo: PageInfo = PageInfo(),
    val edges: List<SearchListingEdge>? = null,
    val aggregations: List<AggregationData>? = null,
) {
    /**
     * The returned items keep the order of the edges, one item per edge.
     */
    fun toSrpListItems(vertical: Vertical, priceFormatter: PriceFormatter): List<SrpListItem> {
        // A null edge list gives an empty list, not null.
        return edges?.map { edge ->
            val ribbons: MutableList<RibbonItem> = mutableListOf()
            // Each ribbon name on the node becomes one RibbonItem, in the node's order.
            ribbons.addAll(edge.node.ribbons.map { ribbonName ->
                RibbonItem(ribbonName)
            })
            // Each item is of type LISTING. When BlankChecks.imageUrlFor returns null, an empty
            // string is stored. createdAt prefers displayAt whenever that is not null. For the
            // price text, a price of 1500 with rate suffix "/mo" and no modifier gives
            // formatPrice(1500) followed by "/mo", while a price of 0 or null falls to the empty
            // text. A null or zero reducedPriceStartDate gives false, and any other value gives
            // true. contactId and memberId both take the contact's memberId.
            SrpListItem(
                type = ListingType.LISTING,
                listing = SrpListing(
                    id = edge.node.id.toString(),
                    title = edge.node.title,
                    url = edge.node.primaryImage.url,
                    imageUrl = BlankChecks.imageUrlFor(vertical, edge.node.primaryImage.url) ?: "",
                    video = edge.node.media?.firstNotNullOfOrNull {
                        // The video comes from the first media entry that passes the type test and
                        // has a non-null video with a non-empty public video URL. If no entry
                        // does, video stays null.
                        if (it.type.o0("video", true) && it.video != null && it.video.publicVideoUrl.isNotEmpty()) {
                            // The poster URL is copied as is, without the emptiness check applied
                            // to the video URL.
                            VideoInfo(
                                videoUrl = it.video.publicVideoUrl,
                                posterUrl = (it.video.publicPosterUrl)
                            )
                        } else null
                    },
                    meta = ListingMeta(
                        mileage = edge.node.mileage,
                        location = edge.node.location.toString(),
                        createdAt = edge.node.displayAt ?: edge.node.createdAt,
                        isFeatured = edge.node.isFeatured
                    ),
                    priceInfo = PriceInfo(
                        // Price modifier first, then the formatted price with its rental rate, then the formatter's fallback text
                        price = edge.node.priceModifier.takeIf { !it.isNullOrEmpty() } ?: if (edge.node.price != null && edge.node.price > 0L) formatPrice(edge.node.price).plus(
                            edge.node.rentalPriceUnitRate.orEmpty()
                        ) else (priceFormatter as PriceFormatterImpl).emptyPriceText,
                        msrp = edge.node.msrp,
                    ),
                    isFavorited = edge.node.isFavorited,
                    isMemberVerified = edge.node.memberIsVerified,
                    favoriteCount = edge.node.favoriteCount,
                    isFeatureListing = edge.node.isFeatured,
                    ribbons = ribbons,
                    budget = edge.node.budget,
                    vehicleDetails = VehicleDetails(
                        make = edge.node.make,
                        model = edge.node.model,
                        make_year = edge.node.makeYear,
                        price = edge.node.price?.let { formatPrice(it) },
                        mileage = edge.node.mileage?.let { it.toString() },
                        vin = edge.node.vin?.toString(),
                        sellerType = edge.node.sellerType,
                        newUsed = edge.node.newUsed,
                        trim = edge.node.trim,
                        reducedPriceStartDate = edge.node.reducedPriceStartDate?.let { it != 0 } ?: false,
                        isFeatured = edge.node.isFeatured.toString(),
                        isSpotlighted = edge.node.isSpotlighted,
                        contactId = edge.node.contact?.memberId,
                        memberId = edge.node.contact?.memberId,
                        id = edge.node.id.toString(),
                        marketType = edge.node.marketType,
                        category = edge.node.category,
                        sub_category = edge.node.subCategory
                    )
                )
            )
        } ?: emptyList()
    }
}
