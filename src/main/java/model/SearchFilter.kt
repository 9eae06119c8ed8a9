package model

import android.os.Parcel
import android.os.Parcelable
import com.dranovan.classifieds.model.Vertical

/** The inbox refine screen's filter: the listings' vertical and the sort order (null: any, default). */
class SearchFilter(var type: Vertical?, var sortOrder: SortOrder?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type?.name)
        dest.writeString(sortOrder?.name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SearchFilter> {
        override fun createFromParcel(source: Parcel) =
            SearchFilter(source.readString()?.let { Vertical.valueOf(it) }, source.readString()?.let { SortOrder.valueOf(it) })

        override fun newArray(size: Int) = arrayOfNulls<SearchFilter>(size)
    }
}

/** The inbox's sort orders, by the conversations' last activity. */
enum class SortOrder { NEWEST, OLDEST }
