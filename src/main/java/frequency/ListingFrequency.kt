package frequency

/** The unit a rental listing is let by; the back end's time unit ("day", "hour"). */
enum class ListingFrequency {
    DAY, HOUR;

    companion object {
        fun of(timeUnit: String?): ListingFrequency = if (timeUnit.equals("hour", true)) HOUR else DAY
    }
}
