package com.dranovan.classifieds.api

/**
 * Plain stand-in for the client of the app-events analytics service (an analytics service is
 * not rebuilt here): starting it records nothing and sends nothing.
 */
object RubyBluApi {
    @JvmStatic
    fun initInstance() {
    }
}
