/*
 * One error message, and toString prints it in the data-class format.
 */
package com.dranovan.classifieds.feature.savedsearches.data.models

import androidx.annotation.Keep

@Keep
data class SavedSearchErrors(val message: String) {
  override fun toString(): String {
    return "SavedSearchErrors(message=$message)"
  }
}
