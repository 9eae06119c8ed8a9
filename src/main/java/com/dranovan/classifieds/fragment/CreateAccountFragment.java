/*
 * Runs the registration form. It copies every inherited account field, including the password,
 * into a RegisterAccount request, posts it, and shows progress. The matching Otto response event
 * is checked by ApiError. On success, an analytics event is logged with the new account's id, and
 * a thank-you dialog finishes the activity on OK. Zip geocode responses are screened by the same
 * helper before the base class fills city and state.
 */
package com.dranovan.classifieds.fragment;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.activity.AccountFormFragment;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.api.event.AccountRequestEvent;
import com.dranovan.classifieds.api.event.GeocodeResponseEvents;
import com.dranovan.classifieds.api.event.UserRequestEvents;
import com.dranovan.classifieds.api.event.UserResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.squareup.otto.Subscribe;

public class CreateAccountFragment extends AccountFormFragment {

    public static CreateAccountFragment create() {
        return new CreateAccountFragment();
    }

    @Override protected int getLayoutId(){
        return R.layout.fragment_create_account;
    }

    @Override
    protected void submitAccount(){
        // The request is held as the shared AccountRequestEvent type, so the same fields are
        // filled here as in the edit form.
        AccountRequestEvent request = new UserRequestEvents.RegisterAccount();
        request.email = getEmail().getText().toString();
        request.password = getPassword().getText().toString();
        request.firstName = getFirstName().getText().toString();
        request.lastName = getLastName().getText().toString();
        request.addressLine1 = getAddressLine1().getText().toString();
        request.addressLine2 = getAddressLine2().getText().toString();
        request.zip = getZip().getText().toString();
        request.city = getCity().getText().toString();
        // State is sent as the key of the picker's single selection rather than its display name.
        request.state = getState().getKeyForSingleValue("");
        request.phone = getPhone().getText().toString();

        // Posting comes before showing progress; the reply is delivered to onRegisterResponse, not
        // returned here.
        postApiRequest(request);
        showSubmitProgress(R.string.submitting);
    }

    @Subscribe
    public void onRegisterResponse(UserResponseEvents.Register event){
        // Progress is cleared first so it never stays visible, whichever way the response check
        // goes.
        hideSubmitProgress();
        if(ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event, event.response)){
            return;
        }

        // This event is sent only after the response passed the error check, so event.response can
        // be read for the new account id.
        Analytics.INSTANCE.triggerGaEvent("create user account", "submit", event.response.getId());

        new AlertDialog.Builder(getLifecycleActivity())
                .setMessage(getResources().getString(R.string.your_new_account_is))
                .setTitle(getResources().getString((R.string.thank_you)))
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
        // Stops here on a rejected geocode response, so the base handler only ever sees accepted
        // ones.
        if(ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event)){
            return;
        }
        super.onZipToCityStateResponse(event);
    }
}
