/*
 * Stores a general listing as a Realm object, with plain text and flag fields, stored Category and
 * BaseOption references, and RealmLists of photos, strings and specification entries. Only id and
 * isSold have non-null defaults. The three methods each overwrite one field and nothing else.
 */
package listingmodels

import com.dranovan.classifieds.model.BaseOption
import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.Photo
import io.realm.RealmList
import io.realm.RealmObject
import specs.RealmCategorySpecificationListingEntry

/** A general listing as the place-a-listing form stores it: its fields resolved against the option lists. */
open class RealmGeneralListing : RealmObject() {
    var id: String = ""
    var photos: RealmList<Photo>? = null
    var title: String? = null
    var description: String? = null
    var category: Category? = null
    var subCategory: Category? = null
    var marketType: BaseOption? = null
    /**
     * updateScrubbedPrice writes only this field, and updatePrice writes only price, so the two
     * can differ unless both are set.
     */
    var scrubbedPrice: String? = null
    var price: String? = null
    var priceModifier: BaseOption? = null
    var condition: BaseOption? = null
    var paymentTypesAccepted: RealmList<String>? = null
    var video: String? = null
    var sellerType: BaseOption? = null
    var contactMethod: RealmList<String>? = null
    var name: String? = null
    var city: String? = null
    var state: String? = null
    var zip: String? = null
    var email: String? = null
    var cellPhone: String? = null
    var homePhone: String? = null
    var isSold: Boolean = false
    var status: String? = null
    var businessLicenseNumber: String? = null
    var businessName: String? = null
    var businessLicenseState: String? = null
    var rentalRules: RealmList<String>? = null
    /**
     * Per-category specification entries. This stays null until a list is assigned, which is
     * different from an empty list.
     */
    var specifications: RealmList<RealmCategorySpecificationListingEntry>? = null

    fun assignId(id: String) {
        this.id = id
    }

    fun updateScrubbedPrice(price: String?) {
        scrubbedPrice = price
    }

    fun updatePrice(price: String?) {
        this.price = price
    }
}
