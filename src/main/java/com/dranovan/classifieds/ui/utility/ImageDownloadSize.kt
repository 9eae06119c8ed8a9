/*
 * Image size choices, each with a lowercase label; @Keep stops shrinking tools from removing them.
 */
package com.dranovan.classifieds.ui.utility

import androidx.annotation.Keep

@Keep
enum class ImageDownloadSize(val label: String) {
    SMALL("small"),
    MEDIUM("medium"),
    LARGE("large")
}
