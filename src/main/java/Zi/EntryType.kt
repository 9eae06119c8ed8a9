package Zi

/** How the place-a-listing screen was entered (passed to its form as an ordinal). */
enum class EntryType {
    CREATE
}
