// Stand-in for the RubyBlu ad-targeting analytics (an ad service, not rebuilt): it takes the
// screen view's parameters and sends nothing.
package com.dranovan.classifieds.analytics

import android.content.Context
import android.os.Bundle

object RubyBluAnalytics {
    fun logScreenView(event: Bundle, context: Context) {}
}
