package filters

import io.realm.RealmObject

/**
 * The value behind a search filter option: the property it sets and the value sent for it.
 */
open class RealmFilterOptionData : RealmObject() {
    var propertyId: String? = null
    var optionValue: String? = null
}
