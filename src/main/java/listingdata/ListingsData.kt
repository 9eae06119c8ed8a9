package listingdata

import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Listing
import remoteconfig.RemoteConfig

/** The listing the place-an-ad screen edits and the Remote Config switches that pick its forms. */
object ListingsData {
    /** The listing handed to the place-an-ad screen (AppData.viewingListing); null for a new ad. */
    val currentListing: Listing?
        get() = AppData.viewingListing

    /** The compose item form for general classifieds instead of the older form. */
    fun isItemFormEnabled(): Boolean = RemoteConfig.getBoolean("itemFormEnabled")

    /** The compose form for cars instead of the older cars/dealer form. */
    fun isAutoFormEnabled(): Boolean = RemoteConfig.getBoolean("autoFormEnabled")
}
