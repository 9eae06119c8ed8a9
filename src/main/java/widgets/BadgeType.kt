package widgets

/** The looks of a listing badge, in the order of the badgeType attribute's values. */
enum class BadgeType {
    Primary,
    Success,
    Featured
}
