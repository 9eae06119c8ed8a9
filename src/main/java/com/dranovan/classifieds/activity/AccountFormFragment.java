package com.dranovan.classifieds.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.fragment.FormFragment;
import com.dranovan.classifieds.ui.views.ExpandOptionButton;
import com.dranovan.classifieds.view.TextInputView;

/**
 * The account form that CreateAccountFragment, EditAccountFragment and ChangePasswordFragment
 * share. It inflates the subclass's layout ({@link #getLayoutId()}) and looks up whichever account
 * fields that layout holds; the name, email and password fields it holds are required. A zip
 * entered fills the city and state through the geocoder. Submit validates the form and hands over
 * to {@link #submitAccount()}.
 */
public abstract class AccountFormFragment extends FormFragment {
    private TextInputView mEmail;
    private TextInputView mPassword;
    private TextInputView mConfirmPassword;
    private TextInputView mFirstName;
    private TextInputView mLastName;
    private TextInputView mAddressLine1;
    private TextInputView mAddressLine2;
    private TextInputView mZip;
    private TextInputView mCity;
    private ExpandOptionButton mState;
    private TextInputView mPhone;

    protected abstract int getLayoutId();

    /** Sends the form to the back end; called once the required fields are filled. */
    protected abstract void submitAccount();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(getLayoutId(), container, false);

        mEmail = rootView.findViewById(R.id.edit_email);
        mPassword = rootView.findViewById(R.id.edit_password);
        mConfirmPassword = rootView.findViewById(R.id.edit_confirm_password);
        mFirstName = rootView.findViewById(R.id.edit_first_name);
        mLastName = rootView.findViewById(R.id.edit_last_name);
        mAddressLine1 = rootView.findViewById(R.id.edit_address_line1);
        mAddressLine2 = rootView.findViewById(R.id.edit_address_line2);
        mZip = rootView.findViewById(R.id.edit_zip);
        mCity = rootView.findViewById(R.id.edit_city);
        mState = rootView.findViewById(R.id.state_button);
        mPhone = rootView.findViewById(R.id.edit_phone_number);

        addRequiredField(mFirstName);
        addRequiredField(mLastName);
        addRequiredField(mEmail);
        addRequiredField(mPassword);
        addRequiredField(mConfirmPassword);

        if (mState != null) {
            initExpandOptionButton(mState, "state", false);
        }
        if (mZip != null) {
            addZipFieldGeoCodeUpdateCityState(mZip, mCity, mState);
        }
        rootView.findViewById(R.id.button_submit).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // validate() marks the empty fields and shows the alert itself.
        if (v.getId() == R.id.button_submit && validate()) {
            submitAccount();
        }
    }

    protected TextInputView getEmail() { return mEmail; }

    protected TextInputView getPassword() { return mPassword; }

    protected TextInputView getConfirmPassword() { return mConfirmPassword; }

    protected TextInputView getFirstName() { return mFirstName; }

    protected TextInputView getLastName() { return mLastName; }

    protected TextInputView getAddressLine1() { return mAddressLine1; }

    protected TextInputView getAddressLine2() { return mAddressLine2; }

    protected TextInputView getZip() { return mZip; }

    protected TextInputView getCity() { return mCity; }

    protected ExpandOptionButton getState() { return mState; }

    protected TextInputView getPhone() { return mPhone; }
}
