/*
 * Holds optional push and email flags for one favorites notification type.
 */
package com.dranovan.classifieds.feature.favorites.data.models

import androidx.annotation.Keep

@Keep
data class FavoritesNotificationsSettings(
  val push: Boolean?,
  val email: Boolean?,
)
