package formfields

import catalog.Category
import catalog.Option
import listings.ContactMethod
import photos.PhotoItem
import uploads.PhotoUpload

/** One validation failure of a place-a-listing form (each form's ValidationError enum). */
interface InputValidationError

/** A form field: its value, whether it must be filled in, and whether it is shown as wrong. */
interface FormField {
    val required: Boolean
    val error: Boolean
    fun isValid(): Boolean
}

data class TextField(
    val value: String = "",
    override val required: Boolean = false,
    override val error: Boolean = false
) : FormField {
    override fun isValid(): Boolean = !required || value.isNotBlank()
}

data class SelectionField(
    val value: Option = Option(),
    val options: List<Option> = emptyList(),
    override val required: Boolean = false,
    override val error: Boolean = false
) : FormField {
    override fun isValid(): Boolean = !required || value.key.isNotEmpty() || value.text.isNotEmpty()
}

data class CategoryField(
    val value: Category = Category(),
    val options: List<Category> = emptyList(),
    override val required: Boolean = false,
    override val error: Boolean = false
) : FormField {
    override fun isValid(): Boolean = !required || value.name.isNotEmpty()
}

data class ToggleField(
    val value: Boolean = false,
    override val required: Boolean = false,
    override val error: Boolean = false
) : FormField {
    /** A required toggle (the agreement) must be on. */
    override fun isValid(): Boolean = !required || value
}

data class MultiOptionField(
    val selected: List<Option> = emptyList(),
    val options: List<Option> = emptyList(),
    override val required: Boolean = false,
    override val error: Boolean = false
) : FormField {
    override fun isValid(): Boolean = !required || selected.isNotEmpty()
}

data class ValuesField(
    val values: List<String> = emptyList(),
    override val error: Boolean = false,
    override val required: Boolean = false
) : FormField {
    override fun isValid(): Boolean = !required || values.isNotEmpty()
}

data class ContactMethodsField(
    val methods: List<ContactMethod> = emptyList(),
    override val required: Boolean = false,
    override val error: Boolean = false
) : FormField {
    override fun isValid(): Boolean = !required || methods.isNotEmpty()

    /** Adds the method, or takes it out when it is already chosen. */
    fun toggle(method: ContactMethod): ContactMethodsField =
        copy(methods = if (method in methods) methods - method else methods + method)
}

data class PhotosField(
    val items: List<PhotoItem> = emptyList(),
    override val required: Boolean = false,
    override val error: Boolean = false
) : FormField {
    override fun isValid(): Boolean = !required || items.isNotEmpty()
}

/** The photo being uploaded (it takes the grid's first slot while it is). */
data class PhotoUploadField(
    val upload: PhotoUpload? = null,
    override val required: Boolean = false,
    override val error: Boolean = false
) : FormField {
    override fun isValid(): Boolean = true

    /** The upload once it has finished, else null. */
    fun uploadedPhoto(): PhotoUpload? = upload?.takeIf { it.status == uploads.UploadStatus.UPLOADED }
}

/** A grid position (the two ends of a photo swap). */
data class PositionField(val position: Int)
