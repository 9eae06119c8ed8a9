/*
 * One favorite entry whose optional attributes hold its notification settings.
 */
package com.dranovan.classifieds.feature.favorites.data.models

import androidx.annotation.Keep

@Keep
data class FavoritesNotificationsSettingsFavorites(
  val attributes: FavoritesNotificationsSettingsAttributes?,
)
