package Xj

// The refine forms as the saved-search screen names them (by vertical ordinal: General, Cars,
// Homes with Communities and rentals by ARG_SEARCH_TYPE, Jobs); they stand in fragment/.
typealias RefineFragment = com.dranovan.classifieds.fragment.RefineFragment
typealias RefineView = refine.RefineView
typealias RefineSearchFragment = com.dranovan.classifieds.fragment.RefineGeneralFragment
typealias RefineCategoryFragment = com.dranovan.classifieds.fragment.RefineCarsFragment
typealias RefineGeneralFragment = com.dranovan.classifieds.fragment.RefineHomesFragment
typealias RefineServicesFragment = com.dranovan.classifieds.fragment.RefineJobsFragment
