/*
 * Top-level response whose optional data holds the favorites notification settings.
 */
package com.dranovan.classifieds.feature.favorites.data.models

import androidx.annotation.Keep

@Keep
data class FavoritesNotificationsSettingsResponse(
  val data: FavoritesNotificationsSettingsData?,
)
