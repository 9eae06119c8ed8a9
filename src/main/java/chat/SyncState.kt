package chat

/** How far messaging has synced the member's conversations with the back end. */
enum class SyncState { Initial, Syncing, Synced, Failed }
