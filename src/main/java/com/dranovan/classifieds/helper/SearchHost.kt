/*
 * Implemented by a screen that can run a search from refine options or clear it.
 */
package com.dranovan.classifieds.helper

import com.dranovan.classifieds.model.RefineOptions

interface SearchHost {
    fun loadSearchFromRefineOptions(refineOptions: RefineOptions)
    fun clearSearch()
}
