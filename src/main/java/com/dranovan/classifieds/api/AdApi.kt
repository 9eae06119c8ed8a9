package com.dranovan.classifieds.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dranovan.classifieds.api.event.AdRequestEvents
import com.dranovan.classifieds.api.event.AdResponseEvents
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.squareup.otto.Subscribe

/**
 * Reads the device's advertising id from Play services, off the main thread, and answers with
 * it; where Play services cannot give one, the answer is an error.
 */
class AdApi private constructor(private val context: Context) {

    companion object {
        private var sInstance: AdApi? = null

        fun initInstance(context: Context) {
            if (sInstance == null) {
                sInstance = AdApi(context.applicationContext ?: context)
                ApiBus.register(sInstance!!)
            }
        }
    }

    @Subscribe
    fun onAdId(e: AdRequestEvents.AdId) {
        Thread {
            val response = AdResponseEvents.AdId()
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                response.adId = info.id
                response.limitAdTracking = info.isLimitAdTrackingEnabled
            } catch (ex: Exception) {
                response.error = true
                response.errorText = ex.message
            }
            Handler(Looper.getMainLooper()).post { ApiBus.postResponse(e, response) }
        }.start()
    }
}
