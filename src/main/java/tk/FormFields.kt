package tk

import Kf.SelectionOption
import com.dranovan.classifieds.model.Photo
import listings.ContactMethod

/** A field with one choice among [options]. */
data class FormChoice(
    val selected: SelectionOption = SelectionOption(),
    val isRequired: Boolean = false,
    val options: List<SelectionOption> = emptyList(),
    val hasError: Boolean = false
) {
    fun isValid(): Boolean = !isRequired || selected.text.isNotEmpty()
}

/** A field with any number of choices; [selectedChildren] are the chosen sub-choices. */
data class FormMulti(
    val selected: List<SelectionOption> = emptyList(),
    val isRequired: Boolean = false,
    val options: List<SelectionOption> = emptyList(),
    val selectedChildren: List<SelectionOption> = emptyList(),
    val hasError: Boolean = false
) {
    fun isValid(): Boolean = !isRequired || selected.isNotEmpty()

    /** Adds [option] to the choices, or takes it out when it is chosen already. */
    fun toggle(option: SelectionOption): FormMulti =
        copy(selected = if (option in selected) selected - option else selected + option)
}

/** A list of typed entries (the highlights). */
data class FormList(val items: List<String> = emptyList(), val hasError: Boolean = false)

/** The contact methods chosen. */
data class FormSet(
    val selected: List<ContactMethod> = emptyList(),
    val isRequired: Boolean = false,
    val hasError: Boolean = false
) {
    fun isValid(): Boolean = !isRequired || selected.isNotEmpty()

    fun toggle(method: ContactMethod): FormSet =
        copy(selected = if (method in selected) selected - method else selected + method)
}

/** A check box. */
data class FormToggle(
    val checked: Boolean = false,
    val isRequired: Boolean = false,
    val hasError: Boolean = false,
    // used by feature/pal/viewmodels/PlaceListingJobsViewModel.kt: the box is shown as wrong there
    val isError: Boolean = false
) {
    fun isValid(): Boolean = !isRequired || checked
}

/** The form's photos, in their order. */
data class PhotoField(val items: List<Photo> = emptyList(), val hasError: Boolean = false)
