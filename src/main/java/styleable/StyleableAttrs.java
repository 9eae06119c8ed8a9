/*
 * Holds the generated styleable attribute arrays as static fields so the app's views can read
 * their custom attributes from one class.
 */
package styleable;

import com.dranovan.classifieds.R;

/** The attribute sets the app's views read, by index (see res/values/attrs_ui.xml). */
public final class StyleableAttrs {

    /**
     * Each field refers to the same array object as its R.styleable entry, not a copy.
     */
    public static final int[] textInputView = R.styleable.TextInputView;
    public static final int[] DISCLOSURE_TEXT_BUTTON = R.styleable.DisclosureTextButton;
    public static final int[] verticalTabs = R.styleable.VerticalTabs;
    public static final int[] specTableView = R.styleable.SpecTableView;
    public static final int[] formSwitch = R.styleable.FormSwitch;
    public static final int[] listingBadgeView = R.styleable.ListingBadgeView;

    private StyleableAttrs() {
    }
}
