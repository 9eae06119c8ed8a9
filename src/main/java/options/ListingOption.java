package options;

import com.dranovan.classifieds.model.BaseOption;

/**
 * A stored option as the place-an-ad form reads it: the field it belongs to is the option's type,
 * its value is the option's key. It is a BaseOption, so it fills the option fields of the
 * vertical's stored listing.
 */
public class ListingOption extends BaseOption {

    public String getFieldName() {
        return getType();
    }

    public String getValue() {
        return getKey();
    }

    // used by feature/pal/data/models/GeneralPalListing.kt
    public String fieldName() {
        return getFieldName();
    }

    public String optionValue() {
        return getValue();
    }

    // used by feature/pal/data/models/CarPalListing.kt
    public String getVerticalAttribute() {
        return getFieldName();
    }

    public String getVerticalValue() {
        return getValue();
    }
}
