/*
 * Wraps the optional list of favorite entries that carry notification settings.
 */
package com.dranovan.classifieds.feature.favorites.data.models

import androidx.annotation.Keep

@Keep
data class FavoritesNotificationsSettingsData(
  val favorites: List<FavoritesNotificationsSettingsFavorites>?,
)
