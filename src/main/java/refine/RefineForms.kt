package refine

// The refine forms of each vertical stand in com.dranovan.classifieds.fragment; the homes form
// searches homes for sale, communities and rentals (ARG_SEARCH_TYPE).
typealias RefineFragment = com.dranovan.classifieds.fragment.RefineFragment
typealias RefineGeneralFragment = com.dranovan.classifieds.fragment.RefineGeneralFragment
typealias RefineCarsFragment = com.dranovan.classifieds.fragment.RefineCarsFragment
typealias RefineJobsFragment = com.dranovan.classifieds.fragment.RefineJobsFragment
typealias RefineServicesFragment = com.dranovan.classifieds.fragment.RefineServicesFragment
