package results

import com.dranovan.classifieds.fragment.ClassifiedsResultsFragment

/** The results list of the verticals without a list of their own (general, jobs): the older fragment itself, so the bus finds its subscribers (Otto reads the concrete class only). */
typealias DefaultListingsFragment = ClassifiedsResultsFragment
