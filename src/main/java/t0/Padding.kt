package t0

/** A padding, in dp. */
data class Padding(val dp: Int)
