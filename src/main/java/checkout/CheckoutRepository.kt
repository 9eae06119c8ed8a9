package checkout

/** The checkout's store of what a member buys; the account form only holds it. */
class CheckoutRepository
