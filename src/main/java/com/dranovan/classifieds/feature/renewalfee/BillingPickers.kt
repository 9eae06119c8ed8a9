package com.dranovan.classifieds.feature.renewalfee

import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.ui.views.ExpandOptionButton

/** The values picked on a billing picker (the month, year and state of the card form). */
val ExpandOptionButton.selectedValues: ArrayList<SelectValue>
    get() = getSelectedValues()
