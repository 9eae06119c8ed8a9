/*
 * Declares an empty ViewModel for login that holds no state or behaviour.
 */
package com.dranovan.classifieds.feature.login.viewmodels

import androidx.lifecycle.ViewModel

class LoginViewModel : ViewModel() {
}
