package mappers

import com.dranovan.classifieds.model.Vertical
import model.BannerInfo
import org.json.JSONObject

/** The banner of a listing as the back end's getListing gives it. */
fun JSONObject.toBannerInfo(): BannerInfo {
    val status = optString("status")
    return BannerInfo(
        optString("id"), Vertical.from(optString("vertical")), optString("title"), optString("memberId"),
        optBoolean("canRenew"), optLong("expireTime").takeIf { it > 0 }, optBoolean("canReactivate"),
        optString("sellerMessage").ifEmpty { null }, status == "Sold", optString("price"),
        optJSONArray("photo")?.optString(0), status == "Deleted",
    )
}
