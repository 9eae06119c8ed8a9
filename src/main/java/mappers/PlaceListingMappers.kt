/*
 * Maps specification options and photos to place-listing form types.
 */
package mappers

import catalog.Option
import com.dranovan.classifieds.model.Photo
import photos.PhotoItem
import specs.SpecificationOption

/**
 * An empty label falls back to the option's value.
 */
fun toOption(option: SpecificationOption): Option = Option(option.label.ifEmpty { option.value }, option.value)

fun toPhotoItem(photo: Photo): PhotoItem = PhotoItem().apply { path = photo.url }
