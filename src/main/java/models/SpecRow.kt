package models

import java.io.Serializable

/**
 * One row of a spec table: its [label] and [value]; [name] is the spec's own name, which the
 * listing's photos are tagged with. A [clickable] value, or one with [actionText] under it, reports
 * taps to the table's listener.
 */
data class SpecRow(
    val label: String?,
    val value: String?,
    val readOnly: Boolean,
    val clickable: Boolean,
    val actionText: String?,
    val name: String? = label,
) : Serializable
