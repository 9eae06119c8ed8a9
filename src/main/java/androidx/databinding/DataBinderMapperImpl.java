/*
 * Turns a layout id and the inflated root view's tag into that layout's binding object.
 * getDataBinder checks the calculate-payment layout first and hands everything else to
 * getDrawerBinder for the two drawer layouts. getLayoutId maps a root tag back to its layout id,
 * and convertBrIdToString names the one binding variable id. A binding is made only when both the
 * layout id and the root tag match; otherwise null comes back.
 */
package androidx.databinding;

import android.view.View;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.databinding.ActivityCalculatePaymentBindingImpl;

/**
 * The app's data-binding mapper, which DataBindingUtil loads by this name: it makes the binding of
 * each binding layout from the layout's root tag ("layout/NAME_0").
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String TAG_CALCULATE_PAYMENT = "layout/activity_calculate_payment_0";

    public DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // Both checks must pass: a calculate-payment id on a view whose tag belongs to another
        // layout falls through and, matching neither drawer pair, gives null.
        if (layoutId == R.layout.activity_calculate_payment && TAG_CALCULATE_PAYMENT.equals(tag)) {
            return new ActivityCalculatePaymentBindingImpl(component, view);
        }
        return getDrawerBinder(component, view, layoutId, tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here binds from several root views, so this always answers null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (TAG_WITH_DRAWER.equals(tag)) return R.layout.with_drawer_layout;
        if (TAG_DRAWER_MENU.equals(tag)) return R.layout.view_drawer_menu;
        // A tag that none of the three layouts use gives 0.
        return TAG_CALCULATE_PAYMENT.equals(tag) ? R.layout.activity_calculate_payment : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // 7 is the viewModel variable of activity_calculate_payment.
        return id == 7 ? "viewModel" : null;
    }

    // used by activity/RightMenuActivity: the older drawer (with_drawer_layout) and its menu include
    private static final String TAG_WITH_DRAWER = "layout/with_drawer_layout_0";
    private static final String TAG_DRAWER_MENU = "layout/view_drawer_menu_0";

    private ViewDataBinding getDrawerBinder(DataBindingComponent component, View view, int layoutId, Object tag) {
        if (layoutId == R.layout.with_drawer_layout && TAG_WITH_DRAWER.equals(tag)) {
            return new com.dranovan.classifieds.databinding.WithDrawerLayoutBindingImpl(component, view);
        }
        if (layoutId == R.layout.view_drawer_menu && TAG_DRAWER_MENU.equals(tag)) {
            return new com.dranovan.classifieds.databinding.ViewDrawerMenuBinding(component, view);
        }
        return null;
    }
}
