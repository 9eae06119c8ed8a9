package attrs;

import com.dranovan.classifieds.R;

/** The attribute sets the form views read, by index (see res/values/attrs_ui.xml). */
public final class ViewAttrs {

    public static final int[] PAGINATION_SCROLL_DOTS = R.styleable.PaginationScrollDots;
    public static final int[] FORM_EDIT_TEXT = R.styleable.FormEditText;

    private ViewAttrs() {
    }
}
