/*
 * Builds a support form where the user ticks one or more issue types, fills in name, email and
 * comment, and sends it all as an email through a chooser. onCreateView resets both type lists,
 * rebuilds the five fixed types, adds one checkable row per type and registers the three text
 * fields as required, prefilling name and email for a logged-in user. A single click listener
 * serves the submit button and every type row. Submitting needs both field validation and at least
 * one selected type; then the body is assembled, the chooser is started for a result and an
 * analytics event records the chosen types.
 */
package com.dranovan.classifieds.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.helper.DeviceHelper;
import com.dranovan.classifieds.helper.EmailHelper;
import com.dranovan.classifieds.helper.ListItemViewHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.CurrentUser;
import com.dranovan.classifieds.model.SupportType;
import com.dranovan.classifieds.view.TextInputView;

import java.util.ArrayList;

public class SupportFragment extends FormFragment implements View.OnClickListener {
    /**
     * Request code sent with the email chooser so the host activity can recognise its result.
     */
    public static final int ACTIVITY_REQUEST_SEND_EMAIL = 44;


    // form elements
    private LinearLayout mSupportTypesLayout;
    /**
     * Rows in the same order as mSupportTypes; onClick compares clicked views against this list.
     */
    private ArrayList<View> mSupportTypeButtons;
    private Button submitButton;
    private TextView mSupportTypesHeader;

    private TextInputView mName;
    private TextInputView mEmail;
    private TextInputView mComment;

    // data
    private ArrayList<SupportType> mSupportTypes = new ArrayList<>();
    /**
     * Types currently ticked, in the order they were ticked; this order sets the issue list in the
     * email.
     */
    private ArrayList<SupportType> mSelectedSupportTypes = new ArrayList<>();


    public static SupportFragment create() {
        return new SupportFragment();
    }

    protected void initSupportTypes() {
        mSupportTypes.add(new SupportType(SupportType.Type.LoginIssues, getString(R.string.login_issues)));
        mSupportTypes.add(new SupportType(SupportType.Type.AppCrashing, getString(R.string.app_crashing)));
        mSupportTypes.add(new SupportType(SupportType.Type.CantPostListing, getString(R.string.cant_post_a_listing)));
        mSupportTypes.add(new SupportType(SupportType.Type.SearchProblems, getString(R.string.search_problems)));
        mSupportTypes.add(new SupportType(SupportType.Type.Other, getString(R.string.other)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Both lists are fields that outlive the view, so without clearing a recreated view would
        // add the five types again and keep stale selections.
        mSupportTypes.clear();
        mSelectedSupportTypes.clear();

        initSupportTypes();

        View view = inflater.inflate(R.layout.fragment_support, container, false);

        // grab elements and initialize
        mSupportTypesHeader = view.findViewById(R.id.question_support);
        mSupportTypesLayout = view.findViewById(R.id.support_type_buttons);
        mName = view.findViewById(R.id.edit_name);
        mEmail = view.findViewById(R.id.edit_email);
        mComment = view.findViewById(R.id.edit_comment);

        submitButton = view.findViewById(R.id.button_submit);
        submitButton.setOnClickListener(this);

        CurrentUser currentUser = AppData.getCurrentUser();
        if (currentUser != null && currentUser.isLoggedIn()) {
            mName.setText(currentUser.getFirstName() + " " + currentUser.getLastName());
            mEmail.setText(currentUser.getEmail());
        }

        // register form fields for validation
        addRequiredField(mName);
        addRequiredField(mEmail);
        addRequiredField(mComment);

        // Runs last, after mSupportTypesLayout has been looked up, since each row is added into
        // it.
        populateSupportTypeButtons(inflater);

        return view;
    }

    private void populateSupportTypeButtons(LayoutInflater inflater) {
        mSupportTypeButtons = new ArrayList<>();

        for (int i = 0; i < mSupportTypes.size(); i++) {
            SupportType type = mSupportTypes.get(i);
            addSupportTypeButton(inflater, i, type);
        }
    }

    private void addSupportTypeButton(LayoutInflater inflater, int position, SupportType supportType) {
        // Inflated with no parent because it is added to the layout below; its tag holds its
        // SupportType so a click maps back to it.
        View supportTypeButton = inflater.inflate(R.layout.list_item_select_value, null);
        supportTypeButton.setTag(supportType);
        supportTypeButton.setOnClickListener(this);

        View divider = supportTypeButton.findViewById(R.id.divider);
        // The helper gets the row's position out of the total count, for example 0 of 5 for the
        // first row.
        ListItemViewHelper.Companion.setup(supportTypeButton, divider, position, mSupportTypes.size(), getLifecycleActivity());

        TextView supportTypeName = supportTypeButton.findViewById(R.id.value_name);
        supportTypeName.setText(supportType.getName());

        // Inserted at its index so the rows keep the order of mSupportTypes.
        mSupportTypesLayout.addView(supportTypeButton, position);
        mSupportTypeButtons.add(supportTypeButton);
    }

    private void supportTypeSelected(View view) {
        MaterialCheckBox checkbox = view.findViewById(R.id.value_check);
        // The click lands on the row, so the checkbox is toggled here and the selection list then
        // follows its new state.
        checkbox.setChecked(!checkbox.isChecked());

        if (checkbox.isChecked()) {
            mSelectedSupportTypes.add((SupportType) view.getTag());
        } else {
            // remove(Object) drops the matching entry, so a row ticked and then unticked leaves no
            // trace in the selection.
            mSelectedSupportTypes.remove((SupportType) view.getTag());
        }
    }

    @Override
    protected String getAnalyticsTemplateName() {
        return "support";
    }

    private void attemptSubmit() {
        // The header colour is set before field validation, so a missing type is flagged red even
        // when other fields also fail.
        if (mSelectedSupportTypes.size() == 0) {
            mSupportTypesHeader.setTextColor(getResources().getColor(R.color.red));
        } else {
            mSupportTypesHeader.setTextColor(getResources().getColor(R.color.text_default));
        }

        if (validate()) {
            // Valid text fields with no type chosen still count as a missing required field.
            if (mSelectedSupportTypes.size() == 0) {
                alertRequiredFields();
            } else {
                String emailText = "";
                emailText += "Name: " + mName.getText().toString() + "\n";
                emailText += "Email: " + mEmail.getText().toString() + "\n";

                emailText += "Support Issues: ";
                // first suppresses the leading separator: ticking A then B gives "Support Issues:
                // A, B".
                boolean first = true;
                // Names collected separately from the email text, for the analytics label below.
                ArrayList<String> supportTypeList = new ArrayList<>();
                for (SupportType supportType : mSelectedSupportTypes) {
                    supportTypeList.add(supportType.getName());
                    emailText += (first ? "" : ", ") + supportType.getName();
                    first = false;
                }
                emailText += "\n";

                emailText += "Comment: " + mComment.getText().toString() + "\n";

                // Device details are appended after the comment, at the end of the body.
                emailText += DeviceHelper.getDeviceInfoText(getLifecycleActivity());

                Intent emailIntent = EmailHelper.INSTANCE.makeIntent(
                        "support@classifieds.example",
                        "Marketplace Android Customer Support",
                        emailText
                );

                getLifecycleActivity().startActivityForResult(Intent.createChooser(emailIntent, "Send Email"), ACTIVITY_REQUEST_SEND_EMAIL);

                Analytics.INSTANCE.triggerGaEvent("support", "submit", AnalyticsFormat.sortStringsPipeSeparate(supportTypeList));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Submit is matched by id; other clicks are matched by identity against the type rows, so
        // a view outside that list does nothing.
        if (view.getId() == R.id.button_submit) {
            attemptSubmit();
        } else {
            for (View supportTypeButton : mSupportTypeButtons) {
                if (supportTypeButton == view) {
                    supportTypeSelected(view);
                }
            }
        }
    }
}
