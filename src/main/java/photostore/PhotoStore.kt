package photostore

/** The place-a-listing forms' image store (the same one the general form uses). */
typealias PhotoStore = images.ImageConverter
