package widgets

/** A form control whose emptiness, visibility and error state its form checks before sending. */
interface FormField {
    fun isEmpty(): Boolean

    fun isVisible(): Boolean

    fun hasErrorState(): Boolean

    fun setError(message: String?, hasError: Boolean)
}
