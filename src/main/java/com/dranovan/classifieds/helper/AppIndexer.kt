/*
 * Reports to Firebase App Indexing what the user is viewing: a search results page built from
 * refine options, or a single listing. At most one search URI and one listing are tracked as open,
 * and starting a new one first ends the previous action, so each start is paired with an end. Stop
 * calls end an action only when their argument matches the tracked one, and mismatched stops are
 * ignored. Share and like are reported as one-shot actions, and any of these can be shown first in
 * a debug alert.
 */
package com.dranovan.classifieds.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.FirebaseUserActions
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.RefineConverter
import com.dranovan.classifieds.model.RefineOptions

object AppIndexer {
    /**
     * When true, starting a search or listing view and sharing or liking a listing each show a
     * dialog with the action, title and URL before reporting.
     */
    var displayDebugAlerts = false

    /**
     * URI of the search page whose view action is open, or null; startSrp compares against it to
     * skip duplicate starts.
     */
    private var curSrpUri: Uri? = null
    /**
     * Kept so startSrp can pass stopSrp the same options and rebuild the matching URI when ending
     * the previous page.
     */
    private var curSrpRefineOptions: RefineOptions? = null

    private var curListing: Listing? = null

    /**
     * Returns without reporting when there is no context or the options give no URI; calling again
     * for the same page does nothing, so the action is not restarted.
     */
    fun startSrp(refineOptions: RefineOptions?, context: Context?) {
        if (context == null) return
        val converter = RefineConverter.create(refineOptions)
        val uri = converter?.toUri() ?: return
        if (uri == curSrpUri) return

        // Must run before curSrpUri is overwritten, because stopSrp only ends the action whose URI
        // equals the tracked one.
        if (curSrpUri != null)
            stopSrp(curSrpRefineOptions, context)

        curSrpUri = uri
        curSrpRefineOptions = refineOptions

        if (displayDebugAlerts) showDebugAlert("View", converter.toTitle(), uri.toString(), context)
        FirebaseUserActions.getInstance(context)
            .start(getSrpViewAction(converter.toTitle() ?: "", uri))
    }

    /**
     * The URI is rebuilt from the options and compared with the tracked one; a stop for any other
     * page leaves the state untouched.
     */
    fun stopSrp(refineOptions: RefineOptions?, context: Context?) {
        if (context == null) return
        val converter = RefineConverter.create(refineOptions)
        val uri = converter?.toUri() ?: return
        if (curSrpUri != uri) return

        curSrpUri = null
        curSrpRefineOptions = null

        FirebaseUserActions.getInstance(context)
            .end(getSrpViewAction(converter.toTitle() ?: "", uri))
    }

    fun startListing(listing: Listing, context: Context?) {
        if (context == null) return

        // A Realm object that has been deleted or whose Realm is closed can't be read, so it is
        // dropped before its id is accessed; non-Realm listings are kept.
        if ((curListing as? io.realm.RealmObject)?.isValid() == false) curListing = null
        // Same id means the same listing is already open, so no new action starts.
        if (listing.id != curListing?.id) {
            curListing?.let { stopListing(it, context) }
            curListing = listing

            if (displayDebugAlerts) showDebugAlert("View", listing.listingDetailTitle, listing.listingUrl, context)

            // When the listing lacks a title or URL no action is sent, yet it is still tracked as
            // current.
            getListingViewAction(listing)?.let {
                FirebaseUserActions.getInstance(context).start(it)
            }
        }
    }

    fun stopListing(listing: Listing, context: Context?) {
        if (context == null) return
        if ((curListing as? io.realm.RealmObject)?.isValid() == false) curListing = null
        // Matching here is by listingUrl, while startListing compares ids; a listing with another
        // URL is ignored.
        if (curListing?.listingUrl != listing.listingUrl) return

        curListing = null

        getListingViewAction(listing)?.let {
            FirebaseUserActions.getInstance(context).end(it)
        }
    }

    fun shareListing(listing: Listing, context: Context?) {
        if (context == null) return
        if (displayDebugAlerts) showDebugAlert("Share", listing.listingDetailTitle, listing.listingUrl, context)

        // Reported with a single end call and no start; the tracked listing is not changed.
        getListingAction("ShareAction", listing)?.let {
            FirebaseUserActions.getInstance(context).end(it)
        }
    }

    fun favoriteListing(listing: Listing, context: Context?) {
        if (context == null) return
        if (displayDebugAlerts) showDebugAlert("Like", listing.listingDetailTitle, listing.listingUrl, context)

        getListingAction("LikeAction", listing)?.let {
            FirebaseUserActions.getInstance(context).end(it)
        }
    }

    // Private

    private fun getSrpViewAction(title: String, uri: Uri): Action {
        // A search page is reported as a view whose object is the title and the URI string.
        return Action.Builder("ViewAction")
            .setObject(title, uri.toString())
            .build()
    }

    private fun getListingViewAction(listing: Listing): Action? {
        return getListingAction("ViewAction", listing)
    }

    /**
     * Returns null when the title or URL is missing, and callers then report nothing.
     */
    private fun getListingAction(action: String, listing: Listing): Action? {
        if (listing.listingDetailTitle == null || listing.listingUrl == null) {
            return null
        }
        return Action.Builder(action)
            .setObject(listing.listingDetailTitle!!, listing.listingUrl!!)
            .build()
    }


    // Debugging

    private fun showDebugAlert(action: String, title: String?, url: String?, context: Context?) {
        if (context == null) return

        val message = "ACTION:" + action +
                "\nTITLE: " + title +
                "\nURL: " + url
        AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton("Launch URL") { _, _ ->
                val testLaunch =
                    Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
                testLaunch.data = Uri.parse(url)
                context.startActivity(testLaunch)
            }
            .show()
    }

}
