package di

/** How a field picker shows its values: a plain list, or check boxes with Clear and Done below. */
enum class LocationField {
    List,
    Checkbox
}
