/*
 * Carries a member's account, address and phone fields, all nullable strings defaulting to null.
 * copyForRegistration turns empty optional fields into null. The two check methods report whether
 * any required field is null or empty. Registration requires a password, while an update requires
 * memberId instead.
 */
package com.dranovan.classifieds.data.member.models

import androidx.annotation.Keep

@Keep
data class Member(
    val memberId: String? = null, // needed for UPDATE
    val email: String? = null,
    val password: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val street1: String? = null,
    val street2: String? = null,
    val city: String? = null,
    val state: String? = null,
    val zip: String? = null,
    val priPhone: String? = null,
    val persistent: String? = null,
    val ppid: String? = null,
    val role: String? = null,
    val createTime: String? = null
) {

    // Optional address and phone fields are sent as null instead of empty strings
    fun copyForRegistration(): Member {
        // copy leaves every other field unchanged, including email, zip and password; e.g. street2
        // "" becomes null while city "Austin" stays "Austin".
        return copy(
            street1 = if (street1.isNullOrEmpty()) null else street1,
            street2 = if (street2.isNullOrEmpty()) null else street2,
            city = if (city.isNullOrEmpty()) null else city,
            state = if (state.isNullOrEmpty()) null else state,
            priPhone = if (priPhone.isNullOrEmpty()) null else priPhone
        )
    }

    /**
     * Returns true if any of email, zip, firstName, lastName or password is null or empty, so
     * false means registration may proceed.
     */
    fun isMissingRequiredFieldsForRegistration(): Boolean {
        return (email.isNullOrEmpty() ||
                zip.isNullOrEmpty() ||
                firstName.isNullOrEmpty() ||
                lastName.isNullOrEmpty() ||
                password.isNullOrEmpty())
    }

    /**
     * Same check as for registration, but memberId replaces password, so an update with no
     * password still passes.
     */
    fun isMissingRequiredFieldsForUpdate(): Boolean {
        return (email.isNullOrEmpty() ||
                zip.isNullOrEmpty() ||
                firstName.isNullOrEmpty() ||
                lastName.isNullOrEmpty() ||
                memberId.isNullOrEmpty())
    }
}
