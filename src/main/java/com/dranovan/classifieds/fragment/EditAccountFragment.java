/*
 * Runs the account-editing form. When a logged-in user is present, onCreateView pre-fills the
 * inherited fields from the stored user, keeps the email read-only, and adds a button that opens
 * the change-password screen. Submitting posts an UpdateAccount request with every field except
 * the password. The Otto response handler checks for errors, stores the returned login info, and
 * shows a dialog that finishes the activity. Zip geocode responses pass through ApiError before
 * the base class handles them.
 */
package com.dranovan.classifieds.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.activity.AccountFormFragment;
import com.dranovan.classifieds.feature.account.ChangePasswordActivity;
import com.dranovan.classifieds.api.event.AccountRequestEvent;
import com.dranovan.classifieds.api.event.GeocodeResponseEvents;
import com.dranovan.classifieds.api.event.UserRequestEvents;
import com.dranovan.classifieds.api.event.UserResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.CurrentUser;
import com.dranovan.classifieds.model.SelectValue;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class EditAccountFragment extends AccountFormFragment {

    public static EditAccountFragment create() {
        return new EditAccountFragment();
    }

    @Override protected int getLayoutId(){
        return R.layout.fragment_edit_account;
    }

    @Override public View onCreateView(LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        // The email is shown but cannot be edited, yet submitAccount still sends it with the
        // update.
        getEmail().setEnabled(false);

        CurrentUser currentUser = AppData.getCurrentUser();
        // Without a logged-in user the form stays empty, while the email field remains disabled
        // and the change-password button is still wired.
        if(currentUser != null && currentUser.isLoggedIn()) {
            // The zip lookup is switched off while the fields are filled in code. This keeps
            // setting the zip text from starting a lookup, and it is switched back on once filling
            // is done.
            setZipGeocodeEnabled(false);

            getEmail().setText(currentUser.getEmail());
            getFirstName().setText(currentUser.getFirstName());
            getLastName().setText(currentUser.getLastName());
            getAddressLine1().setText(currentUser.getStreet1());
            getAddressLine2().setText(currentUser.getStreet2());
            getZip().setText(currentUser.getZip());
            getCity().setText(currentUser.getCity());
            getPhone().setText(currentUser.getPhone());
            if(currentUser.getState() != null) {
                // The user's state is stored as a key, so it is resolved against the current
                // vertical's state options to get the display name. An unknown key leaves the
                // picker unset.
                BaseOption state = BaseOption.queryOptionWithKey(mVertical, "state", currentUser.getState());
                if (state != null) {
                    SelectValue stateValue = new SelectValue();
                    stateValue.key = state.getKey();
                    stateValue.name = state.getName();
                    // The picker takes a list of selections, so the single state is wrapped in a
                    // one-element list.
                    ArrayList<SelectValue> stateValues = new ArrayList<>();
                    stateValues.add(stateValue);
                    getState().setSelectedValues(stateValues);
                }
            }

            setZipGeocodeEnabled(true);
        }

        // The fragment is the click listener itself, and its onClick override tells this button
        // apart by id.
        parentView.findViewById(R.id.button_change_password).setOnClickListener(this);

        return parentView;
    }

    private void changePasswordClicked() {
        Intent intent = new Intent(getLifecycleActivity(), ChangePasswordActivity.class);
        startActivity(intent);
    }

    @Override
    protected void submitAccount(){
        // Unlike registration, no password is set here; password changes go through
        // ChangePasswordActivity.
        AccountRequestEvent request = new UserRequestEvents.UpdateAccount();
        request.email = getEmail().getText().toString();
        request.firstName = getFirstName().getText().toString();
        request.lastName = getLastName().getText().toString();
        request.addressLine1 = getAddressLine1().getText().toString();
        request.addressLine2 = getAddressLine2().getText().toString();
        request.zip = getZip().getText().toString();
        request.city = getCity().getText().toString();
        request.state = getState().getKeyForSingleValue("");
        request.phone = getPhone().getText().toString();

        postApiRequest(request);
        showSubmitProgress(R.string.submitting);
    }

    @Override public void onClick(View v) {
        // The base class still receives every click, and only the change-password button is
        // handled in addition here.
        super.onClick(v);
        if(v.getId() == R.id.button_change_password){
            changePasswordClicked();
        }
    }

    @Subscribe
    public void onUpdateResponse(UserResponseEvents.Update event){
        hideSubmitProgress();
        // A rejected response returns before the stored login info is touched.
        if(ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event, event.response)){
            return;
        }

        // The stored user is refreshed from the server's reply before the dialog, so it already
        // matches when the activity finishes.
        AppData.INSTANCE.updateLoginInfo(event.response);

        new AlertDialog.Builder(getLifecycleActivity())
                .setMessage(getResources().getString(R.string.your_account_was_updated_successfully))
                .setTitle(getResources().getString((R.string.account_updated)))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getLifecycleActivity().finish();
                    }
                })
                .show();
    }

    @Override
    @Subscribe
    public void onZipToCityStateResponse(GeocodeResponseEvents.ZipToCityState event){
        // Geocode responses the helper rejects never reach the base class's city and state
        // handling.
        if(ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event)){
            return;
        }
        super.onZipToCityStateResponse(event);
    }
}
