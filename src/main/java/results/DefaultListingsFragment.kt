package results

import com.dranovan.classifieds.fragment.ClassifiedsResultsFragment

/** The results list of the verticals without a list of their own (general, jobs). */
class DefaultListingsFragment : ClassifiedsResultsFragment()
