package storage

import storagekeys.StorageKey

/** Values kept while the app runs (this session only). */
class SessionStore {
    private val values = HashMap<StorageKey, String>()

    fun get(key: StorageKey): String? = values[key]

    fun set(key: StorageKey, value: String?) {
        if (value == null) values.remove(key) else values[key] = value
    }
}
