package specs

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * One specification of a listing (key and value, such as "Color" and "Red"), stored with it.
 */
open class RealmCategorySpecificationListingEntry(
    @PrimaryKey
    var id: String? = null,
    var key: String? = null,
    var value: String? = null
) : RealmObject()
