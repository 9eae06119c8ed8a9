package model

import com.dranovan.classifieds.model.Vertical

/** The listing a conversation is about, as the banner over the messages shows it ([expiresAt] in epoch seconds). */
data class BannerInfo(
    val id: String,
    val vertical: Vertical,
    val title: String,
    val ownerId: String,
    val canRenew: Boolean,
    val expiresAt: Long?,
    val canReactivate: Boolean,
    val sellerMessage: String?,
    val isSold: Boolean,
    val price: String,
    val imageUrl: String?,
    val isRemoved: Boolean,
)
