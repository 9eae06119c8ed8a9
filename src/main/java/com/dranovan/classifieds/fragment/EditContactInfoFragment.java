/*
 * Edits the contact details of a listing and returns them to the calling activity. The contact
 * info and the vertical come from fragment arguments or from the setters, and they pre-fill the
 * form. Name, zip, city and state are required, and at least one of email or phone must be filled.
 * The city and state pickers start disabled and are filled from a cities-and-states-by-zip
 * response, which is requested at start for existing info and is tied to the zip field through a
 * base-class helper. A valid submit copies the fields into the contact info, sets it as an OK
 * result, and finishes the activity.
 */
package com.dranovan.classifieds.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.api.event.GeneralResponseEvents;
import com.dranovan.classifieds.helper.PhoneNumberAcceptsTextsTextWatcher;
import com.dranovan.classifieds.helper.PhoneNumberTextWatcher;
import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.ListingContactInfo;
import com.dranovan.classifieds.model.SelectValue;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.ui.views.ExpandOptionButton;
import com.dranovan.classifieds.ui.views.FormCheckbox;
import com.dranovan.classifieds.view.TextInputView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class EditContactInfoFragment extends FormFragment {

    /**
     * Created on submit if still null, so the result extra always carries an object.
     */
    private ListingContactInfo mListingContactInfo;

    private TextInputView mContactNameTextEdit;

    private TextInputView mEmailTextEdit;

    private TextInputView mPhoneTextEdit;

    private FormCheckbox mAcceptTextsCheckBox;

    private ExpandOptionButton mCityExpandButton;

    private ExpandOptionButton mStateExpandButton;

    private TextInputView mZipTextEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // EditContactInfoActivity hands the contact info and the vertical over as arguments.
        Bundle args = getArguments();
        if (args != null) {
            // The argument is read only when nothing was set earlier through
            // setListingContactInfo, so a setter value takes priority.
            if (mListingContactInfo == null) {
                mListingContactInfo = (ListingContactInfo) args.getSerializable("extra_contact_info_key");
            }
            // The vertical arrives as an enum ordinal; for example, an Integer 0 selects
            // Vertical.values()[0]. A missing or non-Integer value leaves mVertical unchanged.
            if (args.getSerializable("EXTRA_VERTICAL") instanceof Integer) {
                mVertical = Vertical.values()[(Integer) args.getSerializable("EXTRA_VERTICAL")];
            }
        }
        View parentView = inflater.inflate(R.layout.fragment_edit_contact_info, container, false);
        initForm(parentView);

        return parentView;
    }

    @Override
    protected String screenName() {

        // General is reported as "Classifieds", giving "Posting - Classifieds - Contact Info";
        // other verticals use their enum name.
        String vertical = mVertical == Vertical.General ? "Classifieds" : mVertical.toString();

        return "Posting - " + vertical + " - Contact Info";
    }

    private void initForm(View parentView){
        // Listing contact info
        mContactNameTextEdit = parentView.findViewById(R.id.edit_contact_name);
        mEmailTextEdit = parentView.findViewById(R.id.edit_contact_email);
        mPhoneTextEdit = parentView.findViewById(R.id.edit_phone_number);
        // This watcher formats the phone number. A second watcher, added once the checkbox has
        // been found, links the phone field to the accepts-texts checkbox.
        mPhoneTextEdit.addTextChangedListener(new PhoneNumberTextWatcher(mPhoneTextEdit.getEditText()));
        mAcceptTextsCheckBox = parentView.findViewById(R.id.check_accept_texts);
        mCityExpandButton = parentView.findViewById(R.id.edit_city);
        mStateExpandButton = parentView.findViewById(R.id.state_button);
        mZipTextEdit = parentView.findViewById(R.id.edit_zip);
        mPhoneTextEdit.addTextChangedListener(new PhoneNumberAcceptsTextsTextWatcher(mPhoneTextEdit.getEditText(), mAcceptTextsCheckBox));

        if (mListingContactInfo != null) {
            mContactNameTextEdit.setText(mListingContactInfo.getName());
            mEmailTextEdit.setText(mListingContactInfo.getEmail());
            mPhoneTextEdit.setText(mListingContactInfo.getPhone());
            mAcceptTextsCheckBox.setChecked(mListingContactInfo.acceptsTexts());
            // The city is stored as a plain value, while the state is stored as a key that is
            // resolved to a state option for this vertical before it is shown.
            mCityExpandButton.setSelectedValue(SelectValue.buildFrom(mListingContactInfo.getCity()));
            mStateExpandButton.setSelectedValue(SelectValue.buildFrom(
                    BaseOption.queryOptionWithKey(DataStore.Companion.getRealm(), mVertical, "state", mListingContactInfo.getState())
            ));
            mZipTextEdit.setText(mListingContactInfo.getZip());
        }

        addRequiredField(mContactNameTextEdit);
        addRequiredField(mZipTextEdit);
        addRequiredField(mCityExpandButton);
        addRequiredField(mStateExpandButton);

        // Both pickers have no options yet; they are enabled in onZipToCityAndStatesResponse once
        // a zip lookup supplies them.
        mCityExpandButton.setEnabled(false);
        mStateExpandButton.setEnabled(false);
        addZipFieldUpdateCitiesAndStates(mZipTextEdit, mCityExpandButton, mStateExpandButton, false);
        if (mListingContactInfo != null) {
            // Looks up the saved zip right away so that the pickers get options for the existing
            // contact info.
            postApiRequest(new GeneralRequestEvents.GetCitiesAndStatesByZip(mListingContactInfo.zip));
        }

        // Submit button
        parentView.findViewById(R.id.submit_button).setOnClickListener(this);
    }

    /**
     * Fills the city and state pickers from a zip lookup response.
     * @param event The set of cities and states for the zip
     */
    @Subscribe
    public void onZipToCityAndStatesResponse(GeneralResponseEvents.GetCitiesAndStatesByZip event) {

        // Set values in City dropdown button
        ArrayList<SelectValue> selectValues = getCitiesSelectValuesFromZipToCitiesAndStatesResponse(event);
        // The response supplies the city options each time, and the picker is then enabled.
        initExpandOptionButton(mCityExpandButton, selectValues, getResources().getString(R.string.city), false);
        mCityExpandButton.setEnabled(true);
        // A city is picked automatically only when none is selected and the response has at least
        // one. The state picker is never auto-selected.
        if (mCityExpandButton.hasEmptyValue() && !selectValues.isEmpty()) {
            mCityExpandButton.setSelectedValue(selectValues.get(0));
        }

        // Repeat for State dropdown button
        selectValues = getStatesSelectValuesFromZipToCitiesAndStatesResponse(event);
        initExpandOptionButton(mStateExpandButton, selectValues, getResources().getString(R.string.state), false);
        mStateExpandButton.setEnabled(true);

        // The base class also receives the response after both pickers are set up.
        super.onZipToCitiesAndStatesResponse(event);
    }

    public void setListingContactInfo(ListingContactInfo listingContactInfo) {
        mListingContactInfo = listingContactInfo;
    }

    public void setVertical(Vertical vertical) {
        mVertical = vertical;
    }

    @Override
    protected boolean validate() {

        boolean errorWillBeDisplayed = false;

        // An error is flagged only when both email and phone are empty; filling either one is
        // enough.
        if (mEmailTextEdit.hasEmptyValue() && mPhoneTextEdit.hasEmptyValue()) {
            errorWillBeDisplayed = true;
        }

        // setError is also called with false, which clears an error left from an earlier failed
        // submit.
        mEmailTextEdit.setError(errorWillBeDisplayed, null);
        mPhoneTextEdit.setError(errorWillBeDisplayed, null);

        // The final result comes from the base overload, which is told whether this email-or-phone
        // check already found an error.
        return super.validate(errorWillBeDisplayed);
    }

    @Override public void onClick(View v) {

        if (v.getId() == R.id.submit_button && validate()) {
            if (mListingContactInfo == null) {
                mListingContactInfo = new ListingContactInfo();
            }
            mListingContactInfo.setName(mContactNameTextEdit.getText().toString());
            mListingContactInfo.setEmail(mEmailTextEdit.getText().toString());
            mListingContactInfo.setPhone(mPhoneTextEdit.getText().toString());
            mListingContactInfo.setAcceptsTexts(mAcceptTextsCheckBox.isChecked());
            // City and state are saved as the keys of the picker selections, matching the key
            // lookup used when the form is filled.
            mListingContactInfo.setCity(mCityExpandButton.getKeyForSingleValue(""));
            mListingContactInfo.setState(mStateExpandButton.getKeyForSingleValue(""));
            mListingContactInfo.setZip(mZipTextEdit.getText().toString());

            Intent data = new Intent();
            data.putExtra("EXTRA_LISTING_CONTACT_INFO", mListingContactInfo);
            // The caller reads the updated info from the EXTRA_LISTING_CONTACT_INFO extra of this
            // OK result.
            getLifecycleActivity().setResult(Activity.RESULT_OK, data);
            getLifecycleActivity().finish();
        }

        // The base class handles every click, including submit, and this runs after the activity
        // was told to finish.
        super.onClick(v);
    }
}
