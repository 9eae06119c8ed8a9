/*
 * Signs a user in with email and password, and also offers a password-reset request and a link to
 * account creation. The login and reset actions validate their input, post a request event on the
 * API bus and show progress, and the matching bus response hides the progress again. An
 * unverified-email error brings up a dialog that can resend the activation mail. A good login
 * stores the login info, triggers token, preference and push-token refreshes, then finishes the
 * host activity with RESULT_OK.
 */
package com.dranovan.classifieds.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.feature.account.CreateAccountActivity;
import com.dranovan.classifieds.api.ApiBus;
import com.dranovan.classifieds.api.event.AccountRequestEvent;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.api.event.ServiceRequestEvents;
import com.dranovan.classifieds.api.event.UserPreferencesRequestEvents;
import com.dranovan.classifieds.api.event.UserRequestEvents;
import com.dranovan.classifieds.api.event.UserResponseEvents;
import com.dranovan.classifieds.feature.notifications.AppFirebaseMessagingService;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.api.LoginInfo;
import com.dranovan.classifieds.ui.views.DisclosureTextButton;
import com.dranovan.classifieds.view.TextInputView;
import com.squareup.otto.Subscribe;

public class LoginFragment extends FormFragment implements View.OnClickListener {
    private TextInputView mEmail;
    private TextInputView mPassword;
    private TextInputView mLostPasswordEmail;
    private View mLostPasswordWrapper;

    private DisclosureTextButton mLoginButton;
    private DisclosureTextButton mLostPasswordButton;
    private DisclosureTextButton mLostPasswordSubmitButton;

    public static LoginFragment create() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated here and returned instead of any view from the superclass call.
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        mEmail = v.findViewById(R.id.edit_email);
        mPassword = v.findViewById(R.id.edit_password);
        mLostPasswordEmail = v.findViewById(R.id.edit_lost_password_email);
        mLostPasswordWrapper = v.findViewById(R.id.lost_password_wrapper);

        mLoginButton = v.findViewById(R.id.button_login);
        mLostPasswordButton =  v.findViewById(R.id.button_lost_password);
        mLostPasswordSubmitButton =  v.findViewById(R.id.button_lost_password_submit);

        mLoginButton.setOnClickListener(this);
        mLostPasswordButton.setOnClickListener(this);
        mLostPasswordSubmitButton.setOnClickListener(this);
        v.findViewById(R.id.button_sign_up).setOnClickListener(this);
        v.findViewById(R.id.button_lost_password_submit).setOnClickListener(this);

        // Only email and password are registered, so validate() in attemptLogin checks them; the
        // reset email is checked by hand.
        addRequiredField(mEmail);
        addRequiredField(mPassword);

        return v;
    }

    private void attemptLogin() {
        if (!validate()) return;

        LoginInfo loginInfo = new LoginInfo();
        // The email is trimmed, while the password is sent exactly as typed.
        loginInfo.setEmail(mEmail.getText().toString().trim());
        loginInfo.setPassword(mPassword.getText().toString());

    	postApiRequest(new UserRequestEvents.Login(loginInfo));
        // Progress stays up until onUserLoginResponse hides it.
        showSubmitProgress(R.string.submitting);
    }

    private void attemptForgotPasswordRequest() {
        // The old error mark is cleared first, so it only stays after a fresh failed check.
        mLostPasswordEmail.setError(false, null);
        // The check uses the untrimmed text, so whitespace-only input counts as filled and is sent
        // as is.
        if (mLostPasswordEmail.getText().toString().length() == 0) {
            mLostPasswordEmail.setError(true, null);
            alertRequiredFields();
        } else {
            AccountRequestEvent event = new UserRequestEvents.ForgotPassword();
            event.email = mLostPasswordEmail.getText().toString();
            postApiRequest(event);
            showSubmitProgress(R.string.submitting);
        }
    }

    private void attemptResendActivation() {
        AccountRequestEvent event = new UserRequestEvents.ResendActivation();
        // Resending uses the login email field, not the reset field, and shows no progress, so its
        // response handler hides none.
        event.email = mEmail.getText().toString().trim();
        postApiRequest(event);
    }

    private void launchSignUp() {
        Intent intent = new Intent(getLifecycleActivity(), CreateAccountActivity.class);
        startActivity(intent);
    }

    @Subscribe
    public void onUserLoginResponse(UserResponseEvents.Login response) {
        hideSubmitProgress();

        boolean notValidated = false;
        if (response != null && response.getErrorText() != null) {
            if (response.hasError()) {
                String text = response.getErrorText();
                if (text != null) {
                    // An unverified account is recognized only by this phrase inside the server's
                    // error text.
                    notValidated = text.contains("has not been verified");
                }
            }
        }

        boolean invalidResponse = false;
        // For an unverified account the generic error handling is skipped, so the user sees only
        // the resend dialog below.
        if (!notValidated) {
            invalidResponse = ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), response);
        }


        if (notValidated) {
            new AlertDialog.Builder(getLifecycleActivity())
                .setMessage(getResources().getString(R.string.this_email_address_has_not_been_validated))
                .setTitle(getResources().getString(R.string.oops))
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setPositiveButton(R.string.resend, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        attemptResendActivation();
                    }
                }).show();
        } else if (!invalidResponse) {
            // A second check also runs against the response payload, so a response with no login
            // data stops here.
            if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), response, response.response)) return;            //  sanity check

            AppData.INSTANCE.updateLoginInfo(response.response);                                         //  save login information
            // Service and general tokens are refreshed and preferences are fetched as
            // fire-and-forget requests with no request id.
            ApiBus.postRequestWithoutId(new ServiceRequestEvents.RefreshAuthToken());
            ApiBus.postRequestWithoutId(new GeneralRequestEvents.RefreshAuthToken());
            ApiBus.postRequestWithoutId(new UserPreferencesRequestEvents.GetPreferences());
            AppFirebaseMessagingService.Companion.updatePushNotificationTokenIfNeeded(getLifecycleActivity().getApplicationContext(), AppData.getCurrentUser().getMemberId(), true);
            // RESULT_OK tells the calling screen that login succeeded before this activity closes.
            getLifecycleActivity().setResult(Activity.RESULT_OK);
            getLifecycleActivity().finish();
        }
    }

    @Subscribe
    public void onResendActivationResponse(UserResponseEvents.ResendActivation response) {
    	ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), response);
    }

    @Subscribe
    public void onForgotPasswordResponse(UserResponseEvents.ForgotPassword response) {
        hideSubmitProgress();
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), response)) return;             //  sanity check
        // The reset field is cleared only after a successful response, so a failed request keeps
        // the typed email.
        mLostPasswordEmail.setText("");
        new AlertDialog.Builder(getLifecycleActivity())
            .setMessage(getResources().getString(R.string.your_password_reset_request))
            .setTitle(getResources().getString(R.string.password_retrieval_success))
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).show();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			attemptLogin();
			break;
		case R.id.button_lost_password:
            // Toggles the reset panel. The login button takes the opposite state, read after the
            // toggle, so opening the panel hides the login button and closing it shows the button
            // again.
            mLostPasswordWrapper.setVisibility(
                mLostPasswordWrapper.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mLoginButton.setVisibility(mLostPasswordWrapper.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.button_lost_password_submit:
			attemptForgotPasswordRequest();
			break;
		case R.id.button_sign_up:
			launchSignUp();
			break;
		default:
			break;
		}
	}

}
