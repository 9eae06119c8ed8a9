/*
 * Groups the optional notification settings for price drops and for listing expiry.
 */
package com.dranovan.classifieds.feature.favorites.data.models

import androidx.annotation.Keep

@Keep
data class FavoritesNotificationsSettingsAttributes(
  val notifyOnPriceDrop: FavoritesNotificationsSettings?,
  val notifyOnExpire: FavoritesNotificationsSettings?,
)
