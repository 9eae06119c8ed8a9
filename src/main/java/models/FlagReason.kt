package models

/** The report reason of [type] that was just checked or unchecked. */
data class FlagReason(val type: Int, val checked: Boolean)
