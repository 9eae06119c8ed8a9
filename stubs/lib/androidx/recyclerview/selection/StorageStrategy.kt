// Stand-in for androidx.recyclerview.selection.StorageStrategy (recyclerview-selection is not
// served): writes a selection of keys to a Bundle and reads it back.
package androidx.recyclerview.selection

import android.os.Bundle

abstract class StorageStrategy<K> {
    abstract fun save(bundle: Bundle, name: String, keys: Set<K>)

    abstract fun restore(bundle: Bundle, name: String): Set<K>?

    companion object {
        @JvmStatic
        fun createStringStorage(): StorageStrategy<String> = object : StorageStrategy<String>() {
            override fun save(bundle: Bundle, name: String, keys: Set<String>) {
                bundle.putStringArrayList(name, ArrayList(keys))
            }

            override fun restore(bundle: Bundle, name: String): Set<String>? =
                bundle.getStringArrayList(name)?.toCollection(LinkedHashSet())
        }
    }
}
