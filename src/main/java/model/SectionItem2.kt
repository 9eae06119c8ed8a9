package model

import com.dranovan.classifieds.model.Vertical

/** One entry of a home section: the vertical it shows ([type]) and, for a saved search, its id ([value]). */
class SectionItem2(val type: Vertical, val value: String?)
