package com.dranovan.classifieds.feature.details

/** What a screen hands a collapsible section to hear of it. */
interface CollapsibleSectionListener
