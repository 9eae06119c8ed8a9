/*
 * Collects helpers shared by listing screens: filling a listing's photos and default image from a
 * JSON payload, appending image-size query filters to photo URLs based on their host path,
 * launching contact, map, web, apply and update intents, and answering Realm lookups and login or
 * edit rules. Contact handlers send analytics events and post fraud or lead requests through the
 * activity when it implements ApiRequester. They then hand off to another app or screen. The Realm
 * helpers share getListingInRealm, which picks the model class from the vertical, so a vertical
 * without a case there is never found. The current user's login state is read from AppData, and
 * for job applications the listing is written to AppData before the next activity starts.
 */
package com.dranovan.classifieds.helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.apply.ApplyForJobActivity
import com.dranovan.classifieds.api.ApiRequester
import com.dranovan.classifieds.ui.activities.BrowserActivity
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.analytics.AnalyticsFormat
import com.dranovan.classifieds.api.event.FraudRequestEvents
import com.dranovan.classifieds.api.event.ServiceRequestEvents
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.CommunityListing
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.FraudEvent
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.HomeListing
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.ListingSerializable
import com.dranovan.classifieds.model.Photo
import com.dranovan.classifieds.model.RentalHomeListing
import com.dranovan.classifieds.model.ServiceListing
import com.dranovan.classifieds.model.Vertical
import io.realm.Realm
import io.realm.RealmList
import java.io.Serializable
import java.util.Date
import java.util.UUID

object ListingHelper {

    /**
     * Fills l.photos and l.defaultImageUrl from o. It looks for an array under "photo", then
     * "images", then "imageUrls", and uses the first key present. Without any array it falls back
     * to a single string under "photo", "image" or "primaryImage". Photos are appended to any
     * existing list, so calling this twice on the same listing adds each photo twice. A null list
     * is created before the first add.
     */
    @JvmStatic
    fun setPhotosFromJson(l: Listing, o: JsonObject?) {
        var photoJsonArray = JsonHelper.getJsonArrayUnderObject(o, "photo")
        if (photoJsonArray == null) {
            photoJsonArray = JsonHelper.getJsonArrayUnderObject(o, "images")
        }
        if (photoJsonArray == null) {
            photoJsonArray = JsonHelper.getJsonArrayUnderObject(o, "imageUrls")
        }

        // Each element is turned into text and unescaped. It is then either read as an object
        // holding a URL field or kept as a raw URL string; an element that is neither adds
        // nothing.
        if (photoJsonArray != null) {
            // isFirst counts object elements only. The first object overwrites defaultImageUrl
            // even if an earlier raw URL element set it, and even if the object's own URL came out
            // empty.
            var isFirst = true
            for (photosElement in photoJsonArray) {
                // A string element prints with surrounding quotes and may contain \" or \/
                // escapes. The regex removes at most one quote at each end, and the next two
                // replacements undo those escapes so the text can be re-parsed as JSON or used
                // directly as a URL.
                var jsonStr: String? = photosElement.toString()

                // Remove quotes at the start and end of the string, and instances of escaped quotes
                jsonStr = jsonStr?.replace("^\"|\"$".toRegex(), "")
                jsonStr = jsonStr?.replace("\\\"", "\"")
                jsonStr = jsonStr?.replace("\\/", "/")

                // Try to parse as a json object first
                var parsedPhotoEntity: JsonElement? = null
                try {
                    // Parse failures are only logged. parsedPhotoEntity then stays null and the
                    // element is tried as a raw URL below.
                    parsedPhotoEntity = JsonParser().parse(jsonStr)
                } catch (e: Exception) {
                    Log.e("ListingHelper", e.toString())
                }

                if (parsedPhotoEntity != null) {
                    // When the parsed element does not yield an object, the element is skipped.
                    // The raw-URL branch only runs when parsing gave null, not when it gave a
                    // non-object.
                    val photoObject = JsonHelper.jsonObjectFromElement(parsedPhotoEntity)
                    if (photoObject != null) {
                        // If is parsed json object, try to grab the id, which we can use to form the url
                        var photoUrl = JsonHelper.getStringFromObject(photoObject, "id", "")
                        // For RentalHomes the url field is read even when an id is present, so the
                        // id only counts for other verticals. The id string itself is what gets
                        // stored as the photo URL.
                        if (photoUrl.isNullOrEmpty() || l.vertical === Vertical.RentalHomes) {
                            // If there's no id, fall back to the url
                            photoUrl = JsonHelper.getStringFromObject(photoObject, "url", "")
                        }

                        // If both id and url fields fail, try to grab the ksl images url
                        if (TextUtils.isEmpty(photoUrl)) {
                            photoUrl = JsonHelper.getStringFromObject(photoObject, "ksl_url", "")
                        }

                        // If this is the first one, set it to the default url
                        if (isFirst) {
                            l.defaultImageUrl = photoUrl
                            isFirst = false
                        }

                        // Add the constructed photo url
                        if (l.photos == null) {
                            l.photos = RealmList()
                        }
                        // A photo is added for every object element, even when the id, url and
                        // third fallback field were all empty.
                        l.photos!!.add(Photo.photoWithUrl(photoUrl))
                    }
                } else if (jsonStr!!.isNotEmpty()) {
                    // If the json parse failed, then check to see if we have a raw url
                    val imageUrl = jsonStr.lowercase()
                    // The "http" test is case-insensitive because it runs on the lowercase copy,
                    // but the original-case text is what gets stored. Unlike the object branch,
                    // this sets defaultImageUrl only if it is still null, which includes a value
                    // present before the call.
                    if (imageUrl.contains("http")) {
                        if (l.photos == null) {
                            l.photos = RealmList()
                        }

                        if (l.defaultImageUrl == null) {
                            l.defaultImageUrl = jsonStr
                        }

                        l.photos!!.add(Photo.photoWithUrl(jsonStr))
                    }
                }
            }
        } else {
            // See if we have a raw image url as a string
            var imageUrl = JsonHelper.getStringFromObject(o, "photo", null)
            if (imageUrl == null) {
                imageUrl = JsonHelper.getStringFromObject(o, "image", null)
            }

            if (imageUrl == null) {
                imageUrl = JsonHelper.getStringFromObject(o, "primaryImage", null)
            }

            if (imageUrl != null) {
                if (l.photos == null) {
                    l.photos = RealmList()
                }
                l.defaultImageUrl = imageUrl
                l.photos!!.add(Photo.photoWithUrl(imageUrl))
            }
        }
    }

    /**
     * Applies the thumbnail size filter to the listing's default image. A null or empty default
     * comes back unchanged.
     */
    @JvmStatic
    fun getThumbnailUrl(listing: Listing): String? {
        return getThumbnailUrlWithFilter(listing.defaultImageUrl, listing)
    }

    /**
     * Returns the filtered URL of photos[photoIndex] only when the listing has a non-empty default
     * image and the index is below the photo count. Otherwise it returns the raw default image URL
     * without any filter. The bound check is upper only, so callers must pass an index of 0 or
     * more.
     */
    fun getThumbnailUrl(listing: Listing, photoIndex: Int): String? {
        if (!listing.defaultImageUrl.isNullOrEmpty() && listing.photos != null && photoIndex < listing.photos!!.size) {
            return getThumbnailUrl(listing.photos!![photoIndex], listing)
        }

        return listing.defaultImageUrl
    }

    /**
     * A null photo gives null. Otherwise the photo's URL goes through the thumbnail filter, which
     * uses listing only to tell community listings apart.
     */
    fun getThumbnailUrl(photo: Photo?, listing: Listing): String? {
        return if (photo == null) {
            null
        } else getThumbnailUrlWithFilter(photo.url, listing)

    }

    private fun getThumbnailUrlWithFilter(originalUrl: String?, listing: Listing): String? {
        var url = originalUrl
        // Insert the thumbnail filter
        // Other verticals will want to update this to match their filter
        if (originalUrl == null || originalUrl.isEmpty()) {
            // Do nothing
        } else if (originalUrl.contains("mplace-classifieds")) {
            if (!originalUrl.contains("?filter=classified/mobile_adPic1")) {
                url += "?filter=classified/mobile_adPic1"
            }
        } else if (originalUrl.contains("mplace-jobs")) {
            // Do nothing

        } else if (originalUrl.contains("ksllocal")) {
            if (!originalUrl.contains("?filter=LOC249x165")) {
                url += "?filter=LOC249x165"
            }

        } else if (originalUrl.contains("mplace-homes")) {
            // Community photos get a 460x344 crop. https URLs use the named filter and other URLs
            // use the width/height form. A URL already carrying either form is left as it is.
            // Other homes photos get the 400x300 filter, including community-path photos whose
            // listing is not a CommunityListing.
            if (originalUrl.contains("communities") && listing is CommunityListing) {
                val containsFilter = originalUrl.contains("?filter=homes/460x344_cropped") || originalUrl.contains("?width=460&height=344&operation=smartcrop&type=jpeg")

                if (originalUrl.contains("https") && !containsFilter) {
                    url += "?filter=homes/460x344_cropped"
                } else if (!containsFilter) {
                    url += "?width=460&height=344&operation=smartcrop&type=jpeg"
                }
            } else {
                if (!originalUrl.contains("?filter=marketplace/400x300")) {
                    url += "?filter=marketplace/400x300"
                }
            }
        } else if (originalUrl.contains("mplace-rent")) {
            if (!originalUrl.contains("?width=200&height=200")) {
                url += "?width=200&height=200"
            }
        } else {
            if (!originalUrl.contains("?filter=classified/mobile_adPic1")) {
                url += "?filter=classified/mobile_adPic1"
            }
        }

        return url
    }

    /**
     * A null photo gives null. Otherwise this returns the photo URL with the carousel filter
     * applied.
     */
    @JvmStatic
    fun getCarouselImageUrl(photo: Photo?): String? {
        return if (photo == null) {
            null
        } else getCarouselImageUrlWithFilter(photo.url)

    }

    private fun getCarouselImageUrlWithFilter(originalUrl: String?): String? {
        // Insert the carousel filter
        // Other verticals will want to update this to match their filter
        var url = originalUrl
        if (originalUrl == null || originalUrl.isEmpty()) {
            // Do nothing
        } else if (originalUrl.contains("mplace-classifieds")) {
            if (!originalUrl.contains("?filter=ksl/gallery1")) {
                url += "?filter=ksl/gallery1"
            }
        } else if (originalUrl.contains("mplace-cars")) {
            if (!originalUrl.contains("?filter=ksl/gallery3")) {
                url += "?filter=ksl/gallery3"
            }
        } else if (originalUrl.contains("mplace-jobs")) {
            // Do nothing
        } else if (originalUrl.contains("ksllocal")) {
            if (!originalUrl.contains("?filter=LOC610x458")) {
                url += "?filter=LOC610x458"
            }
        } else if (originalUrl.contains("mplace-homes") && originalUrl.contains("communities")) {
            // Using original size for community homes
        } else if (originalUrl.contains("mplace-rent")) {
            if (!originalUrl.contains("?width=400&height=400")) {
                url += "?width=400&height=400"
            }
        } else {
            // Default fallback
            if (!originalUrl.contains("?filter=ksl/gallery1")) {
                url += "?filter=ksl/gallery1"
            }
        }

        return url
    }

    /**
     * Does nothing for a null listing, and shows a not-supported alert on devices without
     * telephony. Otherwise it sends contact event code 1 if triggerAnalytics is set and posts a
     * call fraud event. It then shows the formatted phone number in a confirm dialog. OK opens the
     * dialer with the raw listing.phone and sends code 3; Cancel sends code 2. Codes 2 and 3 are
     * sent whatever triggerAnalytics says.
     */
    @JvmStatic
    fun handleCallAction(activity: Activity, listing: Listing?, purchaseListing: Listing?, vertical: Vertical?, screenType: String?, triggerAnalytics: Boolean, listingPosition: Int) {
        if (listing == null) {
            return
        }
        val pm = activity.packageManager
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            if (triggerAnalytics) {
                Analytics.triggerContactSellerEvent(1, listing, purchaseListing, vertical, listing.usingBandwidthPhone(), listingPosition)
            }

            // Report fraud if we should
            val baseActivity = activity as? ApiRequester
            if (baseActivity != null) {
                // The fraud event is posted before the confirmation dialog, so it is recorded even
                // if the user cancels. It is only sent when the activity is an ApiRequester.
                val fraudEvent = FraudEvent(FraudEvent.Type.CONTACT_SELLER_CALL)
                fraudEvent.listing = listing
                val fraudEventRequest = FraudRequestEvents.CreateEvent(fraudEvent)
                baseActivity.postApiRequest(fraudEventRequest)
            }

            // ACTION_DIAL only fills in the number in the dialer, so no call permission is needed
            // and the user still has to press call.
            AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(FormatHelper.getPhoneNumber(listing.phone))
                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                        activity.startActivity(Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + listing.phone)))
                        Analytics.triggerContactSellerEvent(3, listing, purchaseListing, vertical, listing.usingBandwidthPhone(), listingPosition)

                        // For Services listings, a lead of type 2 is posted with the screen type
                        // and the screen width and height truncated to Int. This happens only when
                        // the activity implements ApiRequester.
                        if (listing.vertical === Vertical.Services) {
                            val trackLeadEventRequest = ServiceRequestEvents.TrackLead()
                            trackLeadEventRequest.type = 2
                            trackLeadEventRequest.listingId = listing.id

                            trackLeadEventRequest.screenType = screenType
                            trackLeadEventRequest.viewportWidth = DeviceHelper.getScreenWidth(activity).toInt()
                            trackLeadEventRequest.viewportHeight = DeviceHelper.getScreenHeight(activity).toInt()

                            val baseActivity = activity as? ApiRequester
                            baseActivity?.postApiRequest(trackLeadEventRequest)
                        }
                    }
                    .setNegativeButton(R.string.cancel) { dialog, which -> Analytics.triggerContactSellerEvent(2, listing, purchaseListing, vertical, listing.usingBandwidthPhone(), listingPosition) }
                    .show()
        } else {
            DialogHelper.showAlert(activity, activity.resources.getString(R.string.not_supported), activity.resources.getString(R.string.your_device_cant))
        }
    }

    /**
     * Opens an SMS app addressed to the listing's cell number with a prefilled message. It follows
     * the same steps as handleCallAction: a null listing returns, no telephony shows an alert,
     * event code 8 is sent only when triggerAnalytics is set, and a text fraud event is posted.
     * There is no confirm dialog and no analytics event after the SMS app opens.
     */
    @JvmStatic
    fun handleTextAction(activity: Activity, listing: Listing?, purchaseListing: Listing?, vertical: Vertical?, triggerAnalytics: Boolean, listingPosition: Int) {
        if (listing == null) {
            return
        }
        val pm = activity.packageManager
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            if (triggerAnalytics) {
                Analytics.triggerContactSellerEvent(8, listing, purchaseListing, vertical, false, listingPosition)
            }

            // Report fraud if we should
            val baseActivity = activity as? ApiRequester
            // As in the call action, this is posted before the SMS app opens, whether or not a
            // message is then sent.
            if (baseActivity != null) {
                val fraudEvent = FraudEvent(FraudEvent.Type.CONTACT_SELLER_TEXT)
                fraudEvent.listing = listing
                val fraudEventRequest = FraudRequestEvents.CreateEvent(fraudEvent)
                baseActivity.postApiRequest(fraudEventRequest)
            }

                try {
                    // The number comes from activeCellPhone, not phone as in the call action, and
                    // FormatHelper formats it with its second argument set to true. An sms: URI
                    // with ACTION_VIEW lets the user pick the messaging app, and the sms_body
                    // extra carries the text.
                    val phone = FormatHelper.getPhoneNumber(listing.activeCellPhone, true)
                    val smsIntent = Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone, null))

                    val listingTitle = listing.listingDetailTitle
                    val messageText =
                            if (listing.vertical === Vertical.Services) {
                                String.format("Hey %s, I found you on KSL Classifieds. %s", listing.name, listing.listingUrl)
                            } else {
                                var verticalName = ""
                                when {
                                    listing.vertical === Vertical.General -> verticalName = "listing "
                                    listing.vertical === Vertical.Homes -> verticalName = "property "
                                    listing.vertical === Vertical.Communities -> verticalName = "community "
                                    listing.vertical === Vertical.RentalHomes -> verticalName = "rental "
                                }

                                val messageStringBuilder = StringBuilder("I'm interested in your $verticalName")
                                if (listingTitle != null) {
                                    messageStringBuilder.append("\"$listingTitle\"")
                                } else {
                                    messageStringBuilder.append("listing")
                                }
                                messageStringBuilder.append(" on KSL")

                                if (listing.vertical === Vertical.General) {
                                    messageStringBuilder.append(" Classifieds")
                                } else if (listing.vertical === Vertical.Cars) {
                                    messageStringBuilder.append(" Cars")
                                } else if (listing.vertical === Vertical.Homes || listing.vertical === Vertical.Communities || listing.vertical === Vertical.RentalHomes) {
                                    messageStringBuilder.append(" Homes")
                                }

                                // Add last portion of text and url
                                val lastPoint = """
                            .  Is it still available? 
                            ${listing.listingUrl}
                            """.trimIndent()
                                messageStringBuilder.append(lastPoint)

                                messageStringBuilder.toString()
                            }

                    smsIntent.putExtra("sms_body", messageText)
                    // Only ActivityNotFoundException is caught. This covers devices with telephony
                    // but no app for sms: URIs, and shows the same alert as the no-telephony case.
                    activity.startActivity(smsIntent)
                } catch (e: ActivityNotFoundException) {
                    // No app can handle the sms intent
                    DialogHelper.showAlert(activity, activity.resources.getString(R.string.not_supported), activity.resources.getString(R.string.your_device_cant))
                }
        } else {
            // Device has no telephony support
            DialogHelper.showAlert(activity, activity.resources.getString(R.string.not_supported), activity.resources.getString(R.string.your_device_cant))
        }
    }

    /**
     * Sends event code 4 when triggerAnalytics is set. It then takes one of two paths chosen by
     * the vertical argument, not listing.vertical. Jobs open the user's own mail app through a
     * chooser, and every other vertical opens the in-app email screen.
     */
    @JvmStatic
    fun handleEmailAction(activity: Activity, vertical: Vertical, listing: Listing?, purchaseListing: Listing?, screenType: String?, triggerAnalytics: Boolean, listingPosition: Int) {
        if (listing == null) {
            return
        }

        if (triggerAnalytics) {
            Analytics.triggerContactSellerEvent(4, listing, purchaseListing, vertical, false, listingPosition)
        }
        if (vertical === Vertical.Jobs) {
            // jobs contact options process differently for emails
            // Trigger an intent to send the viewer to their email client
            val emailBody = """
                ${listing.listingDetailTitle}
                ${listing.listingUrl}
                """.trimIndent()

            val emailIntent = EmailHelper.makeIntent(listing.email!!, "KSL Jobs", emailBody)
            activity.startActivity(Intent.createChooser(emailIntent, "Send Email"))
        } else {
            // The target activity is named by a string, so the class name must match exactly; the
            // compiler cannot check it. Listings travel as ListingSerializable objects and the
            // vertical travels as its ordinal, so reordering Vertical's constants changes what the
            // receiver reads.
            val emailIntent = Intent().setClassName(activity, "com.dranovan.classifieds.feature.contact.EmailActivity")
            emailIntent.putExtra("EXTRA_LISTING", ListingSerializable.build(listing) as Serializable?)
            emailIntent.putExtra("EXTRA_SCREEN_TYPE", screenType)
            emailIntent.putExtra("EXTRA_LISTING_POSITION", listingPosition)
            emailIntent.putExtra("EXTRA_PURCHASE_LISTING", ListingSerializable.build(purchaseListing) as Serializable?)
            emailIntent.putExtra("EXTRA_ANALYTICS_VERTICAL", vertical.ordinal)

            activity.startActivity(emailIntent)
        }
    }

    /**
     * Acts only for Homes. It logs a GA event for the logo tap, then opens a fixed external
     * home-loans page in whatever app handles that https link.
     */
    @JvmStatic
    fun handlePaymentCalculatorLogoAction(activity: Activity, vertical: Vertical) {
        if (vertical === Vertical.Homes) {
            Analytics.triggerGaEvent("paymentcalculator|maculogo",
                    AnalyticsFormat.getVerticalNameForEvent(vertical), AnalyticsFormat.getMemberIdString())
            val maculogo = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.macu.com/loans/home-loans"))
            activity.startActivity(maculogo)
        }
    }

    /**
     * Does nothing for a null listing or a null or empty webUrl. Contact event code 7 is sent
     * before the view intent starts. For Services listings, a type 3 lead carrying webUrl is
     * posted afterwards, only through an ApiRequester activity. Unlike handleApplyAction, no
     * scheme is added to webUrl.
     */
    @JvmStatic
    fun handleWebAction(activity: Activity, listing: Listing?, webUrl: String?, screenType: String?, listingPosition: Int) {
        if (listing == null) {
            return
        }

        if (!webUrl.isNullOrEmpty()) {
            val web = Intent(Intent.ACTION_VIEW, Uri.parse(webUrl))
            Analytics.triggerContactSellerEvent(7, listing, listingPosition)
            activity.startActivity(web)

            if (listing.vertical === Vertical.Services) {
                val trackLeadEventRequest = ServiceRequestEvents.TrackLead()
                trackLeadEventRequest.type = 3
                trackLeadEventRequest.listingId = listing.id
                trackLeadEventRequest.listingUrl = webUrl

                trackLeadEventRequest.screenType = screenType
                trackLeadEventRequest.viewportWidth = DeviceHelper.getScreenWidth(activity).toInt()
                trackLeadEventRequest.viewportHeight = DeviceHelper.getScreenHeight(activity).toInt()

                val baseActivity = activity as? ApiRequester
                baseActivity?.postApiRequest(trackLeadEventRequest)
            }
        }
    }

    /**
     * Logs a GA event whose label pipe-joins the member id, builder, community and listing ids. It
     * then opens tourUrl inside the app's BrowserActivity through the ARG_URL extra rather than in
     * an external browser.
     */
    @JvmStatic
    fun handleVirtualTourAction(activity: Activity, listingId: String?, tourUrl: String?, communityId: String?, builderMid: String?) {
        Analytics.triggerGaEvent("more info|virtual tour",
                AnalyticsFormat.getVerticalNameForEvent(Vertical.Communities),
                AnalyticsFormat.pipesConcatForFormat(*arrayOf(AnalyticsFormat.getMemberIdString(), builderMid, communityId, listingId)))
        val browserIntent = Intent(activity, BrowserActivity::class.java)
        browserIntent.putExtra("ARG_URL", tourUrl)
        activity.startActivity(browserIntent)
    }

    @JvmStatic
    fun handleApplyAction(activity: Activity, jobListing: JobListing, category: String?) {
        // Check if a url is on the listing, if so just open it
        // Otherwise trigger the application dialog
        val applicationUrl = jobListing.applicationUrl
        if (!applicationUrl.isNullOrEmpty()) {

            // Add http:// if needed
            var fixedUrl = applicationUrl
            if (!fixedUrl.contains("://")) {
                fixedUrl = "http://$fixedUrl"
            }

            val appIntent = Intent(android.content.Intent.ACTION_VIEW)
            appIntent.data = Uri.parse(fixedUrl)
            activity.startActivity(appIntent)
        } else {
            val applyForJobIntent = Intent(activity, ApplyForJobActivity::class.java)
            applyForJobIntent.putExtra("EXTRA_CATEGORY_NAME", category)
            // The listing reaches ApplyForJobActivity through the shared AppData.viewingListing
            // field rather than an intent extra. It is assigned before startActivity so it is in
            // place when the new screen starts.
            AppData.viewingListing = jobListing
            activity.startActivity(applyForJobIntent)
        }
    }

    /**
     * The address source and the analytics event depend on both the vertical argument and the
     * listing's type. Any other pairing leaves addressString null, so no map opens and nothing is
     * logged.
     */
    fun handleMapAction(activity: Activity, vertical: Vertical, listing: Listing?) {
        if (listing == null) {
            return
        }

        // Check to see if we have a valid address
        var addressString: String? = null
        if (vertical === Vertical.Homes && listing is HomeListing) {
            addressString = listing.listingDetailTitle
            Analytics.triggerListingGaEvent("map open", AnalyticsFormat.pipeSeparateHomeListingAddress(listing), AnalyticsFormat.getMemberPosterListingIdString(listing), AnalyticsFormat.formatListingPriceAsLong(listing))
        } else if (vertical === Vertical.RentalHomes && listing is RentalHomeListing) {
            addressString = listing.fullAddress
            Analytics.triggerGaEvent(addressString + "|map open", "for rent",
                    AnalyticsFormat.getMemberPosterListingIdString(listing))
        } else if (vertical === Vertical.Communities && listing is CommunityListing) {
            addressString = listing.fullAddress
            Analytics.triggerListingGaEvent(listing.listingDetailTitle + "|map open", "new communities", AnalyticsFormat.getMemberPosterListingIdString(listing),
                    AnalyticsFormat.formatListingPriceAsLong(listing))
        } else if (vertical === Vertical.Services && listing is ServiceListing) {
            addressString = FormatHelper.getAddress(listing.address, listing.address2, listing.city, listing.state, listing.zip)
            Analytics.triggerListingGaEvent("map open", AnalyticsFormat.pipeSeparateListingAddress(listing.address, listing.address2, listing.city, listing.state, listing.zip), AnalyticsFormat.getMemberPosterListingIdString(listing),
                    AnalyticsFormat.formatListingPriceAsLong(listing))
        }

        if (addressString != null) {
            try {
                // A geo: URI with a fixed coordinate pair and a q= query asks the map app to
                // search for the address near that point. Uri.encode escapes spaces, commas and
                // other reserved characters. Without an app for geo: URIs, the not-installed alert
                // shows instead.
                val gmmIntentUri = Uri.parse("geo:40.7608,-111.8910?q=" + Uri.encode(addressString))
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                activity.startActivity(mapIntent)
            } catch (e: ActivityNotFoundException) {
                DialogHelper.showAlert(activity, activity.resources.getString(R.string.not_supported), activity.resources.getString(R.string.maps_not_installed))
            }

        }
    }

    /**
     * Shows a fixed update dialog. Update opens the app's store page through the market: scheme
     * and, if no app handles that, the same page over http in a browser. Cancel has a null
     * listener, so it only dismisses the dialog.
     */
    fun handleAppUpdateAction(activity: Activity) {
        // Trigger the google play store to update the app

        // Trigger an alert dialog to update
        val alertDialog = AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_update_required))
                .setMessage(activity.getString(R.string.app_update_messenger))
                .setPositiveButton(activity.getString(R.string.update)) { dialog, which ->
                    try {
                        //Open the Google Play app to update
                        activity.startActivity(Intent(
                                Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                    } catch (anfe: android.content.ActivityNotFoundException) {
                        //Google Play app is not installed, open the store link in a browser
                        activity.startActivity(Intent(
                                Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.packageName)))
                    }
                }
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .create()

        alertDialog.show()
    }

    /**
     * Queries the model class for the vertical by its "id" field and returns the first match, or
     * null. Services and a null vertical have no case and always return null. Realm's findFirst
     * returns a managed object tied to this Realm instance and its thread.
     */
    @JvmStatic
    fun getListingInRealm(realm: Realm, vertical: Vertical?, listingId: String?): Listing? {
        // Quick return
        if (listingId == null) {
            return null
        }

        var foundListing: Listing? = null
        when (vertical) {
            Vertical.General -> foundListing = realm.where(GeneralListing::class.java).equalTo("id", listingId).findFirst()
            Vertical.Cars -> foundListing = realm.where(CarListing::class.java).equalTo("id", listingId).findFirst()
            Vertical.Homes -> foundListing = realm.where(HomeListing::class.java).equalTo("id", listingId).findFirst()
            Vertical.Jobs -> foundListing = realm.where(JobListing::class.java).equalTo("id", listingId).findFirst()
            Vertical.Communities -> foundListing = realm.where(CommunityListing::class.java).equalTo("id", listingId).findFirst()
            Vertical.RentalHomes -> foundListing = realm.where(RentalHomeListing::class.java).equalTo("id", listingId).findFirst()
            else -> {}
        }

        return foundListing
    }

    @JvmStatic
    fun hasListingInRealm(realm: Realm, vertical: Vertical?, listingId: String?): Boolean {
        // True only when getListingInRealm finds a stored listing. It is false for a null id and
        // for every vertical that lookup does not query.
        return listingId != null && getListingInRealm(realm, vertical, listingId) != null
    }

    /**
     * Adds a favorite == true condition to the id query. Only General, Cars, Homes and Jobs are
     * queried, so Communities, RentalHomes and Services report false even when the listing is
     * stored as a favorite.
     */
    @JvmStatic
    fun isListingStoredFavorited(realm: Realm, vertical: Vertical?, listingId: String?): Boolean {
        if (listingId == null) {
            return false
        }

        when (vertical) {
            Vertical.General -> return realm.where(GeneralListing::class.java).equalTo("id", listingId).equalTo("favorite", true).findFirst() != null
            Vertical.Cars -> return realm.where(CarListing::class.java).equalTo("id", listingId).equalTo("favorite", true).findFirst() != null
            Vertical.Homes -> return realm.where(HomeListing::class.java).equalTo("id", listingId).equalTo("favorite", true).findFirst() != null
            Vertical.Jobs -> return realm.where(JobListing::class.java).equalTo("id", listingId).equalTo("favorite", true).findFirst() != null
            else -> {}
        }

        return false
    }

    /**
     * Each call returns a new id, "draft_" followed by a random UUID, so a caller must keep the id
     * it creates to refer to the same draft again.
     */
    @JvmStatic
    fun getDraftListingId(): String {
            // Return a random unique id for a draft listing
            val draftId = UUID.randomUUID()
            return "draft_$draftId"
        }

    @JvmStatic
    fun hasDraftListingId(id: String?): Boolean {
        // Matches "draft_" anywhere in the id, not only as a prefix. A null id gives false.
        return id != null && id.contains("draft_")
    }

    /**
     * Sets the same flag on every listing in the list. A null list is a no-op.
     */
    fun setNeedsExtraPopulate(needsExtraPopulate: Boolean, listings: List<Listing>?) {
        if (listings != null) {
            for (listing in listings) {
                listing.setNeedsExtraPopulate(needsExtraPopulate)
            }
        }
    }

    /**
     * Returns a new, empty model object of the vertical's class. A null vertical falls back to
     * General, and Services, which has no case here, also gets a GeneralListing.
     */
    fun blankListingForVertical(vertical: Vertical?): Listing {
        val verticalForLoading = vertical ?: Vertical.General
        when (verticalForLoading) {
            Vertical.General -> return GeneralListing()
            Vertical.Cars -> return CarListing()
            Vertical.Homes -> return HomeListing()
            Vertical.Jobs -> return JobListing()
            Vertical.Communities -> return CommunityListing()
            Vertical.RentalHomes -> return RentalHomeListing()
            else -> {}
        }
        return GeneralListing()
    }

    /**
     * Null listings and sold general listings never qualify. Rental homes need status activeFree
     * and at least 14 active days, so a count of exactly 14 qualifies.
     */
    fun listingEligibleForRenew(listing: Listing?): Boolean {
        if (listing == null) {
            return false
        }

        // Check to don't show for sold items
        if (listing is GeneralListing && listing.isSold) {
            return false
        }

        // Show if older than 2 weeks; rental homes need to be active free for at least 14 days
        if (listing is RentalHomeListing) {
            return listing.getStatus() == "activeFree" && listing.getActiveDays() >= 14
        } else {
            val now = Date()
            val createdDate = listing.createdDate
            // 1000L * 60 * 60 * 24 * 14 is 1,209,600,000 ms, or 14 days. The comparison is strict,
            // so a listing created exactly 14 days ago is not yet eligible. A missing created date
            // never qualifies.
            return createdDate != null && createdDate.time + 1000L * 60L * 60L * 24L * 14L < now.time
        }
    }

    /**
     * The match ignores case, so "Free" and "FREE" both count. A null category or a null name
     * gives false.
     */
    fun isCategoryFree(category: Category?): Boolean {
        return category != null && category.name != null && category.name.equals("free", ignoreCase = true)
    }

    /**
     * Contact channels passed to doesContactActionNeedLogin. Only Email changes the outcome there.
     */
    enum class ContactType {
        Call,
        Text,
        Email
    }

    /**
     * Logged-in users never need to log in. For logged-out users, email needs login on every
     * vertical except Jobs, and calls and texts follow isLoginRequiredForContact. Example: a
     * logged-out user texting a dealer's car listing gets false, but emailing the same listing
     * gets true.
     */
    fun doesContactActionNeedLogin(listing: Listing, contactType: ContactType): Boolean {
        // Login required
        // 1. Not logged in, and listing is general
        // 2. Not logged in, and listing is car and not from a dealer
        if (AppData.getCurrentUser().isLoggedIn) {
            return false
        }

        // If email contact type is involved, and the vertical is not Jobs, then return true (login required)
        if (contactType === ContactType.Email && listing.vertical !== Vertical.Jobs) {
            return true
        }

        return isLoginRequiredForContact(listing)
    }

    /**
     * General is matched by listing.vertical and checked first; the other branches go by listing
     * type. The when stops at the first matching branch, so a listing that fits two branches is
     * judged by the earlier one. Private car sellers, homes outside an agency or community, and
     * rentals with no company name need login. A null listing, or one matching no branch, does
     * not.
     */
    fun isLoginRequiredForContact(listing: Listing?): Boolean {
        when {
            listing?.vertical === Vertical.General -> return true
            listing is CarListing -> {
                // Case when not a dealer
                if (!listing.isDealer) {
                    return true
                }
            }
            listing is HomeListing -> {
                // Case when not part of an agency listing
                if (!listing.isAgencyOrCommunityListing) {
                    return true
                }
            }
            listing is RentalHomeListing -> {
                // Case when not part of a company listing
                val companyName = listing.companyName
                if (companyName == null || companyName.isEmpty()) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * True when the vertical supports the message center and the user is either logged in or
     * looking at a listing that needs no login. Unsupported verticals always give false.
     */
    fun isMessageCenterContactOption(listing: Listing?, vertical: Vertical): Boolean {
        if (isMessageCenterSupported(vertical)) {
            // Must either be logged in, or pass the require reg check
            if (AppData.getCurrentUser().isLoggedIn || !isLoginRequiredForContact(listing)) {
                return true
            }
        }

        return false
    }

    fun isMessageCenterSupported(vertical: Vertical): Boolean {
        // Jobs and Services are not in the list, so they are never supported. The list is rebuilt
        // on every call.
        val supportedVerticalList = listOf(Vertical.General, Vertical.Cars, Vertical.Homes, Vertical.RentalHomes, Vertical.Communities)
        return supportedVerticalList.contains(vertical)
    }

    /**
     * Returns the same instance it was given, not a new object. When a stored listing with the
     * same id exists for the vertical, that listing's phase is written onto the incoming one, so
     * the locally stored phase replaces whatever the detail response carried.
     */
    @JvmStatic
    fun safeCopyListingFromDetailResponse(vertical: Vertical?, listing: Listing?): Listing? {
        if (listing == null) {
            return null
        }

        // Check for an existing listing in realm.
        // If it's there, keep its phase on the new listing
        val realm = DataStore.getRealm()
        val existingListing = getListingInRealm(realm, vertical, listing.id)
        if (existingListing != null) {
            listing.setPhase(existingListing.getPhase())
        }

        return listing
    }

    /**
     * General, Cars and Jobs get the city and state. Unless the listing is featured, this is
     * followed by " | " and a time-ago of the created date, with the separator added only when the
     * location text is not empty. Homes listings get the bedroom summary instead. Services, other
     * verticals and a null vertical get an empty string. A Homes-vertical listing that is not a
     * HomeListing also gets an empty string.
     */
    fun getSrpDetailTimeText(listing: Listing): String {
        val concatenatedString = StringBuilder(32)
        val verticalStr = listing.vertical
        if (verticalStr == null) {
            return ""
        }

        when {
            verticalStr === Vertical.General || verticalStr === Vertical.Cars || verticalStr === Vertical.Jobs -> {
                // Always show the location
                concatenatedString.append(FormatHelper.getCityState(listing.city, listing.state))

                // If not featured, show posted date too
                if (!listing.isFeatured) {
                    if (concatenatedString.isNotEmpty()) {
                        concatenatedString.append(" | ")
                    }
                    concatenatedString.append(DateHelper.timeAgoFromDate(listing.createdDate))
                }
            }

            verticalStr === Vertical.Homes -> if (listing is HomeListing) {
                return getHomesBedroomText(listing)
            }

            verticalStr === Vertical.Services -> {
                // Do nothing for now
            }
        }

        return concatenatedString.toString()
    }

    /**
     * Joins bedrooms, bathrooms and square footage with " | ", skipping null parts. Keys are
     * printed as they are: "1" takes the singular unit, a "Studio" bedroom key takes no unit, and
     * any other key takes the plural. Example: bedroom key "3", bathroom key "1" and squareFoot
     * 1800 give 3 beds | 1 bath | 1800 sqft.
     */
    @JvmStatic
    fun getHomesBedroomText(homeListing: HomeListing?): String {
        if (homeListing == null) {
            return ""
        }

        val concatenatedString = StringBuilder(20)
        val bedrooms = homeListing.bedrooms
        if (bedrooms != null) {
            val bedroomsKey = bedrooms.key
            concatenatedString.append(bedroomsKey)
            if (bedroomsKey == "1") {
                concatenatedString.append(" bed")
            } else if (bedroomsKey != "Studio") {
                concatenatedString.append(" beds")
            }
        }

        val bathrooms = homeListing.bathrooms
        if (bathrooms != null) {
            if (concatenatedString.isNotEmpty()) {
                concatenatedString.append(" | ")
            }
            val bathroomsKey = bathrooms.key
            concatenatedString.append(bathroomsKey)
            if (bathroomsKey == "1") {
                concatenatedString.append(" bath")
            } else {
                concatenatedString.append(" baths")
            }
        }

        if (homeListing.squareFoot != null) {
            if (concatenatedString.isNotEmpty()) {
                concatenatedString.append(" | ")
            }

            concatenatedString.append(homeListing.squareFoot + " sqft")
        }
        return concatenatedString.toString()
    }

    /**
     * Uses the same layout as getHomesBedroomText, but reads each option's name rather than its
     * key, and picks the bedroom unit by whether the name parses as an Int. "1" gives 1 bed and
     * "2" gives 2 beds, while a non-integer such as "Studio" or "2.5" is printed with no unit.
     * Bathrooms always get a unit, so "1.5" reads 1.5 baths.
     */
    @JvmStatic
    fun getRentalHomesBedroomText(homeListing: RentalHomeListing?): String {
        if (homeListing == null) {
            return ""
        }

        val concatenatedString = StringBuilder(20)
        val bedrooms = homeListing.bedrooms
        if (bedrooms != null) {
            val bedroomsName = bedrooms.name
            concatenatedString.append(bedroomsName)

            var isNumber = true
            try {
                // toInt is used only as a test and its result is discarded. A null name throws
                // here as well, and the catch turns that into isNumber = false too.
                bedroomsName!!.toInt()
            } catch (e: Exception) {
                isNumber = false
            }

            if (bedroomsName == "1") {
                concatenatedString.append(" bed")
            } else if (isNumber) {
                concatenatedString.append(" beds")
            }
        }

        val bathrooms = homeListing.bathrooms
        if (bathrooms != null) {
            if (concatenatedString.isNotEmpty()) {
                concatenatedString.append(" | ")
            }
            val bathroomsName = bathrooms.name
            concatenatedString.append(bathroomsName)
            if (bathroomsName == "1") {
                concatenatedString.append(" bath")
            } else {
                concatenatedString.append(" baths")
            }
        }

        if (homeListing.squareFoot != null) {
            if (concatenatedString.isNotEmpty()) {
                concatenatedString.append(" | ")
            }

            concatenatedString.append(homeListing.squareFoot + " sqft")
        }
        return concatenatedString.toString()
    }

    /**
     * Favoriting needs login for every logged-out user, with no per-listing exception.
     */
    @JvmStatic
    fun doesFavoriteActionNeedLogin(): Boolean {
        return !AppData.getCurrentUser().isLoggedIn
    }

    /**
     * Null listings are never editable and stubs always are. Otherwise the phase must not be
     * POSTED, and the listing must have no posted date, be a draft, or have been posted more than
     * 300 seconds ago. Example: a non-draft listing in some other phase, posted 240 seconds ago,
     * returns false; at 301 seconds it returns true.
     */
    fun canEditListing(listing: Listing?): Boolean {
        if (listing == null) {
            return false
        } else if (listing.isStub) {
            return true
        }

        // Cannot edit listings while trying to process. (Except for drafts)
        val now = Date()
        val isOlderThan5Minutes = DateHelper.secondsBetweenDates(listing.postedDate, now) > 60 * 5

        return listing.getPhase() != Listing.Phase.POSTED && (listing.postedDate == null || listing.getPhase() == Listing.Phase.DRAFT || isOlderThan5Minutes)
    }

    fun doesFlagActionNeedLogin(listing: Listing?): Boolean {
        // Flagging never requires login
        return false
    }

    // used by feature/search/srp/FloorPlansActivity.kt: its agent (seller) contact actions.
    /** Texts the listing's agent. */
    fun askAgent(listingPosition: Int, vertical: Vertical?, activity: Activity, listing: Listing?, purchaseListing: Listing?, triggerAnalytics: Boolean) =
        handleTextAction(activity, listing, purchaseListing, vertical, triggerAnalytics, listingPosition)

    /** Calls the listing's agent. */
    fun contactAgent(activity: Activity, listing: Listing?, purchaseListing: Listing?, vertical: Vertical?, screenType: String?, triggerAnalytics: Boolean, listingPosition: Int) =
        handleCallAction(activity, listing, purchaseListing, vertical, screenType, triggerAnalytics, listingPosition)

    /** E-mails the listing's agent. */
    fun openListing(activity: Activity, vertical: Vertical, listing: Listing?, purchaseListing: Listing?, screenType: String?, triggerAnalytics: Boolean, listingPosition: Int, featured: Boolean) =
        handleEmailAction(activity, vertical, listing, purchaseListing, screenType, triggerAnalytics, listingPosition)
}
