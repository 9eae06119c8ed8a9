package Xj

// The refine form and its view as the saved-search screen names them; they stand in fragment/
// and refine/.
typealias RefineFragment = com.dranovan.classifieds.fragment.RefineFragment
typealias RefineView = refine.RefineView
