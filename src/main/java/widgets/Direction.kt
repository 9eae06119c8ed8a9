package widgets

/** Which way a disclosure control points (its chevron): onward, back, down (opens below), up. */
enum class Direction {
    Forward,
    Backward,
    Down,
    Up
}
