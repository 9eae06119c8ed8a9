/*
 * Shows a contact-the-seller email form for one listing and sends it as an API request chosen by
 * the listing's vertical. Arguments from create are read in onCreate. onCreateView prefills the
 * name and email from the current user and registers the required fields. A submit click validates
 * the form, then posts the email request, an analytics goal and a fraud-tracking event, and shows
 * progress. The matching response arrives through one of the @Subscribe methods, which all hand
 * off to handleResponse. That method hides the progress and shows a success dialog whose OK button
 * finishes the host activity.
 */
package com.dranovan.classifieds.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.CarResponseEvents;
import com.dranovan.classifieds.api.event.CommunityRequestEvents;
import com.dranovan.classifieds.api.event.CommunityResponseEvents;
import com.dranovan.classifieds.api.event.EmailSellerRequestEvent;
import com.dranovan.classifieds.api.event.EmailSellerResponseEvent;
import com.dranovan.classifieds.api.event.FraudRequestEvents;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.api.event.GeneralResponseEvents;
import com.dranovan.classifieds.api.event.HomeRequestEvents;
import com.dranovan.classifieds.api.event.HomeResponseEvents;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.JobResponseEvents;
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents;
import com.dranovan.classifieds.api.event.RentalHomeResponseEvents;
import com.dranovan.classifieds.api.event.ServiceRequestEvents;
import com.dranovan.classifieds.api.event.ServiceResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.DeviceHelper;
import com.dranovan.classifieds.helper.PhoneNumberTextWatcher;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.CurrentUser;
import com.dranovan.classifieds.model.FraudEvent;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.ListingSerializable;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.view.TextInputView;
import com.squareup.otto.Subscribe;

public class EmailSellerFragment extends FormFragment implements View.OnClickListener {
    private Listing mListing;
    private Listing mPurchaseListing;
    private TextInputView mFirstName;
    private TextInputView mLastName;
    private TextInputView mEmail;
    private TextInputView mPhoneNumber;
    private TextInputView mBody;
    private String mScreenType;
    /**
     * Starts at -1, but onCreate always overwrites it with the EXTRA_LISTING_POSITION argument,
     * and Bundle.getInt returns 0 if that argument is absent.
     */
    private int mListingPosition = -1;
    /**
     * Used only for the analytics goal in submitClicked; the request type comes from mVertical.
     */
    private Vertical mAnalyticsVertical;

    /**
     * Values are passed through an arguments Bundle, so a fragment made again by its manager keeps
     * them. mVertical comes from the listing and picks the request type, while analyticsVertical
     * is only passed to analytics.
     */
    public static EmailSellerFragment create(Listing listing, Listing purchaseListing, Vertical analyticsVertical, String screenType, int listingPosition) {
        EmailSellerFragment fragment = new EmailSellerFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_LISTING", ListingSerializable.build(listing));
        args.putSerializable("EXTRA_PURCHASE_LISTING", ListingSerializable.build(purchaseListing));
        args.putSerializable("EXTRA_ANALYTICS_VERTICAL", analyticsVertical);
        args.putString("EXTRA_SCREEN_TYPE", screenType);
        args.putInt("EXTRA_LISTING_POSITION", listingPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listing was stored as a ListingSerializable and is cast back to Listing here.
        // mVertical, read from it two lines down, drives the required fields, the request type and
        // response handling.
        mListing = (Listing) getArguments().getSerializable("EXTRA_LISTING");
        mPurchaseListing = (Listing) getArguments().getSerializable("EXTRA_PURCHASE_LISTING");
        mVertical = mListing.getVertical();
        mScreenType = getArguments().getString("EXTRA_SCREEN_TYPE");
        mListingPosition = getArguments().getInt("EXTRA_LISTING_POSITION");
        mAnalyticsVertical = (Vertical) getArguments().getSerializable("EXTRA_ANALYTICS_VERTICAL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_email_seller, container, false);

        mFirstName = view.findViewById(R.id.edit_first_name);
        mLastName = view.findViewById(R.id.edit_last_name);
        mEmail = view.findViewById(R.id.edit_email);
        mPhoneNumber = view.findViewById(R.id.edit_phone_number);
        // Formats the phone field as the user types; the formatted text is what submitClicked
        // sends.
        mPhoneNumber.addTextChangedListener(new PhoneNumberTextWatcher(mPhoneNumber.getEditText()));
        mBody = view.findViewById(R.id.edit_body);

        AppData appData = AppData.INSTANCE;
        CurrentUser currentUser = appData.getCurrentUser();
        mFirstName.setText(currentUser.getFirstName());
        mLastName.setText(currentUser.getLastName());
        mEmail.setText(currentUser.getEmail());
        // The email is fixed to the signed-in user's address, so the request and fraud event
        // always carry the account email.
        mEmail.setEnabled(false);

        addRequiredField(mFirstName);
        addRequiredField(mLastName);
        addRequiredField(mEmail);
        addRequiredField(mBody);

        // The phone number is optional except for Services, where the hint changes to say it is
        // required and validate() will reject an empty value.
        if (mVertical == Vertical.Services) {
            mPhoneNumber.setHint(getResources().getString(R.string.required_your_phone_number));
            addRequiredField(mPhoneNumber);
        }


        view.findViewById(R.id.button_submit).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.button_submit:
                submitClicked();
                break;
        }
    }

    /**
     * There is one subscriber per vertical's EmailSeller response class, seven in all. Each only
     * forwards to handleResponse, so response behaviour stays in one place.
     */
    @Subscribe
    public void onGeneralEmailResponse(GeneralResponseEvents.EmailSeller response) {
        handleResponse(response);
    }

    @Subscribe
    public void onJobEmailResponse(JobResponseEvents.EmailSeller response) {
        handleResponse(response);
    }

    @Subscribe
    public void onHomeEmailResponse(HomeResponseEvents.EmailSeller response) {
        handleResponse(response);
    }

    @Subscribe
    public void onCommunityEmailResponse(CommunityResponseEvents.EmailSeller response) {
        handleResponse(response);
    }

    @Subscribe
    public void onRentalHomeEmailResponse(RentalHomeResponseEvents.EmailSeller response) {
        handleResponse(response);
    }

    @Subscribe
    public void onCarEmailResponse(CarResponseEvents.EmailSeller response) {
        handleResponse(response);
    }

    @Subscribe
    public void onServiceEmailResponse(ServiceResponseEvents.EmailSeller response) {
        handleResponse(response);
    }

    private void showSuccessAlert() {
        // The dialog is built on the host activity and is the only success path. Pressing OK
        // finishes the whole activity, not just this fragment.
        AlertDialog alertDialog = new AlertDialog.Builder(getLifecycleActivity())
                .setMessage(getResources().getString(R.string.your_message_has_been_sent))
                .setTitle(getResources().getString(R.string.success))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getLifecycleActivity().finish();
                    }
                })
                .show();
    }

    /**
     * The progress started in submitClicked is hidden first, so the form is freed whether or not
     * the call succeeded. Jobs responses go straight to the success alert without the ApiError
     * check. Other verticals return early when ApiError reports and handles an invalid response.
     */
    private void handleResponse(EmailSellerResponseEvent event) {
        hideSubmitProgress();
        if (mVertical == Vertical.Jobs) {
            showSuccessAlert();
        } else {
            if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event)) {
                return;
            }
            showSuccessAlert();
        }
    }

    private void submitClicked() {
        // Nothing is posted, and no analytics or fraud event is recorded, unless every required
        // field passes validate().
        if (!validate()) {
            return;
        }

        EmailSellerRequestEvent event = null;

        // The vertical picks the request class. Communities and FloorPlans share the community
        // request.
        switch (mVertical) {
            case General:
                event = new GeneralRequestEvents.EmailSeller();
                break;
            case Jobs:
                event = new JobRequestEvents.EmailSeller();
                break;
            case Homes:
                event = new HomeRequestEvents.EmailSeller();
                break;
            case Cars:
                event = new CarRequestEvents.EmailSeller();
                break;
            case Communities:
            case FloorPlans:
                event = new CommunityRequestEvents.EmailSeller();
                break;
            case RentalHomes:
                event = new RentalHomeRequestEvents.EmailSeller();
                break;
            case Services:
                // Services also sends the screen size, cast from the DeviceHelper values to whole
                // pixels.
                ServiceRequestEvents.EmailSeller serviceEvent = new ServiceRequestEvents.EmailSeller();

                serviceEvent.viewportWidth = (int) DeviceHelper.getScreenWidth(getLifecycleActivity());
                serviceEvent.viewportHeight = (int) DeviceHelper.getScreenHeight(getLifecycleActivity());

                // For Services a TrackLead request is posted before the email request. It uses
                // type 1, the listing's getId() rather than getIdForDetailCall(), and the screen
                // type passed to create.
                ServiceRequestEvents.TrackLead leadEvent = new ServiceRequestEvents.TrackLead();
                leadEvent.type = 1;
                leadEvent.listingId = mListing.getId();
                leadEvent.screenType = mScreenType;

                postApiRequest(leadEvent);

                event = serviceEvent;
                break;
        }

        // The fields common to every vertical are filled only after the switch. The phone number
        // is sent even when optional and empty.
        event.listingId = mListing.getIdForDetailCall();
        event.listingMemberId = mListing.getMemberId();
        event.firstName = mFirstName.getText().toString();
        event.lastName = mLastName.getText().toString();
        event.email = mEmail.getText().toString();
        event.phone = mPhoneNumber.getText().toString();
        event.message = mBody.getText().toString();
        postApiRequest(event);

        // Goal for contact seller email.
        Analytics.INSTANCE.triggerContactSellerEvent(5, mListing, mPurchaseListing, mAnalyticsVertical, false, mListingPosition);

        // Record a fraud-tracking event for this contact
        FraudEvent fraudEvent = new FraudEvent(FraudEvent.Type.CONTACT_SELLER_EMAIL);
        fraudEvent.setListing(mListing);
        fraudEvent.setFirstName(mFirstName.getText().toString());
        fraudEvent.setLastName(mLastName.getText().toString());
        fraudEvent.setEmail(mEmail.getText().toString());
        fraudEvent.setPhone(mPhoneNumber.getText().toString());
        fraudEvent.setMessage(mBody.getText().toString());
        postApiRequest(new FraudRequestEvents.CreateEvent(fraudEvent));

        // Progress is shown only after all three requests are posted. handleResponse hides it once
        // a response arrives.
        showSubmitProgress(R.string.submitting_email);
    }
}
