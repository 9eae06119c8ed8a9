package forminputs

import formoptions.NumberOption
import formoptions.SelectionOption
import listings.ContactMethod
import photos.PalPhoto
import videos.ListingVideo

/** A rule a form broke (each form lists its own). */
interface FormValidationError

/** A text to show that comes from the back end or an event rather than from resources. */
data class DisplayText(val text: String?)

data class TextInput(val text: String = "", val isRequired: Boolean = false, val isError: Boolean = false) {
    fun isValid(): Boolean = !isRequired || text.isNotBlank()
}

data class SelectInput(
    val selected: SelectionOption = SelectionOption(),
    val options: List<SelectionOption> = emptyList(),
    val isRequired: Boolean = false,
    val isError: Boolean = false
) {
    fun isValid(): Boolean = !isRequired || selected.value.isNotEmpty()
}

data class NumberSelectInput(
    val selected: NumberOption = NumberOption(),
    val options: List<NumberOption> = emptyList(),
    val isRequired: Boolean = false,
    val isError: Boolean = false
)

data class ToggleInput(val value: Boolean = false, val isRequired: Boolean = false, val isError: Boolean = false) {
    fun isValid(): Boolean = !isRequired || value
}

data class PhotosInput(val photos: List<PalPhoto> = emptyList(), val isError: Boolean = false)

data class VideoInput(val video: ListingVideo?)

data class ContactMethodsInput(val methods: List<ContactMethod> = emptyList(), val isError: Boolean = false) {
    /** Adds [method] when it is off, takes it away when it is on. */
    fun toggle(method: ContactMethod): ContactMethodsInput =
        copy(methods = if (method in methods) methods - method else methods + method)
}
