package com.dranovan.classifieds.model.api

/**
 * What the member types to sign in.
 */
class LoginInfo {
    var email: String? = null
    var password: String? = null
}
