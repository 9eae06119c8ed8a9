package model

/** How the rental calendar picks: a range of days, or one day and its times. */
enum class DateSelectionStrategy { DAY, HOUR }
