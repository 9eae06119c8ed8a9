/*
 * Connects the app's event bus to a Retrofit REST service. initInstance registers a single
 * instance on ApiBus and AnyThreadApiBus, and its @Subscribe handlers then receive request events.
 * Each handler calls KslService asynchronously; its ApiCallback either posts a response event
 * through ApiBus.postResponse or passes the failure to handleRetrofitError, which marks the
 * response as an error. Listing photos go through a chain: updateListingPhotos finds the remote
 * photos that were dropped, postImageAtIndex uploads local photos one at a time through
 * resizeCompressPhoto and postImage, and deletePhotos with handleImageDeleteCallback then removes
 * the dropped photos, saving the listing to Realm and waiting 500 ms between steps. The companion
 * holds the shared instance, the lazily built service, the endpoint choice and the Gson and
 * RestAdapter setup.
 */
package com.dranovan.classifieds.api

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.dranovan.classifieds.api.builder.RestAdapterBuilder
import com.dranovan.classifieds.api.event.CarResponseEvents
import com.dranovan.classifieds.api.event.KslRequestEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.api.event.ResponseEvent
import com.dranovan.classifieds.api.service.KslService
import com.dranovan.classifieds.helper.DeviceHelper
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.HomeListing
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Payment
import com.dranovan.classifieds.model.Photo
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.CarModelsForMakeResponse
import com.dranovan.classifieds.model.api.JsonResponse
import com.dranovan.classifieds.model.api.UserResponse
import com.squareup.otto.Subscribe
import io.realm.RealmList
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.TreeMap
import java.util.UUID
import kotlin.jvm.JvmStatic
import retrofit.Callback
import retrofit.RestAdapter
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedFile

/**
 * Open so that subclasses can override getRestAdapter, postImage, deleteImage, the error and count
 * helpers, and the empty editListingWithFeaturedDatesAfterPayment hook. Every instance uses the
 * one service cached in the companion.
 */
open class KslApi {

    /**
     * Chooses which base address apiEndpointUrl returns when a RestAdapter is built.
     */
    enum class ApiEndpoint {
        Stage, Production
    }

    /**
     * Set only by initInstance. The push-token handlers dereference it with !!, so they need a
     * non-null context. Photo compression and MIME lookup skip or fall back when it is null.
     */
    @JvmField
    protected var mContext: Context? = null

    companion object {
        const val LISTINGS_PAGE_SIZE = 12
        const val VERTICAL_CARS: String = "cars"
        const val VERTICAL_GENERAL: String = "general"
        const val VERTICAL_HOMES: String = "homes"
        const val VERTICAL_JOBS: String = "jobs"
        const val VERTICAL_COMMUNITIES: String = "communities"
        const val VERTICAL_RENTAL_HOMES: String = "rentalhomes"

        /**
         * Used by both getRestAdapter overloads; postImage passes 60 for each instead.
         */
        const val DEFAULT_HTTP_READ_TIMEOUT = 10
        const val DEFAULT_HTTP_CONNECT_TIMEOUT = 10
        private val TAG = KslApi::class.java.name
        /**
         * Holds the single instance. uploadPhoto dereferences it with !!, so initInstance must run
         * first.
         */
        private var sInstance: KslApi? = null
        /**
         * Filled on the first read of kslService and reused from then on. Nothing in this class
         * clears it, so the cached service keeps the endpoint that was current when it was built.
         */
        private var sService: KslService? = null
        /**
         * Read each time an adapter is built. Changing it after kslService has been cached only
         * affects adapters built later, such as the one postImage creates for each upload.
         */
        var apiEndpoint = ApiEndpoint.Production

        fun initInstance(context: Context?) {
            if (sInstance == null) {
                sInstance = KslApi()
                sInstance!!.mContext = context

                ApiBus.register(sInstance!!)
                AnyThreadApiBus.register(sInstance!!)
            }
        }

        /** Uploads [photo], a picked file, to the listing [listingId] of [vertical] as the older forms do ([postImage]); [callback] gets its address. */
        fun uploadPhoto(vertical: Vertical, listingId: String, photo: Photo, callback: Callback<Photo>) {
            // Builds a blank listing of the matching subclass so that postImage has an id to send.
            // Communities, RentalHomes and any other vertical fall back to GeneralListing.
            val listing: Listing = when (vertical) {
                Vertical.Cars -> CarListing()
                Vertical.Homes -> HomeListing()
                Vertical.Jobs -> JobListing()
                else -> GeneralListing()
            }
            // The id is the only field set here. postImage reads it for the request path and for
            // the "id" parameter.
            listing.id = listingId
            sInstance!!.postImage(photo, listing, callback)
        }

        private fun getKslService(restAdapter: RestAdapter): KslService {
            return restAdapter.create(KslService::class.java)
        }

        /**
         * Maps a Vertical to the path segment the service expects. A null vertical maps to null.
         */
        protected fun getApiVertical(vertical: Vertical?): String? {
            return when (vertical) {
                Vertical.General -> VERTICAL_GENERAL
                Vertical.Jobs -> VERTICAL_JOBS
                Vertical.Cars -> VERTICAL_CARS
                Vertical.Homes -> VERTICAL_HOMES
                Vertical.Communities -> VERTICAL_COMMUNITIES
                Vertical.RentalHomes -> VERTICAL_RENTAL_HOMES
                else -> null
            }
        }

        /**
         * Each read builds a new Gson. UserResponse and CarModelsForMakeResponse use
         * KslJsonDeserializer, and JsonResponse uses KslJsonElementDeserializer.
         */
        protected val gsonForConversion: Gson
            get() = GsonBuilder()
                    .registerTypeAdapter(UserResponse::class.java, KslJsonDeserializer<UserResponse>())
                    .registerTypeAdapter(CarModelsForMakeResponse::class.java, KslJsonDeserializer<CarModelsForMakeResponse>())
                    .registerTypeAdapter(JsonResponse::class.java, KslJsonElementDeserializer())
                    .create()

        /**
         * Returns a new, uncached adapter with custom timeouts for the current endpoint. postImage
         * uses it to get longer upload timeouts without touching the cached service.
         */
        @JvmStatic
        protected fun getNewRestAdapter(readTimeout: Int, connecTimeout: Int): RestAdapter {
            return buildRestAdapter(apiEndpointUrl, readTimeout, connecTimeout)
        }

        /**
         * Computed on each read, so it follows the current value of apiEndpoint.
         */
        protected val apiEndpointUrl: String?
            get() = if (apiEndpoint == ApiEndpoint.Production) {
                "https://api3.classifieds.example/"
            } else if (apiEndpoint == ApiEndpoint.Stage) {
                "https://stage-api.classifieds.example/"
            } else {
                null
            }

        /**
         * Every adapter in this class is built here. vertical defaults to null, and none of the
         * callers in this class pass one.
         */
        protected fun buildRestAdapter(endpoint: String?, readTimeout: Int, connectTimeout: Int,
                                             vertical: Vertical? = null): RestAdapter {
            return RestAdapterBuilder(endpoint)
                    .setVertical(vertical)
                    .setReadTimeout(readTimeout)
                    .setConnectTimeout(connectTimeout)
                    .setGsonForConversion(gsonForConversion)
                    .build()
        }
    }

    /**********************************************************************************************
     * ApiBus Event Handlers
     */
    @Subscribe
    fun onAddFavorite(e: KslRequestEvents.AddFavorite) {
        // The request runs asynchronously. Both the success and failure response events carry the
        // same listing, so a subscriber can tell which favorite the result is for. The catch only
        // handles a RetrofitError thrown while the call is being set up.
        try {
            val kslService = kslService
            // The user's memberId and persistent values from AppData identify who is adding the
            // favorite.
            kslService?.addFavorite(getApiVertical(e.listing.vertical), e.listing.id, e.listing.id, AppData.getCurrentUser().memberId, AppData.getCurrentUser().persistent, object : ApiCallback() {
                override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
                    val event = KslResponseEvents.AddFavorite()
                    event.listing = e.listing
                    // postResponse receives the request event together with the response, which
                    // pairs the reply with its request.
                    ApiBus.postResponse(e, event)
                }

                override fun callFailure(error: RetrofitError) {
                    val event = KslResponseEvents.AddFavorite()
                    event.listing = e.listing
                    handleRetrofitError(e, event, error)
                }
            })
        } catch (error: RetrofitError) {
            handleRetrofitError(e, CarResponseEvents.FlagListing(), error)
        }
    }

    @Subscribe
    fun onRemoveFavorite(e: KslRequestEvents.RemoveFavorite) {
        try {
            // The callback is built once and shared by both branches below.
            val callback = object : ApiCallback() {
                override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
                    val event = KslResponseEvents.RemoveFavorite()
                    event.listing = e.listing
                    ApiBus.postResponse(e, event)
                }

                override fun callFailure(error: RetrofitError) {
                    // Unlike the success event, this failure event carries no listing.
                    val event = KslResponseEvents.RemoveFavorite()
                    handleRetrofitError(e, event, error)
                }
            }
            // Jobs favorites go to a separate endpoint that takes no vertical argument. Every
            // other vertical goes through removeFavorite with its API vertical string.
            if (e.listing.vertical == Vertical.Jobs) {
                val kslService = kslService
                kslService?.removeFavoriteJob(
                        e.listing.id, AppData.getCurrentUser().memberId, AppData.getCurrentUser().persistent, callback)
            } else {
                val kslService = kslService
                kslService?.removeFavorite(
                        getApiVertical(e.listing.vertical), e.listing.id, e.listing.id, AppData.getCurrentUser().memberId, AppData.getCurrentUser().persistent, callback)
            }
        } catch (error: RetrofitError) {
            handleRetrofitError(e, CarResponseEvents.FlagListing(), error)
        }
    }

    @Subscribe
    fun onUpdatePushToken(e: KslRequestEvents.UpdatePushToken) {
        // Posts no response event. The only result is the stored registered-token value in
        // AppData, which the callbacks and the catch block update.
        try {
            val params = HashMap<String, String>()
            params["memberId"] = e.memberId
            // The vertical is sent as the lowercased enum name; for example, Vertical.Cars becomes
            // "cars".
            params["vertical"] = e.vertical.name.lowercase()
            params["pushToken"] = e.pushToken
            params["platform"] = "android"
            params["enabled"] = e.enabled.toString()
            params["isDev"] = false.toString()
            val kslService = kslService
            kslService?.updatePushToken(params, object : ApiCallback() {
                override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
                    // A token is recorded as registered only when notifications were enabled.
                    // Disabling stores null, just as a failure does.
                    AppData.setRegisteredPushToken(mContext!!, if (e.enabled) e.pushToken else null)
                }

                override fun callFailure(error: RetrofitError) {
                    AppData.setRegisteredPushToken(mContext!!, null)
                }
            })
        } catch (error: RetrofitError) {
            // An error thrown while setting up the call also clears the stored token, which
            // matches the async failure path.
            AppData.setRegisteredPushToken(mContext!!, null)
        }

    }

    @Subscribe
    fun onUnThrottlePushNotifications(e: KslRequestEvents.UnThrottlePushNotifications) {
        // Fire-and-forget. Neither the outcome nor an error reaches the bus or AppData.
        try {
            val params = HashMap<String, String>()
            params["member_id"] = e.memberId
            params["persistent"] = e.persistent
            params["vertical"] = e.vertical.name.lowercase()
            params["savedSearchId"] = e.savedSearchId
            val kslService = kslService
            kslService?.unThrottlePushNotifications(params, object : ApiCallback() {
                override fun callSuccess(jsonResponse: JsonResponse, response: Response) {

                }

                override fun callFailure(error: RetrofitError) {

                }
            })
        } catch (error: RetrofitError) {
            // Do nothing on failure
        }

    }

    protected fun purchaseFeaturedDates(e: KslRequestEvents.PurchaseFeaturedDates) {
        val payment = Payment.buildForFeaturedDates(e.listing, e.cost, e.dates, AppData.getCurrentUser())
        try {
            val kslService = kslService
            // The last flag comes from AppData.isUseTestCardsForFeaturedListings for the current
            // context.
            kslService?.purchaseFeaturedDates(payment.memberId, payment.persistent, payment.amount, payment.cardNum, payment.ccv, payment.expMonth, payment.expYear, payment.firstName, payment.lastName, payment.address, payment.city, payment.state, payment.zip, payment.phone, payment.email, DeviceHelper.getIPAddress(true), payment.description, payment.invoiceNum, payment.productData, AppData.isUseTestCardsForFeaturedListings(mContext), object : ApiCallback() {
                override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
                    // An HTTP success is not enough. The payment counts as successful only when
                    // gateway_response_code is 1, and a missing code defaults to 0, which counts
                    // as a failure.
                    val success = JsonHelper.getIntFromElement(jsonResponse.jsonElement, "gateway_response_code", 0) == 1
                    editListingWithFeaturedDatesAfterPayment(e, success, jsonResponse, null)
                }

                override fun callFailure(error: RetrofitError) {
                    // On a transport failure there is no JSON response, so the hook receives null
                    // for it together with the error.
                    editListingWithFeaturedDatesAfterPayment(e, false, null, error)
                }
            })
        } catch (error: RetrofitError) {
            handleRetrofitError(e, KslResponseEvents.PurchaseFeaturedDates(), error)
        }

    }

    /**
     * Lazily creates the service from getRestAdapter() the first time it is read, then returns the
     * copy cached in the companion. An override of getRestAdapter therefore only matters if it is
     * in place before the first read.
     */
    protected val kslService: KslService?
        get() {
            if (sService == null) {
                sService = getRestAdapter().create(KslService::class.java)
            }
            return sService
        }

    /**
     * Open so a subclass can supply its own adapter for the cached service.
     */
    protected open fun getRestAdapter(): RestAdapter {
        return buildRestAdapter(apiEndpointUrl, DEFAULT_HTTP_READ_TIMEOUT, DEFAULT_HTTP_CONNECT_TIMEOUT)
    }

    /**
     * Same as above, with a caller-chosen base address.
     */
    protected fun getRestAdapter(endpoint: String?): RestAdapter {
        return buildRestAdapter(endpoint, DEFAULT_HTTP_READ_TIMEOUT, DEFAULT_HTTP_CONNECT_TIMEOUT)
    }

    /**
     * Walks images from index one photo at a time, recursing through callbacks rather than a loop.
     * totalSuccess counts photos handled, including failed and skipped ones, and the walk ends
     * when it reaches images.size. currentSuccess carries any earlier failure forward as false.
     * Example: for [remote, local], the remote photo bumps the count to 1 and recurses at once;
     * the local one uploads, the count reaches 2, and callback.success fires.
     */
    protected fun postImageAtIndex(index: Int, images: List<Photo>, listing: Listing, totalSuccess: Int,
                                   callback: Callback<Boolean>, currentSuccess: Boolean) {
        val total = images.size
        // Also covers an empty list, or a start index past the end, by reporting currentSuccess
        // right away.
        if (index >= total) {
            // No more image uploads needed so call back caller.
            callback.success(currentSuccess, null)
        } else {
            val photo = images[index]
            // Only photos marked local that have a file are uploaded. Remote photos and local
            // photos without a file are counted and skipped.
            if (photo.isLocal && photo.file != null) {
                postImage(photo, listing, object : Callback<Photo> {
                    override fun success(photo: Photo, response: Response) {
                        // Counts this photo as handled; the completion checks below compare this
                        // count with the list size.
                        val newTotalSuccess = totalSuccess + 1
                        if (listing.photos == null) {
                            listing.photos = RealmList<Photo>()
                        }
                        // Drops every local photo from the listing and keeps the remote ones. The
                        // uploaded photo is then added as a URL-only photo, so the listing never
                        // keeps both the local and the uploaded copy.
                        if (listing.photos!!.size > 0) {
                            // Remove any local photos, keeping only the uploaded ones.
                            val photos = ArrayList<Photo>()
                            photos.addAll(listing.photos!!)
                            listing.photos = RealmList<Photo>()
                            for (existingPhoto in photos) {
                                if (!existingPhoto.isLocal) {
                                    listing.photos!!.add(existingPhoto)
                                }
                            }
                        }

                        // If no remote photos remained, the first upload becomes the listing's
                        // default image.
                        if (listing.photos!!.size == 0) {
                            listing.defaultImageUrl = photo.url
                        }
                        listing.photos!!.add(Photo.photoWithUrl(photo.url))

                        // Save newly uploaded images to current listing model in the DB
                        val realm = DataStore.getRealm()
                        // Realm writes must happen inside a transaction. The cast picks the
                        // concrete RealmObject class, and listings of any other vertical are not
                        // saved, although the transaction still opens and commits.
                        realm.beginTransaction()
                        when (listing.vertical) {
                            Vertical.General -> realm.copyToRealmOrUpdate(listing as GeneralListing)
                            Vertical.Cars -> realm.copyToRealmOrUpdate(listing as CarListing)
                            Vertical.Homes -> realm.copyToRealmOrUpdate(listing as HomeListing)
                            Vertical.Jobs -> realm.copyToRealmOrUpdate(listing as JobListing)
                            else -> {}
                        }
                        realm.commitTransaction()

                        // kick off uploading next photo (with delay) if any
                        if (newTotalSuccess == total) {
                            callback.success(currentSuccess, null)
                        } else {
                            // And set a delay before uploading the next image.
                            val handler = Handler()
                            // Handler() binds to the calling thread's Looper, so this callback's
                            // thread must have one. The 500 ms delay spaces out consecutive
                            // uploads.
                            handler.postDelayed({
                                // Upload the next image.
                                postImageAtIndex(index + 1, images, listing, newTotalSuccess, callback, currentSuccess)
                            }, 500)
                        }
                    }

                    override fun failure(error: RetrofitError) {
                        // A failed upload still counts toward the total, so the walk always ends.
                        // From here on, false is passed, so the final result reports that at least
                        // one upload failed.
                        val newTotalSuccess = totalSuccess + 1
                        // kick off uploading next photo (with delay) if any
                        if (newTotalSuccess == total) {
                            callback.success(false, null)
                        } else {
                            // And set a delay before uploading the next image.
                            val handler = Handler()
                            handler.postDelayed({
                                // Upload the next image.
                                postImageAtIndex(index + 1, images, listing, newTotalSuccess, callback, false)
                            }, 500)
                        }
                    }
                })
            } else {
                // Image is not local so no upload needed but we still need to start uploading next image, if any.
                val newTotalSuccess = totalSuccess + 1
                // kick off uploading next photo if any
                if (newTotalSuccess == total) {
                    // No upload was waited on, so the walk recurses immediately instead of posting
                    // a delayed step.
                    callback.success(currentSuccess, null)
                } else {
                    // Upload the next image (no delay needed since we did not have to wait for upload to API to finish for current image).
                    postImageAtIndex(index + 1, images, listing, newTotalSuccess, callback, currentSuccess)
                }
            }
        }
    }

    /**
     * Resize and compress the image to a max 1536px.
     *
     * @param image the Photo whose local file is to be compressed
     * @return the file to use for the newly compressed image
     */
    protected fun resizeCompressPhoto(image: Photo): File {
        // Starts from the original file. The method returns that file unchanged if anything below
        // throws.
        var file = image.file

        try {
            // Decode bitmap dimensions only
            val optionsOnlyDimensions = BitmapFactory.Options()
            // This first pass reads only the width and height, without allocating pixels, so
            // inSampleSize can be chosen before the real decode.
            optionsOnlyDimensions.inJustDecodeBounds = true
            var inputStream: InputStream? = FileInputStream(image.file)
            BitmapFactory.decodeStream(inputStream, null, optionsOnlyDimensions)
            inputStream!!.close()

            // Calculate inSampleSize (value needs to be a power of 2 i.e. 2, 4, 8, 16, 32, 64, etc)
            var inSampleSize = 1
            val maxDimension = 1536 // pixels max
            if (optionsOnlyDimensions.outHeight > maxDimension || optionsOnlyDimensions.outWidth > maxDimension) {
                // Finds the smallest power-of-two exponent that brings the longer side down to
                // 1536 or less. Example: for a 4000 px side, 1536/4000 = 0.384,
                // log(0.384)/log(0.5) ≈ 1.38, which rounds up to 2, giving inSampleSize 4 and 1000
                // px. For a 3000 px side, the ratio 0.512 gives an exponent of 1, inSampleSize 2,
                // and 1500 px.
                val inSampleSizeExp = Math.ceil(Math.log(maxDimension.toDouble() / Math.max(optionsOnlyDimensions.outHeight, optionsOnlyDimensions.outWidth))
                        / Math.log(0.5)).toInt()
                inSampleSize = Math.pow(2.0, inSampleSizeExp.toDouble()).toInt()
            }

            // Decode bitmap with inSampleSize set
            val options = BitmapFactory.Options()
            // Images whose sides are all 1536 px or less keep inSampleSize 1 and are decoded at
            // full size.
            options.inSampleSize = inSampleSize

            // The first stream was closed after the bounds pass, so the file is opened again for
            // the full decode.
            inputStream = FileInputStream(image.file)
            val in_image = BitmapFactory.decodeStream(inputStream, null, options)
            inputStream!!.close()

            // Write bitmap to file using JPEG and 85% quality hint for JPEG.
            var outputStream: OutputStream? = if (mContext == null) null else mContext!!.openFileOutput("post-image-compressed.jpg", Context.MODE_PRIVATE)
            in_image?.compress(Bitmap.CompressFormat.JPEG, 85, outputStream)
            outputStream?.close()
            // The returned file points at the compressed JPEG just written.
            file = File(mContext?.filesDir, "post-image-compressed.jpg")
        } catch (e: Exception) {
            // Any failure is only logged, and the original file is returned instead.
            Log.e("postImage", e.toString())
        }

        return file
    }

    /**
     * Initiates a request to upload a single image.  For multiple images call [updateListingPhotos] instead.
     */
    protected open fun postImage(image: Photo, listing: Listing, callback: Callback<Photo>) {
        // Sends one photo as a multipart upload. On success the callback receives the same Photo
        // object with its url set to the address the server returned, or null if the response body
        // could not be read as a string.
        try {
            val user = AppData.getCurrentUser()
            // Member id, persistent value and listing id identify the owner and the listing for
            // the upload.
            val params = TreeMap<String, String>()
            params["member_id"] = user.memberId
            params["persistent"] = user.persistent
            params["id"] = listing.id
            val cr = if (mContext == null) null else mContext!!.contentResolver
            val mime = MimeTypeMap.getSingleton()

            // Compresses the photo first, so the upload sends the resized JPEG when compression
            // succeeds.
            val file = resizeCompressPhoto(image)

            // The MIME type comes from the content resolver when there is one, with "image/jpeg"
            // and "jpg" as fallbacks when the context or the type lookup is missing.
            val type = cr?.getType(Uri.fromFile(file)) ?: "image/jpeg"
            val ext = mime.getExtensionFromMimeType(cr?.getType(Uri.fromFile(file))) ?: "jpg"
            val photos = TreeMap<String, TypedFile>()
            // A random UUID gives each part a unique name, for example photo_<uuid>.jpg.
            photos[String.format("photo_%s.%s", UUID.randomUUID().toString(), ext)] = TypedFile(type, file)
            // Use a longer timeout here as file uploads are slow.
            val kslService = getKslService(getNewRestAdapter(60, 60))
            // Uses a new, uncached service with 60-second timeouts, leaving the cached kslService
            // and its default timeouts unchanged.
            kslService.storeListingImage(getApiVertical(listing.vertical), listing.id, params, photos, object : ApiCallback() {
                override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
                    var imageUrl: String? = null
                    if (jsonResponse.jsonElement != null) {
                        try {
                            imageUrl = jsonResponse.jsonElement.getAsString()
                            // Strips one pair of surrounding double quotes. Example: a 5-character
                            // value "abc" with quotes has end = 4, and substring(1, 4) gives abc.
                            // A single character is left as it is.
                            val end = imageUrl!!.length - 1
                            // Remove surrounding quotes if present.
                            if (end > 0 && imageUrl[0] == '"' && imageUrl[end] == '"') {
                                imageUrl = imageUrl!!.substring(1, end)
                            }
                        } catch (e: Exception) {
                            Log.e("ListingImageUploader", "Failed to get image as string", e)
                        }

                    }
                    // The url may still be null here, and the caller's success callback runs
                    // anyway.
                    image.url = imageUrl
                    callback.success(image, response)
                }

                override fun callFailure(error: RetrofitError) {
                    callback.failure(error)
                }
            })
        } catch (error: RetrofitError) {
            // A RetrofitError thrown while setting up the call goes to the same failure callback
            // as an asynchronous error.
            callback.failure(error)
        }

    }

    /**
     * Submit image files to API and save to DB
     */
    protected fun updateListingPhotos(listing: Listing, photos: List<Photo>?, callback: Callback<Boolean>) {
        // photos is the full photo set the listing should end up with. Remote photos already on
        // the listing whose url is not in photos are deleted, and local photos in photos are
        // uploaded. A null photos means nothing is compared or deleted, and the method reports
        // success at once. An empty but non-null list deletes every remote photo.
        val photosSize = photos?.size ?: 0

        val photosToDelete = ArrayList<Photo>()
        if (photos != null) {
            if (listing.photos == null) {
                listing.photos = RealmList<Photo>()
            }
            // Local photos already on the listing are never scheduled for deletion; they have not
            // been uploaded yet.
            for (photo in listing.photos!!) {
                // Only non-local photos may need to be removed (not new local photos to be posted)
                if (!photo.isLocal) {
                    // Check if an existing photo was removed and if so we will flag it for deleting.
                    var isRemoved = true
                    for (existingPhoto in photos) {
                        // Photos are matched by url only. Entries with a null url never match, so
                        // they cannot keep a remote photo from being deleted.
                        if (existingPhoto.url != null && existingPhoto.url == photo.url) {
                            isRemoved = false
                            break
                        }
                    }
                    if (isRemoved) {
                        photosToDelete.add(photo)
                    }
                }
            }
        }
        // With nothing to upload, the deletions start at once and carry true as their starting
        // result.
        if (photosSize == 0) {
            if (photosToDelete.size == 0) {
                callback.success(true, null)
            } else {
                // No new photos to upload, but still photos to delete which need to happen before callback.
                deletePhotos(photosToDelete, listing, callback, true)
            }
        } else if (photos != null) {

            // kick off uploading of photos one at a time
            postImageAtIndex(0, photos, listing, 0, object : Callback<Boolean> {
                // Uploads finish before any deletion starts. The upload result is passed on to
                // deletePhotos, which can only turn it to false.
                override fun success(isSuccess: Boolean, response: Response?) {
                    if (photosToDelete.size == 0) {
                        // No photos to delete so just callback.
                        callback.success(isSuccess, null)
                    } else {
                        // Photos to delete (for actual deleting) before callback.  First add small bit of delay before deleting.
                        Handler().postDelayed({ deletePhotos(photosToDelete, listing, callback, isSuccess) }, 500)
                    }

                }

                override fun failure(error: RetrofitError) {

                }
            }, true)
        }
    }

    /**
     * Runs after each delete attempt, whether it succeeded or failed. It removes the photo from
     * the listing, saves the listing, and 500 ms later continues with the rest of curPhotos.
     * Recursion stops when deletePhotos receives an empty list and calls back.
     */
    private fun handleImageDeleteCallback(curPhotos: List<Photo>, photoToDelete: Photo, listing: Listing,
                                          callback: Callback<Boolean>, currentSuccess: Boolean) {
        Log.i(TAG, "deletePhotos photo deleted for listing")
        // Remove the photo just deleted from the current listing model in the DB
        var i = 0
        var needSave = false
        var pho: Photo
        // Finds the index of the first listing photo whose url equals the deleted one. A listing
        // photo with a null url is compared as an empty string.
        val iterator = listing.photos!!.iterator()

        while (iterator.hasNext()) {
            pho = iterator.next()
            val photoUrl = pho.url ?: ""
            if (photoUrl == photoToDelete.url) {
                // Update the default listing image (url) if needed.
                if (photoToDelete.url == listing.defaultImageUrl) {
                    // Clearing the default here lets the check below pick a new one from the
                    // remaining photos.
                    listing.defaultImageUrl = ""
                }

                Log.i(TAG, "deletePhotos photo was deleted photo=" + pho.url + " defaultListingUrl=" + listing.defaultImageUrl)

                needSave = true
                break
            }
            ++i
        }

        if (needSave) {
            // Removal by index happens after the loop, because the iterator was only used to find
            // the match.
            listing.photos!!.removeAt(i)
            // If listing no longer has a default image url, set to first photo url (if there is one)
            if (listing.defaultImageUrl == null || listing.defaultImageUrl!!.isEmpty()) {
                // Example: if the deleted photo was the default and photos A and B remain, A's url
                // becomes the new default. If no photos remain, the default stays empty.
                if (listing.photos != null && listing.photos!!.size > 0) {
                    val firstPhoto = listing.photos!![0]
                    listing.defaultImageUrl = firstPhoto?.url
                    Log.i(TAG, "deletePhotos new default image=" + listing.defaultImageUrl)
                }
            }
        }

        // Save newly deleted images to current listing model in the DB
        val realm = DataStore.getRealm()
        // The listing is saved even when no photo matched, which persists whatever state it has.
        // Only General, Cars, Homes and Jobs listings are written.
        realm.beginTransaction()
        when (listing.vertical) {
            Vertical.General -> realm.copyToRealmOrUpdate(listing as GeneralListing)
            Vertical.Cars -> realm.copyToRealmOrUpdate(listing as CarListing)
            Vertical.Homes -> realm.copyToRealmOrUpdate(listing as HomeListing)
            Vertical.Jobs -> realm.copyToRealmOrUpdate(listing as JobListing)
            else -> {}
        }
        realm.commitTransaction()

        // Now go ahead and delete remaining, if any.
        val handler = Handler()
        val myRunnable = Runnable {
            // Delete remaining photos.
            if (curPhotos.size > 1) {
                // Drops the head of the list, which was just handled, and continues with the rest.
                deletePhotos(curPhotos.subList(1, curPhotos.size), listing, callback, currentSuccess)
            } else {
                // Finished deleting
                deletePhotos(ArrayList(), listing, callback, currentSuccess)
            }
        }
        handler.postDelayed(myRunnable, 500)
    }

    /**
     * Delete the given photos one at a time, then call back.
     */
    protected fun deletePhotos(photos: List<Photo>?, listing: Listing, callback: Callback<Boolean>, currentSuccess: Boolean) {
        // A null or empty list ends the chain and reports the result gathered so far.
        if (photos == null) {
            callback.success(currentSuccess, null)
            return
        }
        // Works on a copy, so the later subList calls never touch the caller's list.
        val curPhotos = ArrayList<Photo>(photos)

        if (curPhotos.size == 0) {
            callback.success(currentSuccess, null)
        } else {

            // Deletes the photos strictly one at a time, head first; handleImageDeleteCallback
            // schedules the next one.
            val photo = curPhotos[0]
            deleteImage(photo, listing, object : Callback<Boolean> {
                override fun success(aBoolean: Boolean, response: Response) {
                    handleImageDeleteCallback(curPhotos, photo, listing, callback, currentSuccess)
                }

                // A failed delete still removes the photo from the local listing and continues
                // with the rest. Passing false keeps the final result false.
                override fun failure(error: RetrofitError) {
                    // If the image delete failed, just continue deleting the rest of the list.
                    handleImageDeleteCallback(curPhotos, photo, listing, callback, false)
                }
            })
        }
    }

    /**
     * Open so that subclasses can replace how a single image is removed. Success calls back with
     * true and the HTTP response.
     */
    protected open fun deleteImage(photo: Photo, listing: Listing, callback: Callback<Boolean>) {
        val params = HashMap<String, String>()
        val user = AppData.getCurrentUser()
        params["member_id"] = user.memberId
        params["persistent"] = user.persistent
        params["id"] = listing.id
        val photoUrl = photo.url
        // The server is given the photo's full url as its photo_name.
        params["photo_name"] = photoUrl
        try {
            val kslService = kslService
            // If the service getter returned null, nothing is sent and the callback never runs,
            // which would stall the deletePhotos chain.
            kslService?.deleteListingImage(getApiVertical(listing.vertical), listing.id, params, object : ApiCallback() {
                override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
                    callback.success(true, response)
                }

                override fun callFailure(error: RetrofitError) {
                    callback.failure(error)
                }
            })
        } catch (error: RetrofitError) {
            callback.failure(error)
        }

    }

    /**
     * Builds query parameters for a saved-search alert update. deliveryMethods holds the email and
     * push settings as a JSON string. Example: emailActive true with an empty email frequency, and
     * pushActive false with push frequency "daily", give
     * {"email":{"active":true},"push":{"active":false,"frequency":"daily"}}.
     */
    fun getQueryMapForSetAlert(e: KslRequestEvents.UpdateAlertSettings): HashMap<String, String> {
        val json = JsonObject()
        val emailJson = JsonObject()
        emailJson.addProperty("active", e.emailActive)
        // An empty or null frequency is left out, not sent as an empty value.
        if (!TextUtils.isEmpty(e.emailFrequency)) {
            emailJson.addProperty("frequency", e.emailFrequency)
        }
        val pushJson = JsonObject()
        pushJson.addProperty("active", e.pushActive)
        if (!TextUtils.isEmpty(e.pushFrequency)) {
            pushJson.addProperty("frequency", e.pushFrequency)
        }
        json.add("email", emailJson)
        json.add("push", pushJson)
        val params = HashMap<String, String>()
        params["member_id"] = AppData.getCurrentUser().memberId
        params["persistent"] = AppData.getCurrentUser().persistent
        params["savedSearchId"] = e.savedSearchId
        params["deliveryMethods"] = json.toString()
        return params
    }

    /**
     * Copies the HTTP status only when the error carries a response; a network failure without one
     * leaves the status unchanged. Then it delegates with the error's message.
     */
    open fun handleRetrofitError(requestEvent: RequestEvent?, responseEvent: ResponseEvent,
                                         error: RetrofitError?) {
        if (error?.response != null) {
            responseEvent.status = error.response.status
        }
        handleRetrofitError(requestEvent, responseEvent, error?.message)
    }

    fun handleRetrofitError(requestEvent: RequestEvent?, responseEvent: ResponseEvent,
                                    errorMessage: String?) {
        // Every error path ends here. The response is flagged, given the text, and posted paired
        // with its request.
        responseEvent.error = true
        responseEvent.errorText = errorMessage
        ApiBus.postResponse(requestEvent, responseEvent)
    }

    /**
     * Helper method to return the total listings count properly per the API3 response structure
     *
     * @param element The JsonElement returned in this case by the listing search API call
     * @return total wide listings count per result filters
     */
    open fun getListingsCountFromJsonResponse(element: JsonElement?): Int {
        // Expects the shape {"listings-meta": {"listing_total": N}} and returns N. A null element,
        // a missing object at either level, or a missing total all return 0.
        if (element == null) {
            return 0
        }
        var metaObj: JsonObject? = JsonHelper.jsonObjectFromElement(element)
        if (metaObj != null) {
            metaObj = JsonHelper.getJsonObjectUnderObject(metaObj, "listings-meta")
            if (metaObj != null) {
                return JsonHelper.getIntFromObject(metaObj, "listing_total", 0)
            }
        }
        return 0
    }

    /**
     * Helper method to check for and handle any possible error from an API response.
     *
     * @param requestEvent  The request event in use
     * @param responseEvent The response event in use
     * @param element       The JsonElement from API response
     * @return true if an error is detected, false otherwise
     */
    protected fun checkAndHandleApiErrorIfNeeded(requestEvent: RequestEvent?,
                                                 responseEvent: ResponseEvent,
                                                 element: JsonElement?): Boolean {
        // When there is no "errors" array, the response is treated as error-free and false is
        // returned.
        val errorsJson = JsonHelper.getJsonArrayUnderElement(element, "errors");
        if (errorsJson != null) {
            // Joins the entries' "message" strings with no separator and skips entries that have
            // none. For example, messages "A" and "B" become "AB".
            val errorMsg = errorsJson.asJsonArray.map { JsonHelper.getStringFromElement(it, "message", null) }
                    .filter { it != null }
                    .fold("", { a, b -> "$a$b" })
            // An errors array whose entries have no messages gives empty text and is not treated
            // as an error.
            if (!TextUtils.isEmpty(errorMsg)) {
                handleRetrofitError(requestEvent, responseEvent, errorMsg)
                return true
            }
        }
        return false
    }

    /**
     * Left empty here. purchaseFeaturedDates calls it after every payment attempt, on success,
     * gateway decline and transport failure alike.
     */
    protected open fun editListingWithFeaturedDatesAfterPayment(e: KslRequestEvents.PurchaseFeaturedDates, paymentSuccess: Boolean, paymentResponse: JsonResponse?, error: RetrofitError?) {}
}
