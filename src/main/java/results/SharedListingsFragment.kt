package results

import com.dranovan.classifieds.fragment.HomeClassifiedsResultsFragment

/** The results list the home verticals share (homes, communities, rentals), with its map. */
typealias SharedListingsFragment = HomeClassifiedsResultsFragment
