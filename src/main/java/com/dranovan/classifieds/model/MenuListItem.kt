package com.dranovan.classifieds.model

/**
 * A row of a plain menu list: its name, whether it shows the disclosure arrow, and what a tap
 * opens, a screen or a web address.
 */
class MenuListItem private constructor(
    val name: String,
    val showDisclosure: Boolean,
    val intentClass: Class<*>?,
    val intentUrl: String?
) {
    constructor(name: String, showDisclosure: Boolean, intentClass: Class<*>?) : this(name, showDisclosure, intentClass, null)

    constructor(name: String, showDisclosure: Boolean, intentUrl: String?) : this(name, showDisclosure, null, intentUrl)
}
