package xh

/** The detail page of one listing (the vertical's fragment). */
typealias ListingDetailFragment = com.dranovan.classifieds.fragment.ListingDetailFragment
