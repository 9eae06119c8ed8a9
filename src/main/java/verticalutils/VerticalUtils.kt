package verticalutils

import com.dranovan.classifieds.model.Vertical

/** Jobs: the vertical of professional listings. */
fun Vertical.isProfessionalVertical(): Boolean = this == Vertical.Jobs
