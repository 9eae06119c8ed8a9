/*
 * Describes a resume's storage locations, file name and extension, with every field nullable.
 */
package com.dranovan.classifieds.feature.apply.data.models

import androidx.annotation.Keep

@Keep
internal data class ResumeResponse(
    val s3Url: String?,
    val s3Key: String?,
    val mediaServerUrl: String?,
    val mediaServerPath: String?,
    val name: String?,
    val extension: String?
) {
    /**
     * Keys match the property names, and null values stay in the map as entries rather than being
     * dropped.
     */
    fun toMap(): Map<String, String?> = mapOf(
        "s3Url" to s3Url,
        "s3Key" to s3Key,
        "mediaServerUrl" to mediaServerUrl,
        "mediaServerPath" to mediaServerPath,
        "name" to name,
        "extension" to extension
    )
}
