/*
 * Unit tests for ListingHelper's rules. They cover how photo JSON becomes photo URLs, when a
 * listing can be edited, which contact actions need a login, and how favourites and drafts are
 * found in the Realm store. The last two tests set up DataStore themselves and write listings with
 * copyToRealmOrUpdate before they query.
 */
package com.dranovan.classifieds.helper

import android.app.Application
import org.robolectric.RuntimeEnvironment
import appcontext.AppContextProvider
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.RentalHomeListing
import com.dranovan.classifieds.model.Vertical
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

/** ListingHelper's rules for photos, editing, contact login and stored favourites. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ListingHelperTest {

    @Before
    fun setUp() {
        // ListingHelper's calls depend on the application context being registered first.
        AppContextProvider.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun photosTakeTheIdExceptForRentalsAndTheFirstIsTheDefault() {
        // Each photo carries both an id and a url, so the results below show which of the two each
        // kind of listing keeps.
        val json = JsonParser().parse("""{"photo":[{"id":"a1","url":"http://img/a.jpg"},{"id":"b2","url":"http://img/b.jpg"}]}""").asJsonObject
        val general = GeneralListing()
        ListingHelper.setPhotosFromJson(general, json)
        // For a general listing, the photo "url" is filled from the JSON id.
        assertEquals(listOf("a1", "b2"), general.photos!!.map { it.url })
        assertEquals("a1", general.defaultImageUrl)

        val rental = RentalHomeListing()
        ListingHelper.setPhotosFromJson(rental, json)
        // A rental listing keeps the real URLs instead.
        assertEquals(listOf("http://img/a.jpg", "http://img/b.jpg"), rental.photos!!.map { it.url })
    }

    @Test
    fun aPostedListingIsLockedForFiveMinutesButADraftIsNot() {
        val listing = GeneralListing()
        // A POSTED phase alone is enough to block editing.
        listing.setPhase(Listing.Phase.POSTED)
        assertFalse(ListingHelper.canEditListing(listing))
        listing.setPhase(Listing.Phase.DEFAULT)
        // Posted 4 minutes ago, which is inside the five-minute lock.
        listing.postedDate = Date(System.currentTimeMillis() - 4 * 60 * 1000)
        assertFalse(ListingHelper.canEditListing(listing))
        // Posted 6 minutes ago, which is past the lock.
        listing.postedDate = Date(System.currentTimeMillis() - 6 * 60 * 1000)
        assertTrue(ListingHelper.canEditListing(listing))
        listing.setPhase(Listing.Phase.DRAFT)
        // A draft stays editable even with a posted date of now.
        listing.postedDate = Date()
        assertTrue(ListingHelper.canEditListing(listing))
    }

    @Test
    fun aGuestNeedsToLogInToContactGeneralSellersAndToEmailAnyButJobs() {
        val general = GeneralListing()
        val job = JobListing()
        // A guest must log in to call a general seller, but not to call or email about a job.
        assertTrue(ListingHelper.doesContactActionNeedLogin(general, ListingHelper.ContactType.Call))
        assertFalse(ListingHelper.doesContactActionNeedLogin(job, ListingHelper.ContactType.Call))
        assertFalse(ListingHelper.doesContactActionNeedLogin(job, ListingHelper.ContactType.Email))
        // Emailing a car seller does need a login.
        assertTrue(ListingHelper.doesContactActionNeedLogin(CarListing(), ListingHelper.ContactType.Email))
    }

    @Test
    fun aStoredFavouriteIsFoundForItsVerticalOnly() {
        DataStore.init(RuntimeEnvironment.getApplication())
        val realm = DataStore.getRealm()
        val car = CarListing()
        car.id = "car-1"
        car.favorite = true
        // This write is an upsert keyed on the listing's id.
        realm.executeTransaction { it.copyToRealmOrUpdate(car) }

        assertTrue(ListingHelper.isListingStoredFavorited(realm, Vertical.Cars, "car-1"))
        // The lookup is scoped by vertical, so the same id under General is not found.
        assertFalse(ListingHelper.isListingStoredFavorited(realm, Vertical.General, "car-1"))
        assertTrue(ListingHelper.getListingInRealm(realm, Vertical.Cars, "car-1") is CarListing)
    }

    @Test
    fun storedDraftsHaveDraftIdsAndListNewestFirst() {
        DataStore.init(RuntimeEnvironment.getApplication())
        val realm = DataStore.getRealm()
        val older = GeneralListing()
        val newer = GeneralListing()
        listOf(older, newer).forEachIndexed { i, draft ->
            draft.populateWithDraftId()
            draft.setPhase(Listing.Phase.DRAFT)
            draft.createdDate = Date(1_000L * (i + 1))
            realm.executeTransaction { it.copyToRealmOrUpdate(draft) }
        }
        val posted = GeneralListing()
        posted.id = "posted-1"
        posted.setPhase(Listing.Phase.POSTED)
        realm.executeTransaction { it.copyToRealmOrUpdate(posted) }

        // The posted listing is filtered out by phase. With false as the last argument, the drafts
        // come back newest first.
        val drafts = GeneralListing.queryListings(realm, Listing.Phase.DRAFT, false).map { (it as Listing).id }
        assertEquals(listOf(newer.id, older.id), drafts)
        assertTrue(drafts.all { ListingHelper.hasDraftListingId(it) })
        assertFalse(ListingHelper.hasDraftListingId(posted.id))
    }
}
