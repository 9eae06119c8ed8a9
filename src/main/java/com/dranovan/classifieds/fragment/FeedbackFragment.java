/*
 * Collects user feedback in a form and hands it to an email app through a chooser, with no API
 * request. onCreateView rebuilds the list of feedback types and inflates one checkable row per
 * type. It also pre-fills the name and email for a logged-in user and registers the three text
 * fields as required with the FormFragment base. Tapping a row toggles its checkbox and keeps
 * mSelectedFeedbackTypes in step with it. Submitting validates the fields, insists on at least one
 * type, builds a plain-text email body and logs an analytics event. A tappable phrase in the
 * description text opens SupportActivity.
 */
package com.dranovan.classifieds.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.activity.SupportActivity;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.helper.DeviceHelper;
import com.dranovan.classifieds.helper.EmailHelper;
import com.dranovan.classifieds.helper.ListItemViewHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.CurrentUser;
import com.dranovan.classifieds.model.FeedbackType;
import com.dranovan.classifieds.view.TextInputView;

import java.util.ArrayList;

public class FeedbackFragment extends FormFragment implements View.OnClickListener {
    /**
     * Request code given to the host activity's startActivityForResult along with the chooser
     * intent, so the result of the email step comes back to the activity tagged with this value.
     */
    public static final int ACTIVITY_REQUEST_SEND_EMAIL = 44;

    private TextInputView mName;
    private TextInputView mEmail;
    private TextInputView mComment;
    private TextView mFeedbackDesc;

    private TextView mFeedbackTypesHeader;
    private LinearLayout mFeedbackTypesLayout;
    /**
     * Holds every offered type and is rebuilt on each view creation; mSelectedFeedbackTypes holds
     * the checked subset in tap order, which is also the order the names appear in the email body.
     */
    private ArrayList<FeedbackType> mFeedbackTypes = new ArrayList<>();
    private ArrayList<FeedbackType> mSelectedFeedbackTypes = new ArrayList<>();
    /**
     * Holds the inflated rows in the same order as mFeedbackTypes; onClick matches taps against
     * these by reference.
     */
    private ArrayList<View> mFeedbackTypeButtons;

    private Button submitButton;

    public static FeedbackFragment create() {
        return new FeedbackFragment();
    }

    protected void initFeedbackTypes() {
        mFeedbackTypes.add(new FeedbackType(FeedbackType.Type.FeatureRequest, getString(R.string.feature_request)));
        mFeedbackTypes.add(new FeedbackType(FeedbackType.Type.Suggestion, getString(R.string.suggestion)));
        mFeedbackTypes.add(new FeedbackType(FeedbackType.Type.Compliments, getString(R.string.compliments)));
        mFeedbackTypes.add(new FeedbackType(FeedbackType.Type.Other, getString(R.string.other)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        // Views are rebuilt on each onCreateView while this object and its lists can outlive them,
        // so clearing first keeps types from doubling and stale selections from pointing at rows
        // that are now unchecked.
        mFeedbackTypes.clear();
        mSelectedFeedbackTypes.clear();
        initFeedbackTypes();

        View rootView = inflater.inflate(R.layout.fragment_feedback, parent, false);
        mFeedbackDesc = (TextView) rootView.findViewById(R.id.desc_feedback);
        mFeedbackTypesHeader = (TextView) rootView.findViewById(R.id.question_feedback);
        mFeedbackTypesLayout = (LinearLayout) rootView.findViewById(R.id.feedback_type_buttons);
        mName = (TextInputView) rootView.findViewById(R.id.edit_name);
        mEmail = (TextInputView) rootView.findViewById(R.id.edit_email);
        mComment = (TextInputView) rootView.findViewById(R.id.edit_comment);
        submitButton = (Button) rootView.findViewById(R.id.button_submit);
        submitButton.setOnClickListener(this);

        // Pre-fills only for a logged-in user, with the first and last names joined by one space;
        // otherwise both fields start empty.
        CurrentUser currentUser = AppData.INSTANCE.getCurrentUser();
        if (currentUser != null && currentUser.isLoggedIn()) {
            mName.setText(currentUser.getFirstName() + " " + currentUser.getLastName());
            mEmail.setText(currentUser.getEmail());
        }

        // These fields are what validate() checks in attemptSubmit; the feedback-type choice is
        // not a registered field and is checked separately there.
        addRequiredField(mName);
        addRequiredField(mEmail);
        addRequiredField(mComment);

        populateFeedbackTypeButtons(inflater);

        String contacttarget = "support team";
        // Finds the link phrase inside the localized thanks text; both spans cover start up to
        // start plus 12, the length of the phrase.
        int start = getString(R.string.thanks_for_helping_us_improve).indexOf(contacttarget);
        SpannableString ss = new SpannableString(getString(R.string.thanks_for_helping_us_improve));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getLifecycleActivity(), SupportActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                // Turns off the underline that ClickableSpan draws by default, so the link is
                // marked only by the colour span below.
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan, start, start+contacttarget.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.primary_foreground_color));
        ss.setSpan(foregroundColorSpan, start, start+contacttarget.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mFeedbackDesc.setText(ss);
        // LinkMovementMethod routes touches on the text to the ClickableSpan; the transparent
        // highlight hides the pressed-state background.
        mFeedbackDesc.setMovementMethod(LinkMovementMethod.getInstance());
        mFeedbackDesc.setHighlightColor(Color.TRANSPARENT);

        return rootView;
    }

    private void populateFeedbackTypeButtons(LayoutInflater inflater) {
        mFeedbackTypeButtons = new ArrayList<>();

        for (int i = 0; i < mFeedbackTypes.size(); i++)
            addFeedbackTypeButton(inflater, i, mFeedbackTypes.get(i));
    }

    private void addFeedbackTypeButton(LayoutInflater inflater, int i, FeedbackType feedbackType) {
        // Inflated with no parent, so addView below attaches it; the tag carries the FeedbackType
        // back to feedbackTypeSelected.
        View feedbackTypeButton = inflater.inflate(R.layout.list_item_select_value, null);
        feedbackTypeButton.setTag(feedbackType);
        feedbackTypeButton.setOnClickListener(this);
        View divider = feedbackTypeButton.findViewById(R.id.divider);
        // Receives the row index and the total count, so mFeedbackTypes must be fully filled
        // before any row is built.
        ListItemViewHelper.Companion.setup(feedbackTypeButton, divider, i, mFeedbackTypes.size(), getLifecycleActivity());

        TextView feedbackTypeName = (TextView) feedbackTypeButton.findViewById(R.id.value_name);
        feedbackTypeName.setText(feedbackType.getName());

        mFeedbackTypesLayout.addView(feedbackTypeButton, i);
        mFeedbackTypeButtons.add(feedbackTypeButton);
    }

    private void feedbackTypeSelected(View button) {
        MaterialCheckBox check = (MaterialCheckBox) button.findViewById(R.id.value_check);
        // The click lands on the row, so the checkbox is flipped in code and the list then follows
        // its new state; remove drops the same tagged instance that add stored.
        check.setChecked(!check.isChecked());

        if (check.isChecked())
            mSelectedFeedbackTypes.add((FeedbackType) button.getTag());
        else
            mSelectedFeedbackTypes.remove((FeedbackType) button.getTag());
    }

    private void attemptSubmit() {
        // The header colour is set before validation, so the missing-type hint shows even when the
        // text fields also fail.
        if (mSelectedFeedbackTypes.size() == 0)
            mFeedbackTypesHeader.setTextColor(getResources().getColor(R.color.red));
        else
            mFeedbackTypesHeader.setTextColor(getResources().getColor(R.color.text_default));

        // validate() covers the required text fields; an empty type selection is reported through
        // alertRequiredFields only once those pass.
        if (validate()) {
            if (mSelectedFeedbackTypes.size() == 0)
                alertRequiredFields();
            else {

                String emailBody = "";
                emailBody += "Name: " + mName.getText().toString() + "\n";
                emailBody += "Email: " + mEmail.getText().toString() + "\n";
                emailBody += "Support Issues: ";

                // Joins the selected names with a comma and a space; for example, Suggestion then
                // Other gives "Support Issues: Suggestion, Other". typenames collects the same
                // names for analytics.
                boolean first = true;
                ArrayList<String> typenames = new ArrayList<>();
                for (FeedbackType feedbackType : mSelectedFeedbackTypes) {
                    typenames.add(feedbackType.getName());
                    if (!first)
                        emailBody += ", ";
                    first = false;
                    emailBody += feedbackType.getName();
                }
                emailBody += "\n";

                emailBody += "Comment: " + mComment.getText().toString() + "\n";

                emailBody += DeviceHelper.getDeviceInfoText(getLifecycleActivity());

                Intent emailIntent = EmailHelper.INSTANCE.makeIntent("feedback@classifieds.example", "Example Classifieds Android Feedback", emailBody);
                // The chooser lets the user pick an email app; the result goes to the host
                // activity under ACTIVITY_REQUEST_SEND_EMAIL, not to this fragment.
                getLifecycleActivity().startActivityForResult(Intent.createChooser(emailIntent, "Send Email"), ACTIVITY_REQUEST_SEND_EMAIL);

                // Logged as soon as the chooser is launched, whether or not an email is then sent;
                // the label is the selected names passed through sortStringsPipeSeparate.
                Analytics.INSTANCE.triggerGaEvent("feedback", "submit", AnalyticsFormat.sortStringsPipeSeparate(typenames));
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_submit)
            attemptSubmit();
        else {
            // Any other click should come from a type row; comparing by reference ignores any view
            // that is not one of them.
            for (View feedbackTypeButton : mFeedbackTypeButtons) {
                if (feedbackTypeButton == view)
                    feedbackTypeSelected(view);
            }
        }
    }

    @Override
    protected String getAnalyticsTemplateName() {
        return "feedback";
    }
}
