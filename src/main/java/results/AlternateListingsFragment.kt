package results

import com.dranovan.classifieds.fragment.ClassifiedsResultsFragment

/** The results list of cars. */
typealias AlternateListingsFragment = ClassifiedsResultsFragment
