/*
 * Runs the change-password form. It reads the old password from its own field and the new password
 * from the inherited password field, then posts an UpdatePassword request and shows progress. The
 * result arrives later as an event on the Otto subscriber method. That method hides the progress,
 * passes failed responses to ApiError, and otherwise shows a confirmation dialog whose OK button
 * finishes the hosting activity. Zip geocode responses go through the same error helper before the
 * base class handles them.
 */
package com.dranovan.classifieds.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.activity.AccountFormFragment;
import com.dranovan.classifieds.api.event.GeocodeResponseEvents;
import com.dranovan.classifieds.api.event.UserRequestEvents;
import com.dranovan.classifieds.api.event.UserResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.view.TextInputView;
import com.squareup.otto.Subscribe;

public class ChangePasswordFragment extends AccountFormFragment {

    public static ChangePasswordFragment create() {
        return new ChangePasswordFragment();
    }

    /**
     * Found in onCreateView, so submitAccount depends on the view having been created first.
     */
    private TextInputView mOldPassword;

    @Override protected int getLayoutId(){
        return R.layout.fragment_change_password;
    }

    @Override public View onCreateView(LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout named by getLayoutId, so the old-password field is
        // looked up in the view it returns.
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        mOldPassword = parentView.findViewById(R.id.edit_old_password);
        return parentView;
    }

    @Override
    protected void submitAccount(){
        UserRequestEvents.UpdatePassword request = new UserRequestEvents.UpdatePassword();
        request.oldPassword = mOldPassword.getText().toString();
        request.password = getPassword().getText().toString();
        String passwordConfirm = getConfirmPassword().getText().toString();

        // The response does not come back from this call; it arrives asynchronously at
        // onUpdatePasswordResponse.
        postApiRequest(request);
        showSubmitProgress(R.string.submitting);
    }

    @Subscribe
    public void onUpdatePasswordResponse(UserResponseEvents.UpdatePassword event){
        // Progress is hidden before the error check, so it is cleared on both the failure and the
        // success path.
        hideSubmitProgress();
        if(ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event, event.response)){
            return;
        }

        new AlertDialog.Builder(getLifecycleActivity())
                .setMessage(getResources().getString(R.string.your_password_was_updated_successfully))
                .setTitle(getResources().getString((R.string.password_updated)))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing the activity only after OK keeps the user on the form until
                        // they have seen the confirmation.
                        getLifecycleActivity().finish();
                    }
                })
                .show();
    }

    @Override
    @Subscribe
    public void onZipToCityStateResponse(GeocodeResponseEvents.ZipToCityState event){
        // The early return keeps the base class from filling city and state from a response the
        // helper rejected.
        if(ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event)){
            return;
        }
        super.onZipToCityStateResponse(event);
    }
}
