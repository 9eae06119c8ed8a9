package com.dranovan.classifieds.api

import android.app.Application
import android.os.Looper
import appcontext.AppContextProvider
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.api.event.ResponseEvent
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.FormItemValue
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.stubserver.StubBackend
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The API classes' calls through the request bus to the replacement back end (StubBackend). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiClientsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        AppContextProvider.init(context)
        DataStore.init(context)
        GeneralApi.initInstance(context)
    }

    /** Posts the request as a screen does and waits, running the main thread, for its answer. */
    private fun <T : ResponseEvent> call(request: RequestEvent, type: Class<T>): T {
        var answer: T? = null
        val listener = object {
            @Subscribe
            fun onResponse(event: ResponseEvent) {
                if (event.requestId == request.requestId && type.isInstance(event)) answer = type.cast(event)
            }
        }
        ApiBus.register(listener)
        try {
            ApiBus.postRequest(RequestEvent.getNewRequestId(), request)
            val end = System.currentTimeMillis() + 10_000
            while (answer == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
        } finally {
            ApiBus.unregister(listener)
        }
        return answer ?: throw AssertionError("no answer to " + request.javaClass.name)
    }

    @Test
    fun generalSearchSendsTheKeywordAndReadsTheListings() {
        val refine = RefineOptions(Vertical.General)
        refine.add(FormItemValue.build(ListingTypeMeta.getKeywordSearchKey(Vertical.General), "bike"))
        val search = GeneralRequestEvents.ListingsSearch(refine)
        search.sort = "price asc"
        search.perPage = 10
        val answer = call(search, GeneralResponseEvents.ListingsSearch::class.java)
        assertFalse(answer.errorText, answer.hasError())
        assertEquals(listOf("2003", "2002"), answer.listings!!.map { it!!.id })
    }
}
