package cache

import android.content.Context
import java.io.File

/** The app's cache of back-end responses: one file per key under the app's cache folder. */
class CacheStore(context: Context) {
    private val folder = File(context.cacheDir, "cache_store")

    fun read(key: String): String? = File(folder, key).takeIf { it.isFile }?.readText()

    fun write(key: String, value: String) {
        folder.mkdirs()
        File(folder, key).writeText(value)
    }

    fun clear() {
        folder.deleteRecursively()
    }
}
