package realmlistings

import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.Listing.Phase
import com.dranovan.classifieds.model.Photo
import io.realm.RealmList
import io.realm.RealmObject
import java.util.Date
import options.ListingOption

/** A job listing of the place-an-ad form as it is stored on the device (a draft, or one posted). */
open class RealmJobListing : RealmObject() {
    var id: String = ""
    /** The id a draft keeps on the device until the back end gives it one. */
    var draftListingId: String = "draft-" + java.util.UUID.randomUUID()
    var title: String? = null
    var companyName: String? = null
    var category: Category? = null
    var description: String? = null
    var zip: String? = null
    var city: String? = null
    var jobType: ListingOption? = null
    var linkType: String? = null
    var contactName: String? = null
    var email: String? = null
    var hideEmail: Boolean = false
    var phone: String? = null
    var hidePhone: Boolean = false
    var payRangeType: ListingOption? = null
    var hourlyPayMin: String? = null
    var hourlyPayMax: String? = null
    var payMin: String? = null
    var payMax: String? = null
    var educationLevel: ListingOption? = null
    var yearsExperience: ListingOption? = null
    var companyPerks: RealmList<ListingOption> = RealmList()
    var responsibilities: String? = null
    var qualifications: String? = null
    var additionalInstructions: String? = null
    var closingDate: Date? = null
    var photos: RealmList<Photo>? = null
    var phase: Phase = Phase.DEFAULT
}
