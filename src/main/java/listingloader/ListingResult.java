package listingloader;

import com.dranovan.classifieds.model.Listing;

/** A listing loaded for the detail screen, or the error that stopped it (then listing is a blank one of its vertical). */
public class ListingResult {
    public final Listing listing;
    public final String error;

    public ListingResult(Listing listing, String error) {
        this.listing = listing;
        this.error = error;
    }
}
