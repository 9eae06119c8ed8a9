package storagekeys

/** The keys of values kept for the session (HIT: the visit id the back end gave this session). */
enum class StorageKey { HIT }
