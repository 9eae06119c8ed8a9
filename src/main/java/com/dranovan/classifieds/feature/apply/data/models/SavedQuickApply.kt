/*
 * Holds a quick-apply profile's name, email, zip, education, experience and resume, each allowed
 * to be null.
 */
package com.dranovan.classifieds.feature.apply.data.models

import androidx.annotation.Keep

@Keep
internal data class SavedQuickApply(
    val firstname: String?,
    val lastname: String?,
    val email: String?,
    val zip: String?,
    val educationLevel: String?,
    val yearsOfExperience: String?,
    val resume: ResumeResponse?
)
