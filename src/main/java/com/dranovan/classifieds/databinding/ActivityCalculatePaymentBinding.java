/*
 * Declares the typed view holder for the payment calculator screen. It keeps final references to
 * that layout's buttons, containers and input fields, plus the bindable view model that drives
 * them. Instances come only from the static inflate and bind factories, which hand the payment
 * calculator layout to ViewDataBinding so that a concrete subclass is built and its constructor
 * fills every field. Storing the view model is left to that subclass, which writes it into
 * mViewModel so that getViewModel can return it.
 */
package com.dranovan.classifieds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.paymentcalculator.CalculatePaymentViewModel;
import com.dranovan.classifieds.view.TextInputView;

public abstract class ActivityCalculatePaymentBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout adView;

  @NonNull
  public final RelativeLayout bottomBar;

  @NonNull
  public final MaterialButton buttonCalculate;

  @NonNull
  public final MaterialButton buttonCancel;

  @NonNull
  public final MaterialButton buttonReset;

  @NonNull
  public final ConstraintLayout calculatePaymentLayout;

  @NonNull
  public final AppCompatImageView calculatePaymentLogo;

  @NonNull
  public final NestedScrollView calculatePaymentScrollView;

  @NonNull
  public final TextInputView downPayment;

  @NonNull
  public final TextInputView hazardInsurance;

  @NonNull
  public final TextInputView interestRate;

  @NonNull
  public final TextInputView price;

  @NonNull
  public final TextInputView privateMortgageInsurance;

  @NonNull
  public final TextInputView propertyTax;

  @NonNull
  public final TextInputView termLength;

  @NonNull
  public final TextInputView tradeInValue;

  /**
   * Holds the view model last given to setViewModel and stays null until one is set; the Bindable
   * mark lets notifyPropertyChanged refer to it by its variable id.
   */
  @Bindable
  protected CalculatePaymentViewModel mViewModel;

  /**
   * Only subclasses call this, passing views already located in the inflated tree;
   * _localFieldCount tells the base class how many observable slots to reserve for change
   * listeners.
   */
  protected ActivityCalculatePaymentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout adView, RelativeLayout bottomBar, MaterialButton buttonCalculate,
      MaterialButton buttonCancel, MaterialButton buttonReset, ConstraintLayout calculatePaymentLayout,
      AppCompatImageView calculatePaymentLogo, NestedScrollView calculatePaymentScrollView,
      TextInputView downPayment, TextInputView hazardInsurance, TextInputView interestRate,
      TextInputView price, TextInputView privateMortgageInsurance, TextInputView propertyTax,
      TextInputView termLength, TextInputView tradeInValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adView = adView;
    this.bottomBar = bottomBar;
    this.buttonCalculate = buttonCalculate;
    this.buttonCancel = buttonCancel;
    this.buttonReset = buttonReset;
    this.calculatePaymentLayout = calculatePaymentLayout;
    this.calculatePaymentLogo = calculatePaymentLogo;
    this.calculatePaymentScrollView = calculatePaymentScrollView;
    this.downPayment = downPayment;
    this.hazardInsurance = hazardInsurance;
    this.interestRate = interestRate;
    this.price = price;
    this.privateMortgageInsurance = privateMortgageInsurance;
    this.propertyTax = propertyTax;
    this.termLength = termLength;
    this.tradeInValue = tradeInValue;
  }

  /**
   * Null is accepted; the subclass must store the value in mViewModel and schedule a rebind for
   * the screen to reflect it.
   */
  public abstract void setViewModel(@Nullable CalculatePaymentViewModel viewModel);

  @Nullable
  public CalculatePaymentViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Delegates to the four-argument form with DataBindingUtil's default component; with
   * attachToRoot true the inflated screen is added to root at once.
   */
  @NonNull
  public static ActivityCalculatePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCalculatePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the payment calculator layout and returns the binding created for
    // it, using the given component.
    return ViewDataBinding.<ActivityCalculatePaymentBinding>inflateInternal(inflater, R.layout.activity_calculate_payment, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent view, so the returned tree is not attached anywhere.
   */
  @NonNull
  public static ActivityCalculatePaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCalculatePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCalculatePaymentBinding>inflateInternal(inflater, R.layout.activity_calculate_payment, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from the payment calculator layout, using the default
   * component.
   */
  @NonNull
  public static ActivityCalculatePaymentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCalculatePaymentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind finds the binding class from the layout id; the cast holds only when the view
    // really came from the payment calculator layout.
    return (ActivityCalculatePaymentBinding)bind(component, view, R.layout.activity_calculate_payment);
  }
}
