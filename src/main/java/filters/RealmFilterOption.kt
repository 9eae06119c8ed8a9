package filters

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * One choice of a stored search filter (a sort order, a category ...), kept per vertical.
 */
open class RealmFilterOption : RealmObject() {
    @PrimaryKey
    var id: String? = null
    var label: String? = null
    var slug: String? = null
    var vertical: String? = null
    var data: RealmFilterOptionData? = null
}
