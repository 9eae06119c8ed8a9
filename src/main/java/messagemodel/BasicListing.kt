package messagemodel

import com.dranovan.classifieds.model.Vertical
import java.io.Serializable

/** The listing a conversation is about, as the message screens show it. */
data class BasicListing(
    val id: String,
    val vertical: Vertical,
    val title: String,
    val subtitle: String,
    val isClosed: Boolean,
    val imageUrl: String?,
    val isRemoved: Boolean,
    val lastActivityTime: Long?,
    val isBadgeSuppressed: Boolean,
    val isBadgeEnabled: Boolean,
) : Serializable
