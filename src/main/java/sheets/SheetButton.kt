package sheets

/** The buttons of a form's bottom sheet. */
enum class SheetButton { POSITIVE, NEGATIVE, NEUTRAL }
