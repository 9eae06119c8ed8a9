package couponstate

/** The coupons screen's state before anything is loaded. */
object InitialState
