package com.dranovan.classifieds.feature.account.data.models

/** The change-password form: the current password, the new one and its confirmation. */
data class ChangePasswordInput(
    val currentPassword: PasswordField = PasswordField(),
    val newPassword: PasswordField = PasswordField(),
    val confirmPassword: PasswordField = PasswordField(),
) {
    /** One field: what was typed, and whether it is marked refused. A field is valid once filled. */
    data class PasswordField(val input: String = "", val isError: Boolean = false) {
        val isValid: Boolean get() = input.isNotBlank()
    }

    fun isComplete(): Boolean = currentPassword.isValid && newPassword.isValid && confirmPassword.isValid

    enum class ValidationError { ERROR_REQUIRED_MISSING, ERROR_PASSWORD_MISMATCH, ERROR_PASSWORD_MIN_LENGTH }
}
