package bg

/** The seller whose listings a profile shows; [business] is the seller's business, null for a private party. */
data class SellerAccount(val memberId: String, val name: String?, val business: String? = null)
