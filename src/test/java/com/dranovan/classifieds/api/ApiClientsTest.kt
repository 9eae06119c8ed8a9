/*
 * Exercises each API class over ApiBus the way screens use it: a request event is posted, and the
 * matching response event is read back with its listings, error flag, error text and status. setUp
 * initialises the context, the data store and every vertical's API singleton before any call, and
 * leaves the current user signed out. Tests that need a member set memberId and persistent
 * themselves, and signOut runs again after each test so that member does not carry over. Expected
 * listing ids are those served by the StubBackend, which is started once for the class.
 */
package com.dranovan.classifieds.api

import android.app.Application
import android.os.Looper
import appcontext.AppContextProvider
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.CarResponseEvents
import com.dranovan.classifieds.api.event.CommunityRequestEvents
import com.dranovan.classifieds.api.event.CommunityResponseEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.dranovan.classifieds.api.event.HomeResponseEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.JobResponseEvents
import com.dranovan.classifieds.api.event.KslRequestEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.api.event.RentalHomeResponseEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.api.event.ResponseEvent
import com.dranovan.classifieds.api.event.ServiceRequestEvents
import com.dranovan.classifieds.api.event.ServiceResponseEvents
import com.dranovan.classifieds.app.PageViewIdManager
import com.dranovan.classifieds.helper.LocationHelper
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.FormItemValue
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.stubserver.StubBackend
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The API classes' calls, posted on the request bus as screens post them, against the replacement back end. */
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
        // what the application's start sets up
        PageViewIdManager.initInstance(context)
        LocationHelper.getInstance().defaultRadius = 50.0
        // Each API class used below is initialised here, before any test posts to the bus.
        KslApi.initInstance(context)
        GeneralApi.initInstance(context)
        CarApi.initInstance(context)
        HomeApi.initInstance(context)
        RentalHomeApi.initInstance(context)
        JobApi.initInstance(context)
        CommunityApi.initInstance(context)
        ServicesApi.initInstance(context)
        // Called here as well as after each test, so every test starts with an empty memberId and
        // persistent, whatever ran before it.
        signOut()
    }

    @After
    fun signOut() {
        // Both fields are cleared together; the member-only tests always set them as a pair.
        AppData.getCurrentUser().memberId = ""
        AppData.getCurrentUser().persistent = ""
    }

    /** Posts the request as a screen does and waits, running the main thread, for its answer. */
    private fun <T : ResponseEvent> call(request: RequestEvent, type: Class<T>): T {
        // Written by the subscriber during idle() on the main thread and read by the loop below.
        var answer: T? = null
        val listener = object {
            @Subscribe
            fun onResponse(event: ResponseEvent) {
                // Other responses on the bus, including ones for earlier requests, fail the id or
                // type check and are ignored.
                if (event.requestId == request.requestId && type.isInstance(event)) answer = type.cast(event)
            }
        }
        // Registered before posting, so an answer delivered as soon as the post is made is not
        // missed.
        ApiBus.register(listener)
        try {
            ApiBus.postRequest(RequestEvent.getNewRequestId(), request)
            // Polls for at most 10 000 ms: each round runs the main looper's queued work, where
            // answers are delivered, then sleeps 5 ms.
            val end = System.currentTimeMillis() + 10_000
            while (answer == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
        } finally {
            // In finally, so a timeout or an exception still leaves the bus without this listener.
            ApiBus.unregister(listener)
        }
        // A timeout surfaces as an AssertionError naming the request class instead of a null
        // answer.
        return answer ?: throw AssertionError("no answer to " + request.javaClass.name)
    }

    /**
     * One-item refine options for the vertical, for example the General keyword key with "bike".
     */
    private fun refine(vertical: Vertical, key: String, value: String) =
            RefineOptions(vertical).apply { add(FormItemValue.build(key, value)) }

    @Test
    fun generalSearchSendsTheKeywordAndReadsTheListings() {
        val search = GeneralRequestEvents.ListingsSearch(
                refine(Vertical.General, ListingTypeMeta.getKeywordSearchKey(Vertical.General), "bike"))
        // Sorting by ascending price fixes the order, so this test compares a list; the other
        // searches compare sets.
        search.sort = "price asc"
        search.perPage = 10
        val answer = call(search, GeneralResponseEvents.ListingsSearch::class.java)
        // errorText is the assertion message, so a failing call shows the back end's words.
        assertFalse(answer.errorText, answer.hasError())
        // the sold kids' bike is left out
        assertEquals(listOf("2003", "2002"), answer.listings!!.map { it!!.id })
    }

    @Test
    fun generalListingDetailAndAnUnknownListing() {
        // A known id returns the listing itself, checked here by its title.
        val detail = call(GeneralRequestEvents.ListingDetail("2004"), GeneralResponseEvents.ListingDetail::class.java)
        assertEquals("Leather sofa", detail.listing!!.title)

        // An id with no listing comes back as an error answer that keeps the HTTP status, 404,
        // rather than as no answer at all.
        val missing = call(GeneralRequestEvents.ListingDetail("999999"), GeneralResponseEvents.ListingDetail::class.java)
        assertTrue(missing.hasError())
        assertEquals(404, missing.status)
    }

    @Test
    fun carSearch() {
        val search = CarRequestEvents.ListingsSearch()
        search.refineOptions = refine(Vertical.Cars, ListingTypeMeta.getKeywordSearchKey(Vertical.Cars), "toyota")
        val answer = call(search, CarResponseEvents.ListingsSearch::class.java)
        assertFalse(answer.errorText, answer.hasError())
        // The keyword narrows the cars to two; they are compared as a set, since no sort is asked
        // for.
        assertEquals(setOf("3001", "3004"), answer.listings.map { it.id }.toSet())
    }

    @Test
    fun homeSearch() {
        val search = HomeRequestEvents.ListingsSearch()
        // Empty refine options, so the whole homes result is expected: three listings.
        search.refineOptions = RefineOptions(Vertical.Homes)
        val answer = call(search, HomeResponseEvents.ListingsSearch::class.java)
        assertFalse(answer.errorText, answer.hasError())
        assertEquals(setOf("4001", "4002", "4003"), answer.listings.map { it.id }.toSet())
    }

    @Test
    fun rentalSearch() {
        val search = RentalHomeRequestEvents.ListingsSearch()
        search.refineOptions = RefineOptions(Vertical.RentalHomes)
        val answer = call(search, RentalHomeResponseEvents.ListingsSearch::class.java)
        assertFalse(answer.errorText, answer.hasError())
        assertEquals(setOf("6001", "6002"), answer.listings.map { it.id }.toSet())
    }

    @Test
    fun jobSearch() {
        val search = JobRequestEvents.ListingsSearch()
        search.refineOptions = RefineOptions(Vertical.Jobs)
        val answer = call(search, JobResponseEvents.ListingsSearch::class.java)
        assertFalse(answer.errorText, answer.hasError())
        // Thirteen ids are expected: 7001 to 7003, plus the ten built as strings from 7101..7110.
        assertEquals(setOf("7001", "7002", "7003") + (7101..7110).map { "$it" }, answer.listings.map { it.id }.toSet())
    }

    @Test
    fun communitySearch() {
        val search = CommunityRequestEvents.ListingsSearch()
        search.refineOptions = RefineOptions(Vertical.Communities)
        val answer = call(search, CommunityResponseEvents.ListingsSearch::class.java)
        assertFalse(answer.errorText, answer.hasError())
        assertEquals(setOf("9001", "9002"), answer.listings.map { it.id }.toSet())
    }

    @Test
    fun servicesSearchAndCoupons() {
        val search = ServiceRequestEvents.ListingsSearch()
        search.refineOptions = RefineOptions(Vertical.Services)
        val answer = call(search, ServiceResponseEvents.ListingsSearch::class.java)
        assertFalse(answer.errorText, answer.hasError())
        assertEquals(setOf("8001", "8002", "8003"), answer.listings.map { it.id }.toSet())

        val coupons = ServiceRequestEvents.Coupons()
        coupons.listingId = "8001"
        // Coupons are asked for one listing id; 8001 has a single coupon, 1401.
        assertEquals(listOf("1401"), call(coupons, ServiceResponseEvents.Coupons::class.java).coupons.map { it.id })
    }

    @Test
    fun favouritesNeedASignedInMember() {
        val listing = call(GeneralRequestEvents.ListingDetail("2001"), GeneralResponseEvents.ListingDetail::class.java).listing!!
        val add = KslRequestEvents.AddFavorite()
        add.listing = listing
        // With memberId empty, the same request is refused with 401.
        val refused = call(add, KslResponseEvents.AddFavorite::class.java)
        assertTrue(refused.hasError())
        assertEquals(401, refused.status)

        // Signing in here means setting both user fields; no login call is made.
        AppData.getCurrentUser().memberId = "5002"
        AppData.getCurrentUser().persistent = "persist-5002"
        // A new AddFavorite is built for the signed-in retry rather than reposting the refused
        // one.
        val again = KslRequestEvents.AddFavorite()
        again.listing = listing
        assertFalse(call(again, KslResponseEvents.AddFavorite::class.java).hasError())
        // Built with no arguments, yet it lists 2001: the favourite just added for member 5002.
        val favourites = call(GeneralRequestEvents.UserFavoriteListingsSearch(),
                GeneralResponseEvents.UserFavoriteListingsSearch::class.java)
        assertEquals(listOf("2001"), favourites.listings!!.map { it!!.id })
    }

    @Test
    fun aPlacedListingIsAmongTheMembersListings() {
        AppData.getCurrentUser().memberId = "5001"
        AppData.getCurrentUser().persistent = "persist-5001"
        val listing = GeneralListing()
        listing.title = "Canoe with two paddles"
        listing.description = "Barely used."
        listing.price = "300"
        // null and DEFAULT are passed as the second and third arguments; the answer's listing
        // carries the id the back end assigned.
        val posted = call(GeneralRequestEvents.PostListing(listing, null, Listing.PostType.DEFAULT),
                GeneralResponseEvents.PostListing::class.java)
        assertFalse(posted.errorText, posted.hasError())
        // That assigned id is what the member search below must return.
        val id = posted.listing!!.id

        val search = GeneralRequestEvents.ListingsSearch(
                refine(Vertical.General, ListingTypeMeta.getKeywordSearchKey(Vertical.General), "canoe"))
        // the member's own listings: the public search shows a listing from the next minute on
        search.memberId = "5001"
        assertEquals(listOf(id), call(search, GeneralResponseEvents.ListingsSearch::class.java).listings!!.map { it!!.id })
    }

    @Test
    fun aMemberDeletesOnlyTheirOwnListings() {
        AppData.getCurrentUser().memberId = "5001"
        AppData.getCurrentUser().persistent = "persist-5001"
        val others = GeneralRequestEvents.DeleteListing()
        others.listingId = "2004"
        // 2004 belongs to another member, so deleting it as 5001 is refused with 403.
        val refused = call(others, GeneralResponseEvents.DeleteListing::class.java)
        assertTrue(refused.hasError())
        assertEquals(403, refused.status)

        val own = GeneralRequestEvents.DeleteListing()
        own.listingId = "2005"
        // 2005 is the member's own, so this delete succeeds.
        assertFalse(call(own, GeneralResponseEvents.DeleteListing::class.java).hasError())
        val search = GeneralRequestEvents.ListingsSearch(
                refine(Vertical.General, ListingTypeMeta.getKeywordSearchKey(Vertical.General), "kids"))
        search.memberId = "5001"
        // The member's "kids" search coming back empty is the test's check that the delete took.
        assertTrue(call(search, GeneralResponseEvents.ListingsSearch::class.java).listings!!.isEmpty())
    }

    @Test
    fun eachVerticalsListingDetail() {
        // Each vertical's detail request sets listingId after construction and must return the
        // listing with that same id.
        assertEquals("3001", call(CarRequestEvents.ListingDetail().apply { listingId = "3001" },
                CarResponseEvents.ListingDetail::class.java).listing.id)
        assertEquals("4001", call(HomeRequestEvents.ListingDetail().apply { listingId = "4001" },
                HomeResponseEvents.ListingDetail::class.java).listing.id)
        assertEquals("6001", call(RentalHomeRequestEvents.ListingDetail().apply { listingId = "6001" },
                RentalHomeResponseEvents.ListingDetail::class.java).listing.id)
        assertEquals("7001", call(JobRequestEvents.ListingDetail().apply { listingId = "7001" },
                JobResponseEvents.ListingDetail::class.java).listing.id)
        assertEquals("9001", call(CommunityRequestEvents.ListingDetail().apply { listingId = "9001" },
                CommunityResponseEvents.ListingDetail::class.java).listing.id)
        assertEquals("8001", call(ServiceRequestEvents.ListingDetail().apply { listingId = "8001" },
                ServiceResponseEvents.ListingDetail::class.java).listing.id)
    }

    @Test
    fun carAndHomeFavouritesOfTheMember() {
        AppData.getCurrentUser().memberId = "5002"
        AppData.getCurrentUser().persistent = "persist-5002"
        // perPage is 12 on both requests; member 5002 has one favourite car, 3001.
        val cars = CarRequestEvents.UserFavoriteListingsSearch().apply { perPage = 12 }
        assertEquals(listOf("3001"), call(cars, CarResponseEvents.UserFavoriteListingsSearch::class.java).listings.map { it.id })
        // the homes favourites count their pages from 1
        val homes = HomeRequestEvents.UserFavoriteListingsSearch().apply { perPage = 12 }
        assertEquals(listOf("4001"), call(homes, HomeResponseEvents.UserFavoriteListingsSearch::class.java).listings.map { it.id })
    }
}
