package results

import com.dranovan.classifieds.fragment.ServicesResultsFragment

/** The results list of services, which has one of its own. */
typealias DedicatedListingsFragment = ServicesResultsFragment
