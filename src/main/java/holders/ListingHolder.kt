package holders

import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.Listing

/** The job listing being edited on the place-an-ad screen and the draft copy kept while it is unposted. */
class ListingHolder(val listing: JobListing?, val draft: Listing?) {
    companion object {
        fun create(listing: JobListing?, draft: Listing?): ListingHolder = ListingHolder(listing, draft)
    }
}
