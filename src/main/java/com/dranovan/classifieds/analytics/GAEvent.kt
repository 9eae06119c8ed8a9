package com.dranovan.classifieds.analytics

/** One GA event's category, action and label, sent by [Analytics.triggerGaEvent]. */
class GAEvent(val category: String?, val action: String?, val label: String?)
