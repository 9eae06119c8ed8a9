/*
 * Concrete binding for the payment calculator layout that keeps the screen in step with the view
 * model's UI state. The constructor locates the views through mapBindings and then marks
 * everything dirty. setViewModel and LiveData changes add bits to mDirtyFlags, and executeBindings
 * later clears those bits and copies the total plus the price, term length and interest rate error
 * state into the views. The LiveData returned by getUiState is watched in local field slot 0, so
 * each new value arrives through onFieldChange and sets flag 0x1. Every read and write of
 * mDirtyFlags happens inside a block synchronized on the binding.
 */
package com.dranovan.classifieds.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.helper.MoneyTextWatcher;
import com.dranovan.classifieds.paymentcalculator.CalculatePaymentViewModel;

public class ActivityCalculatePaymentBindingImpl extends ActivityCalculatePaymentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps view ids to slots 10 to 16 of the bindings array so mapBindings also finds views that
   * carry an id but receive no bound values; slots 0 to 9 are filled from the views' binding tags.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.calculate_payment_scroll_view, 10);
    sViewsWithIds.put(com.dranovan.android.classifieds.R.id.calculate_payment_logo, 11);
    sViewsWithIds.put(com.dranovan.android.classifieds.R.id.ad_view, 12);
    sViewsWithIds.put(com.dranovan.android.classifieds.R.id.bottom_bar, 13);
    sViewsWithIds.put(com.dranovan.android.classifieds.R.id.button_cancel, 14);
    sViewsWithIds.put(com.dranovan.android.classifieds.R.id.button_reset, 15);
    sViewsWithIds.put(com.dranovan.android.classifieds.R.id.button_calculate, 16);
  }

  /**
   * Kept private and filled from slot 9; only executeBindings writes to it, setting the total
   * text.
   */
  @NonNull
  private final TextView totalText;

  /**
   * Starts at -1, with every bit set, and is overwritten with 0x4 by the constructor's
   * invalidateAll call; the flag mapping at the end of the class gives each bit's meaning.
   */
  private long mDirtyFlags = -1L;
  public ActivityCalculatePaymentBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 17 is the size of the bindings array, one slot for each view index from 0 to 16 used below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }
  private ActivityCalculatePaymentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The local field count of 1 reserves the single observable slot used for the uiState
    // LiveData; each bindings index must match the parent's parameter position, for example slot
    // 12 is the ad view and slot 1 the price field.
    super(bindingComponent, root, 1
        , (android.widget.RelativeLayout) bindings[12]
        , (android.widget.RelativeLayout) bindings[13]
        , (com.google.android.material.button.MaterialButton) bindings[16]
        , (com.google.android.material.button.MaterialButton) bindings[14]
        , (com.google.android.material.button.MaterialButton) bindings[15]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
        , (androidx.core.widget.NestedScrollView) bindings[10]
        , (com.dranovan.classifieds.view.TextInputView) bindings[4]
        , (com.dranovan.classifieds.view.TextInputView) bindings[7]
        , (com.dranovan.classifieds.view.TextInputView) bindings[2]
        , (com.dranovan.classifieds.view.TextInputView) bindings[1]
        , (com.dranovan.classifieds.view.TextInputView) bindings[8]
        , (com.dranovan.classifieds.view.TextInputView) bindings[6]
        , (com.dranovan.classifieds.view.TextInputView) bindings[3]
        , (com.dranovan.classifieds.view.TextInputView) bindings[5]
        );
    // Clearing the tags drops the binding markers that mapBindings read to find these views.
    this.calculatePaymentLayout.setTag(null);
    this.downPayment.setTag(null);
    this.hazardInsurance.setTag(null);
    this.interestRate.setTag(null);
    this.totalText = (android.widget.TextView) bindings[9];
    this.totalText.setTag(null);
    this.price.setTag(null);
    this.privateMortgageInsurance.setTag(null);
    this.propertyTax.setTag(null);
    this.termLength.setTag(null);
    this.tradeInValue.setTag(null);
    // setRootTag records this binding on the root view; invalidateAll then schedules the first
    // full bind.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigning rather than OR-ing leaves only the full-rebind bit, which the 0x7 mask in
      // executeBindings also treats as covering the uiState and viewModel cases.
      mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit means executeBindings still has work left, including the 0x4 bit before the
      // first bind.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns false for any id other than the view model's, so a caller can tell this layout
    // declares no such variable.
    boolean variableSet = true;
    // 7: viewModel variable id
    if (7 == variableId) {
      setViewModel((com.dranovan.classifieds.paymentcalculator.CalculatePaymentViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(@Nullable com.dranovan.classifieds.paymentcalculator.CalculatePaymentViewModel ViewModel) {
    // Flag 0x2 makes the next executeBindings re-read uiState from this view model and move the
    // LiveData registration to it; a null view model is accepted and leaves the total and the
    // error bindings at their empty defaults.
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    // localFieldId is the slot passed to updateLiveDataRegistration, and only slot 0, the uiState
    // LiveData, is registered in this class, so any other id returns false and requests no rebind.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelUiState((androidx.lifecycle.LiveData<com.dranovan.classifieds.paymentcalculator.CalculatePaymentViewModel.UIState>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelUiState(LiveData<CalculatePaymentViewModel.UIState> ViewModelUiState, int fieldId) {
    // Only fieldId 0 sets flag 0x1; returning true asks the base class to rebind.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are copied and cleared under the lock, so a change that arrives while the views
      // are updating sets fresh bits and causes another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String viewModelUiStateTotal = null;
    java.lang.Integer viewModelUiStatePriceErrorMessage = null;
    androidx.lifecycle.LiveData<com.dranovan.classifieds.paymentcalculator.CalculatePaymentViewModel.UIState> viewModelUiState = null;
    com.dranovan.classifieds.paymentcalculator.CalculatePaymentViewModel.UIState viewModelUiStateGetValue = null;
    boolean viewModelUiStateHasTermLengthError = false;
    boolean viewModelUiStateHasInterestRateError = false;
    java.lang.Integer viewModelUiStateTermLengthErrorMessage = null;
    boolean viewModelUiStateHasPriceError = false;
    java.lang.Integer viewModelUiStateInterestRateErrorMessage = null;
    com.dranovan.classifieds.paymentcalculator.CalculatePaymentViewModel viewModel = mViewModel;

    // Mask 0x7 covers all three bits, so a new uiState value, a new view model or a full rebind
    // each lead to a fresh read; for example setViewModel leaves 0x2, and 0x2 & 0x7 is nonzero.
    if ((dirtyFlags & 0x7L) != 0) {



        if (viewModel != null) {
          // read viewModel.uiState
          viewModelUiState = viewModel.getUiState();
        }
        // Runs even when the view model is null: passing null drops any earlier LiveData
        // observation, and passing a new LiveData moves the observer to it, so only the current
        // view model's state is watched.
        updateLiveDataRegistration(0, viewModelUiState);


        if (viewModelUiState != null) {
          // read viewModel.uiState.getValue()
          viewModelUiStateGetValue = viewModelUiState.getValue();
        }


        // With no view model, no LiveData or no value yet, the locals keep their defaults, so the
        // total text is set to null and each error binding receives false and a null message.
        if (viewModelUiStateGetValue != null) {
          // read viewModel.uiState.getValue().total
          viewModelUiStateTotal = viewModelUiStateGetValue.getTotal();
          // read viewModel.uiState.getValue().hasTermLengthError
          viewModelUiStateHasTermLengthError = viewModelUiStateGetValue.getHasTermLengthError();
          // read viewModel.uiState.getValue().hasInterestRateError
          viewModelUiStateHasInterestRateError = viewModelUiStateGetValue.getHasInterestRateError();
          // read viewModel.uiState.getValue().hasPriceError
          viewModelUiStateHasPriceError = viewModelUiStateGetValue.getHasPriceError();
          // read viewModel.uiState.getValue().priceErrorMessage
          viewModelUiStatePriceErrorMessage = viewModelUiStateGetValue.getPriceErrorMessage();
          // read viewModel.uiState.getValue().termLengthErrorMessage
          viewModelUiStateTermLengthErrorMessage = viewModelUiStateGetValue.getTermLengthErrorMessage();
          // read viewModel.uiState.getValue().interestRateErrorMessage
          viewModelUiStateInterestRateErrorMessage = viewModelUiStateGetValue.getInterestRateErrorMessage();
        }
    }
    // Only the full-rebind bit adds the money formatting watchers, so they are attached on the
    // first bind but not on later uiState or view model changes.
    if ((dirtyFlags & 0x4L) != 0) {

      this.downPayment.addTextChangedListener(MoneyTextWatcher.create(this.downPayment));
      this.hazardInsurance.addTextChangedListener(MoneyTextWatcher.create(this.hazardInsurance));
      this.price.addTextChangedListener(MoneyTextWatcher.create(this.price));
      this.privateMortgageInsurance.addTextChangedListener(MoneyTextWatcher.create(this.privateMortgageInsurance));
      this.propertyTax.addTextChangedListener(MoneyTextWatcher.create(this.propertyTax));
      this.tradeInValue.addTextChangedListener(MoneyTextWatcher.create(this.tradeInValue));
    }
    // On every pass that reads uiState, the interest rate, price and term length fields get their
    // error state and totalText gets its text; the other input fields have no error binding.
    if ((dirtyFlags & 0x7L) != 0) {

      com.dranovan.classifieds.view.TextInputView.bindError(this.interestRate, viewModelUiStateHasInterestRateError, viewModelUiStateInterestRateErrorMessage);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.totalText, viewModelUiStateTotal);
      com.dranovan.classifieds.view.TextInputView.bindError(this.price, viewModelUiStateHasPriceError, viewModelUiStatePriceErrorMessage);
      com.dranovan.classifieds.view.TextInputView.bindError(this.termLength, viewModelUiStateHasTermLengthError, viewModelUiStateTermLengthErrorMessage);
    }
  }
  /* flag mapping
      flag 0 (0x1L): viewModel.uiState
      flag 1 (0x2L): viewModel
      flag 2 (0x4L): null
    flag mapping end*/
}
