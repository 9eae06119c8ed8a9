package checks

/** Preconditions of the hand-written dependency graph. */
object Checks {
    /** Throws when a dependency the graph must provide is missing. */
    fun <T> requireProvided(value: T?): T =
        value ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
}
