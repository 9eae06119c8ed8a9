/*
 * Checks how RefineConverter builds the back end's JSON search request from either of its two
 * inputs: a search link, or a RefineOptions filled with chosen form values. The store is opened
 * before each test, as it is at app start, and toJson then gives the request to check.
 */
package com.dranovan.classifieds.model

import android.app.Application
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The refine converters turn a search (a search link or the chosen filters) into the request the back end gets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RefineConverterTest {

    @Before
    fun openStore() {
        // As the application does at its start.
        DataStore.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun searchLinkBecomesTheRequest() {
        // After "search", the path is read as key/value pairs of segments.
        val link = Uri.parse("https://www.classifieds.example/search/keyword/bike/priceFrom/50/priceTo/500/zip/84601/miles/25")
        val converter = RefineConverter.create(link, Vertical.General)!!
        val request = converter.toJson()!!
        assertEquals("bike", request.get("keyword").asString)
        assertEquals("50", request.get("priceFrom").asString)
        assertEquals("500", request.get("priceTo").asString)
        assertEquals("84601", request.get("zip").asString)
        // Miles comes through as a number, while the price and zip values stay strings.
        assertEquals(25, request.get("miles").asInt)
        assertEquals("Find \"bike\" For Sale | Marketplace.example", converter.toTitle())
    }

    @Test
    fun chosenFiltersBecomeTheRequest() {
        val options = RefineOptions.newForVertical(Vertical.General)
        // The keyword field's key depends on the vertical, so it is looked up rather than written
        // out.
        options.add(FormItemValue.build(com.dranovan.classifieds.model.api.ListingTypeMeta.getKeywordSearchKey(Vertical.General), "sofa"))
        // The form's max_price becomes priceTo in the request.
        options.add(FormItemValue.build("max_price", "700"))
        val request = RefineConverter.create(options)!!.toJson()!!
        assertEquals("sofa", request.get("keyword").asString)
        assertEquals("700", request.get("priceTo").asString)
        // With no minimum chosen, no priceFrom key is sent at all.
        assertFalse(request.has("priceFrom"))
    }

    @Test
    fun unknownCategoryInALinkIsLeftOut() {
        // The category segment matches no known category, so it is dropped while the keyword after
        // it is still read.
        val request = RefineConverter.create(Uri.parse("https://www.classifieds.example/search/No-Such-Category/keyword/lamp"), Vertical.General)!!.toJson()!!
        assertFalse(request.has("category"))
        assertEquals("lamp", request.get("keyword").asString)
        // Null options give no converter at all.
        assertNull(RefineConverter.create(null as RefineOptions?))
    }
}
