package photoconverters

import com.dranovan.classifieds.model.Photo

/** The form's photo as the stored listing keeps it (the same stored class: kept as it is). */
fun Photo.toRealmPhoto(): Photo = this
