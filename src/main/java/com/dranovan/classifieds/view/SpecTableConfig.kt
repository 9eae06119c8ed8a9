package com.dranovan.classifieds.view

import java.io.Serializable

/** How a spec table lays out its key/value rows (sizes in sp and dp). */
class SpecTableConfig : Serializable {
    @JvmField var textSize: Int = 12
    @JvmField var minHeight: Float = 25f
    @JvmField var rowPadding: Int = 4
    @JvmField var showColon: Boolean = true
    @JvmField var alignEnd: Boolean = false
    @JvmField var boldValues: Boolean = false
    @JvmField var showDivider: Boolean = false
    @JvmField var title: String? = null
    /** The table is shown open rather than folded behind its section header. */
    @JvmField var expanded: Boolean = false

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun create(): SpecTableConfig = SpecTableConfig()

        /** The footer sections of a listing: values at the end of the row, rows divided by lines. */
        @JvmStatic
        fun forFooter(): SpecTableConfig = SpecTableConfig().apply {
            showColon = false
            alignEnd = true
            showDivider = true
            rowPadding = 8
            minHeight = 40f
        }

        /** The filters of a saved search: small, tight rows. */
        @JvmStatic
        fun forSavedSearch(): SpecTableConfig = SpecTableConfig().apply {
            rowPadding = 1
            minHeight = 0f
        }
    }
}
