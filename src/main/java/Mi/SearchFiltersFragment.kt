package Mi

import androidx.fragment.app.Fragment

/**
 * Stand-in for the results' filters screen of the newer search (feature/newSearch, out of the
 * build); AppData.hasSrpFilters answers false for every vertical, so the refine forms are shown.
 */
class SearchFiltersFragment : Fragment()
