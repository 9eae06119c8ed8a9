package t0

/** A padding, in dp. */
data class LocationField(val dp: Int)
