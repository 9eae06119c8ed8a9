package outcome

/** What a finished checkout did to the listing: it went live, or a live listing got upgrades. */
enum class CheckoutOutcome { ACTIVATED, UPGRADED }
