package com.dranovan.classifieds.feature.messages.newInbox

import com.dranovan.classifieds.ui.views.ExpandOptionButton
import options.ApplyResult

/** Shows [values] as the button's selection (the filter screen hands them as a list). */
fun ExpandOptionButton.setSelectedValues(values: List<ApplyResult>) = setSelectedValues(ArrayList(values))
