package Hh

/** A form field shown as a view. */
interface FieldView {
    fun isReadOnly(): Boolean
    fun isVisible(): Boolean
    fun onStatusChanged(strStatus: String, bStatusChanged: Boolean)
    fun isInvalid(): Boolean
}
