package worktypes

/** Why a data sync is requested; recorded as a tag on the sync work. */
enum class SyncTrigger {
    /** Remote feature flags were turned on. */
    FeatureFlagDependent
}
