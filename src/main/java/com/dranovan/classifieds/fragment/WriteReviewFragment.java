/*
 * Collects a review for one listing: a title, star rating, comments and a terms checkbox, all
 * registered as required. Cancel, reset, the guidelines button and submit all arrive at onClick;
 * submit validates, shows progress and posts a create-review request for the listing id given to
 * create. The response comes back over the event bus, where progress is hidden, failures go to the
 * API error helper and success shows a dialog that closes the activity. The star-rating label
 * turns red on a failed submit and returns to the default colour when the rating changes or the
 * form is reset.
 */
package com.dranovan.classifieds.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.activity.InformationViewActivity;
import com.dranovan.classifieds.api.event.ServiceRequestEvents;
import com.dranovan.classifieds.api.event.ServiceResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.ui.views.FormCheckbox;
import com.dranovan.classifieds.feature.reviews.StarRatingInputView;
import com.dranovan.classifieds.view.TextInputView;
import com.squareup.otto.Subscribe;

public class WriteReviewFragment extends FormFragment implements StarRatingInputView.OnValueChangedListener {
    private TextInputView mTitle;
    private TextView mLabelStarRating;
    private StarRatingInputView mStarRatingsInputView;
    private TextInputView mComments;
    private FormCheckbox mTermsCheckbox;
    private Button mSubmitButton;

    /**
     * The listing id stored here is what the submit request later sends.
     */
    public static WriteReviewFragment create(String listingId) {
        WriteReviewFragment f = new WriteReviewFragment();
        f.setListingId(listingId);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_write_review, container, false);

        mTitle = view.findViewById(R.id.edit_title);
        mLabelStarRating = view.findViewById(R.id.label_star_rating);
        mStarRatingsInputView = view.findViewById(R.id.star_ratings);
        mComments = view.findViewById(R.id.edit_comments);
        mTermsCheckbox = view.findViewById(R.id.check_accept_terms);
        mSubmitButton = view.findViewById(R.id.button_submit);
        // Submit and the three buttons below all report to this fragment's onClick.
        mSubmitButton.setOnClickListener(this);

        mStarRatingsInputView.setOnValueChangedListener(this);

        // These two ids come from com.dranovan.android.classifieds.R, and onClick compares against the
        // same class.
        view.findViewById(com.dranovan.android.classifieds.R.id.button_reset).setOnClickListener(this);
        view.findViewById(com.dranovan.android.classifieds.R.id.button_cancel).setOnClickListener(this);
        view.findViewById(R.id.button_review_guidelines).setOnClickListener(this);

        addRequiredField(mTitle);
        addRequiredField(mStarRatingsInputView);
        addRequiredField(mComments);
        addRequiredField(mTermsCheckbox);

        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.dranovan.android.classifieds.R.id.button_cancel) {
            // Only the positive answer finishes the activity; the negative one just dismisses the
            // dialog.
            new AlertDialog.Builder(getLifecycleActivity())
                    .setTitle("Cancel?")
                    .setMessage("Are you sure you want to cancel?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            getLifecycleActivity().finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } else if (id == com.dranovan.android.classifieds.R.id.button_reset) {
            // Clears all four required fields and the rating label's error colour, returning the
            // form to its first state.
            mTitle.clear();
            mStarRatingsInputView.clear();
            mComments.clear();
            mTermsCheckbox.clear();
            mLabelStarRating.setTextColor(getResources().getColor(R.color.text_default));
        } else if (id == R.id.button_review_guidelines) {
            Intent reviewGuidelines = new Intent(getLifecycleActivity(), InformationViewActivity.class);
            // The display type goes as its ordinal int, so the receiving activity reads it back by
            // position in the same enum.
            reviewGuidelines.putExtra("EXTRA_DISPLAY_TYPE", InformationViewActivity.DisplayType.SERVICES_REVIEW_GUIDELINES.ordinal());
            startActivity(reviewGuidelines);
        }

        // Checked apart from the id chain above, by identity with mSubmitButton.
        if (view == mSubmitButton) {
            // validate covers all four required fields; on failure the rating label turns red
            // whether or not the rating is what's missing.
            if (validate()) {
                mLabelStarRating.setTextColor(getResources().getColor(R.color.text_default));

                // Progress stays up until onWriteReviewResponse hides it.
                showSubmitProgress();

                ServiceRequestEvents.CreateReview event = new ServiceRequestEvents.CreateReview();
                event.listingId = getListingId();
                event.headline = mTitle.getText().toString();
                event.body = mComments.getText().toString();
                event.rating = mStarRatingsInputView.getRating();

                // The result returns as ServiceResponseEvents.CreateReview and is handled by
                // onWriteReviewResponse.
                postApiRequest(event);
            } else {
                mLabelStarRating.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    @Override
    public void onValueChanged(StarRatingInputView sender) {
        // Any rating change removes the red colour left by a failed submit.
        mLabelStarRating.setTextColor(getResources().getColor(R.color.text_default));
    }

    private void showSuccessAlert() {
        new AlertDialog.Builder(getLifecycleActivity())
                .setMessage(getResources().getString(R.string.thanks_for_review))
                .setTitle(getResources().getString(R.string.success))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping OK closes the activity, ending the review flow.
                        getLifecycleActivity().finish();
                    }
                })
                .show();
    }

    @Subscribe
    public void onWriteReviewResponse(ServiceResponseEvents.CreateReview event) {
        // Hidden first so progress goes away on both error and success.
        hideSubmitProgress();

        // When the helper reports an invalid response it has already dealt with it, so no success
        // alert is shown.
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event)) {
            return;
        }

        showSuccessAlert();
    }
}
