package results

import com.dranovan.classifieds.fragment.ClassifiedsResultsFragment

/** The results list of cars. */
class AlternateListingsFragment : ClassifiedsResultsFragment()
