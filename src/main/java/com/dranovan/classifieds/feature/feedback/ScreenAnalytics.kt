package com.dranovan.classifieds.feature.feedback

import analytics.AnalyticsTrackerImpl
import base.BaseActivity

/** The screen's analytics events (category, action, label, value), sent through its tracker. */
val BaseActivity.analytics: AnalyticsTrackerImpl
    get() = analyticsTracker
