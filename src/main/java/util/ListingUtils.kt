package util

import cannedreplies.CannedMessage
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical

/** Small helpers the message screens share: listing placeholder art and canned replies. */
object ListingUtils {
    /** The image a listing of [vertical] shows while its photo loads. */
    @JvmStatic
    fun placeholderFor(vertical: Vertical): Int =
        when {
            vertical.isEstate -> R.drawable.noimage_home
            vertical.isAutos -> R.drawable.noimage_car1
            else -> R.drawable.noimage_listing
        }

    /** The image shown when a listing's photo can't be loaded. */
    @JvmStatic
    fun errorImageFor(vertical: Vertical): Int = placeholderFor(vertical)

    @JvmStatic
    fun cannedMessage(id: Long, text: String): CannedMessage = CannedMessage(id, text)
}
