package listings

import com.dranovan.classifieds.model.CarMake
import com.dranovan.classifieds.model.CarModel
import com.dranovan.classifieds.model.CarTrim
import com.dranovan.classifieds.model.Vertical
import media.Media
import options.CategoryOption
import options.ListingOption
import com.dranovan.classifieds.model.Listing as StoredListing

/**
 * A listing as the place-an-ad form holds it while it is being filled in, one implementation per
 * vertical. toListing turns it into the vertical's stored (Realm) listing, resolving coded fields against
 * the option lists.
 */
interface Listing {
    val id: String
    val vertical: Vertical
    val media: List<Media>

    fun toListing(
        phase: StoredListing.Phase,
        baseOptions: List<ListingOption>,
        makes: List<CarMake>?,
        models: List<CarModel>?,
        trims: List<CarTrim>?,
        categoryOptions: List<CategoryOption>?,
    ): io.realm.RealmObject
}
