package com.dranovan.classifieds.srp

import com.dranovan.classifieds.model.Listing

/**
 * One row of a result list: a listing, an inline ad slot (adIndex), the loading row, or a
 * listing's flag/contact page. isLoading marks a listing row whose action is in progress.
 */
class ResultListItem {
    var type: ResultListItemType? = null
    var listing: Listing? = null
    var adIndex: Int = 0
    var isLoading: Boolean = false
}
