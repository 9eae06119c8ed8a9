/*
 * Holds a member's quick-apply profile; every field except resume is non-null, unlike
 * SavedQuickApply.
 */
package com.dranovan.classifieds.feature.apply.data.models

import androidx.annotation.Keep

@Keep
internal data class SavedQuickApplyInfo(
    val memberId: Long,
    val firstname: String,
    val lastname: String,
    val email: String,
    val zip: String,
    val educationLevel: String,
    val yearsOfExperience: String,
    val resume: ResumeResponse?
)
