package options

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * One value a field picker of the newer screens offers or returns: the key sent on, the value
 * and the text shown for it, and an optional type, group label and extra (who pays a utility ...).
 * Passed between screens as a Serializable or Parcelable extra.
 */
class ApplyResult(
    var key: String = "",
    var value: String = ""
) : Serializable, Parcelable {
    var text: String = ""
    var label: String = ""
    var displayText: String = ""
    var type: String = ""
    var extra: String? = null
    var description: String? = null
    var data: String? = null

    /** The utility picker's names: the option's id and its shown name. */
    var ID: String
        get() = key
        set(value) { key = value }
    var Type: String
        @JvmName("getShownName") get() = text
        @JvmName("setShownName") set(value) { text = value }

    /** The text a chosen value shows in its form row. */
    val displayName: String
        get() = displayText

    /** The value a picker row stands for. */
    val name: String
        get() = value

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(value)
        dest.writeString(text)
        dest.writeString(label)
        dest.writeString(displayText)
        dest.writeString(type)
        dest.writeString(extra)
        dest.writeString(description)
        dest.writeString(data)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApplyResult> = object : Parcelable.Creator<ApplyResult> {
            override fun createFromParcel(source: Parcel): ApplyResult =
                ApplyResult(source.readString() ?: "", source.readString() ?: "").also {
                    it.text = source.readString() ?: ""
                    it.label = source.readString() ?: ""
                    it.displayText = source.readString() ?: ""
                    it.type = source.readString() ?: ""
                    it.extra = source.readString()
                    it.description = source.readString()
                    it.data = source.readString()
                }

            override fun newArray(size: Int): Array<ApplyResult?> = arrayOfNulls(size)
        }

        /** A value with its key, shown as label. */
        @JvmStatic
        fun create(key: String, value: String, label: String = value): ApplyResult =
            ApplyResult(key, value).also {
                it.label = label
                it.text = label
                it.displayText = label
            }

        /** A category row: its name as value and text, its id as key, the parent's name as data. */
        @JvmStatic
        fun fromCategory(category: categories.CategoryEntry): ApplyResult =
            create(category.id, category.name).also { it.data = category.parentName }

        /** A field option row: the value sent, with its label as text. */
        @JvmStatic
        fun fromOption(option: FieldOption): ApplyResult = create(option.value, option.value, option.label)

        /** A plain string as its own key, value and text. */
        @JvmStatic
        fun fromString(value: String): ApplyResult = create(value, value)
    }
}
