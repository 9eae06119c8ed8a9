/*
 * Lets the inbox filter travel in a Parcel: writeToParcel writes the two enum names as strings,
 * and CREATOR reads them back into a new filter.
 */
package inboxfilter

import android.os.Parcel
import android.os.Parcelable
import com.dranovan.classifieds.model.Vertical
import locations.InboxLocation

/** The new inbox's filter: the listings' vertical and the inbox part (null: any). */
data class InboxFilter(val category: Vertical?, val location: InboxLocation?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(category?.name)
        dest.writeString(location?.name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<InboxFilter> {
        /**
         * Reads category then location, in the order they were written; a null string stays null,
         * and an unknown name makes valueOf throw.
         */
        override fun createFromParcel(source: Parcel) =
            InboxFilter(source.readString()?.let { Vertical.valueOf(it) }, source.readString()?.let { InboxLocation.valueOf(it) })

        override fun newArray(size: Int) = arrayOfNulls<InboxFilter>(size)
    }
}
