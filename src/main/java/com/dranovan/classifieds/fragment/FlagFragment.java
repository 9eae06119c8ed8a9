/*
 * Lets a user report a listing as improper and sends the report as a request event through the
 * base class's API posting. The vertical and listing come from the fragment arguments. The
 * vertical decides which report categories are offered and which request and response event types
 * are used. onCreateView builds a checkable row per category and a description block with each
 * category name in bold, pre-fills a logged-in user's name and email, and marks three text fields
 * as required. Submitting validates the fields, logs analytics, shows progress and posts one
 * request whose boolean flags mirror the selected categories. Each response handler hides progress
 * and, on success, shows a dialog whose OK button finishes the activity.
 */
package com.dranovan.classifieds.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.CarResponseEvents;
import com.dranovan.classifieds.api.event.CommunityRequestEvents;
import com.dranovan.classifieds.api.event.CommunityResponseEvents;
import com.dranovan.classifieds.api.event.FlagListingRequestEvent;
import com.dranovan.classifieds.api.event.FlagListingResponseEvent;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.api.event.GeneralResponseEvents;
import com.dranovan.classifieds.api.event.HomeRequestEvents;
import com.dranovan.classifieds.api.event.HomeResponseEvents;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.JobResponseEvents;
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents;
import com.dranovan.classifieds.api.event.RentalHomeResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.ListItemViewHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.CurrentUser;
import com.dranovan.classifieds.model.FraudType;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.ListingSerializable;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.view.TextInputView;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FlagFragment extends FormFragment implements View.OnClickListener {
    /**
     * The listing being reported, restored from the arguments in onCreate; its id and member id go
     * into the request, and it feeds the analytics values.
     */
    private Listing mListing;

    private TextInputView mName;
    private TextInputView mEmail;
    private TextInputView mExplanation;
    private TextView mfraudTypesDesc;

    private TextView mFraudHeader;
    private LinearLayout mFraudTypesLayout;
    /**
     * Lists the offered categories and is rebuilt on each view creation; mSelectedFraudTypes holds
     * the checked subset, kept in step with the row checkboxes.
     */
    private ArrayList<FraudType> mFraudTypes = new ArrayList<>();
    private ArrayList<FraudType> mSelectedFraudTypes = new ArrayList<>();
    /**
     * Holds the inflated rows in category order; onClick matches taps against these by reference.
     */
    private ArrayList<View> mFraudTypeButtons;

    private Button submitButton;

    /**
     * mVertical and mListing are passed in arguments and read in onCreate, so a fragment made again
     * by its manager keeps them; initFraudTypes reads mVertical and submit reads both.
     */
    public static FlagFragment create(Vertical vertical, Listing listing) {
        FlagFragment flagFragment = new FlagFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_VERTICAL", vertical);
        // The listing is stored as a ListingSerializable built from it, and onCreate casts the
        // stored value to Listing, so that cast relies on ListingSerializable being a Listing.
        args.putSerializable("EXTRA_LISTING", ListingSerializable.build(listing));
        flagFragment.setArguments(args);
        return flagFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is set only by create, so both reads depend on the fragment having been
        // made through it.
        mVertical = (Vertical) getArguments().getSerializable("EXTRA_VERTICAL");
        mListing = (Listing) getArguments().getSerializable("EXTRA_LISTING");
    }

    /**
     * A Jobs listing gets three categories (Fraud, Miscategorized, Inappropriate); any other
     * vertical gets five, in the order Fraud, BadInfo, Miscategorized, Inappropriate, Duplicate.
     * This order sets both the row order and the description order, and mVertical must already be
     * set, which onCreate does before onCreateView.
     */
    protected void initFraudTypes() {
        mFraudTypes.add(new FraudType(FraudType.Type.Fraud, getString(R.string.fraud), getString(R.string.fraud_desc)));
        if (mVertical != Vertical.Jobs) {
            mFraudTypes.add(new FraudType(FraudType.Type.BadInfo, getString(R.string.bad_info), getString(R.string.bad_info_desc)));
        }
        mFraudTypes.add(new FraudType(FraudType.Type.Miscategorized, getString(R.string.miscategorized), getString(R.string.miscategorized_desc)));
        mFraudTypes.add(new FraudType(FraudType.Type.Inappropriate, getString(R.string.inappropriate), getString(R.string.inappropriate_desc)));
        if (mVertical != Vertical.Jobs) {
            mFraudTypes.add(new FraudType(FraudType.Type.Duplicate, getString(R.string.duplicate), getString(R.string.duplicate_desc)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        // Clearing first keeps categories from doubling and old selections from surviving when the
        // view is created again.
        mFraudTypes.clear();
        mSelectedFraudTypes.clear();
        initFraudTypes();

        View rootView = inflater.inflate(R.layout.fragment_flag, parent, false);
        mFraudHeader = (TextView) rootView.findViewById(R.id.fraud_header);
        mFraudTypesLayout = (LinearLayout) rootView.findViewById(R.id.fraud_type_buttons);
        mName = (TextInputView) rootView.findViewById(R.id.edit_name);
        mEmail = (TextInputView) rootView.findViewById(R.id.edit_email);
        mExplanation = (TextInputView) rootView.findViewById(R.id.edit_explanation);
        mfraudTypesDesc = (TextView) rootView.findViewById(R.id.fraud_types_desc);
        submitButton = (Button) rootView.findViewById(R.id.button_submit);
        submitButton.setOnClickListener(this);

        CurrentUser currentUser = AppData.INSTANCE.getCurrentUser();
        if (currentUser != null && currentUser.isLoggedIn()) {
            mName.setText(currentUser.getFirstName() + " " + currentUser.getLastName());
            mEmail.setText(currentUser.getEmail());
        }

        addRequiredField(mName);
        addRequiredField(mEmail);
        addRequiredField(mExplanation);

        populateFraudTypeButtons(inflater);
        // Runs after initFraudTypes, so the description lists exactly the categories offered as
        // rows.
        populateFraudTypesDesc();

        return rootView;
    }

    private void populateFraudTypeButtons(LayoutInflater inflater) {
        mFraudTypeButtons = new ArrayList<>();

        for (int i = 0; i < mFraudTypes.size(); i++)
            addFraudTypeButton(inflater, i, mFraudTypes.get(i));
    }

    private void addFraudTypeButton(LayoutInflater inflater, int i, FraudType fraudType) {
        // Inflated with no parent so addView attaches it; the tag carries the FraudType back to
        // fraudTypeSelected.
        View fraudTypeButton = inflater.inflate(R.layout.list_item_select_value, null);
        fraudTypeButton.setTag(fraudType);
        fraudTypeButton.setOnClickListener(this);
        View divider = fraudTypeButton.findViewById(R.id.divider);
        ListItemViewHelper.Companion.setup(fraudTypeButton, divider, i, mFraudTypes.size(), getLifecycleActivity());

        TextView fraudTypeName = (TextView) fraudTypeButton.findViewById(R.id.value_name);
        fraudTypeName.setText(fraudType.getName());

        mFraudTypesLayout.addView(fraudTypeButton, i);
        mFraudTypeButtons.add(fraudTypeButton);
    }

    /**
     * Builds one "Name - Desc" line per category, joined by newlines, then bolds each name. For
     * example, names Fraud and Duplicate with descriptions descA and descB give "Fraud -
     * descA\nDuplicate - descB", with bold spans at 0 to 5 and 14 to 23.
     */
    private void populateFraudTypesDesc() {
        String body = "";
        for (FraudType fraudType : mFraudTypes) {
            // Passing the text so far lets getFraudTypeSummary put a newline only before the
            // second and later lines; the returned piece is appended to the body.
            body += getFraudTypeSummary(body, fraudType);
        }

        SpannableString ss = new SpannableString(body);

        for (FraudType fraudType : mFraudTypes) {
            boldFraudNameInBody(ss, body, fraudType.getName());
        }
        mfraudTypesDesc.setText(ss);
    }

    private String getFraudTypeSummary(String body, FraudType fraudType) {
        return (body.length() > 0 ? "\n" : "") + fraudType.getName() + " - " + fraudType.getDesc();
    }

    /**
     * indexOf searches the whole body, so the span lands on the earliest match of the name; a name
     * that is not found adds no span.
     */
    private void boldFraudNameInBody(SpannableString ss, String body, String name) {
        if (body.indexOf(name) >= 0)
            ss.setSpan(new StyleSpan(Typeface.BOLD), body.indexOf(name), body.indexOf(name) + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void fraudTypeSelected(View button) {
        MaterialCheckBox check = (MaterialCheckBox) button.findViewById(R.id.value_check);
        // The click lands on the row, so the checkbox is flipped in code; the selection list then
        // adds or removes the tagged FraudType to match the new state.
        check.setChecked(!check.isChecked());

        if (check.isChecked())
            mSelectedFraudTypes.add((FraudType) button.getTag());
        else
            mSelectedFraudTypes.remove((FraudType) button.getTag());
    }

    /**
     * The selected names are lowercased, then sorted and pipe-joined by sortStringsPipeSeparate to
     * form the event label; the two remaining values come from the listing through
     * AnalyticsFormat.
     */
    private void logSubmitAnalytics() {
        ArrayList<String> reportAttributes = new ArrayList<>();
        for (FraudType fraudType : mSelectedFraudTypes) {
            reportAttributes.add(fraudType.getName().toLowerCase());
        }

        Analytics.INSTANCE.triggerListingGaEvent("report abuse submit", AnalyticsFormat.sortStringsPipeSeparate(reportAttributes), AnalyticsFormat.getMemberPosterListingIdString(mListing), AnalyticsFormat.formatListingPriceAsLong(mListing));
    }

    private void attemptSubmit() {
        // The header turns red before validation, so a missing category shows even when the text
        // fields also fail.
        if (mSelectedFraudTypes.size() == 0)
            mFraudHeader.setTextColor(getResources().getColor(R.color.red));
        else
            mFraudHeader.setTextColor(getResources().getColor(R.color.text_default));

        if (validate()) {
            if (mSelectedFraudTypes.size() == 0)
                alertRequiredFields();
            else {
                // Progress is shown before the request is posted; handleResponse hides it
                // whichever response arrives.
                showSubmitProgress(R.string.submitting_report);

                logSubmitAnalytics();

                FlagListingRequestEvent event = null;
                // Each vertical has its own request event class, matched by one of the response
                // handlers below; FloorPlans uses the community floor-plan variant.
                switch (mVertical) {
                    case General:
                        event = new GeneralRequestEvents.FlagListing();
                        break;
                    case Jobs:
                        event = new JobRequestEvents.FlagListing();
                        break;
                    case Cars:
                        event = new CarRequestEvents.FlagListing();
                        break;
                    case Homes:
                        event = new HomeRequestEvents.FlagListing();
                        break;
                    case RentalHomes:
                        event = new RentalHomeRequestEvents.FlagListing();
                        break;
                    case FloorPlans:
                        event = new CommunityRequestEvents.FlagFloorPlanListing();
                        break;
                }

                event.listingId = mListing.getId();
                event.name = mName.getText().toString();
                event.email = mEmail.getText().toString();
                event.explanation = mExplanation.getText().toString();
                // Uses the device's current local time in the default time zone, formatted as
                // year-month-day and 24-hour hours, minutes and seconds.
                event.reportTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                event.memberId = mListing.getMemberId();

                // Each flag starts false and becomes true if any selected category has that type,
                // stopping at the first match; categories not offered for Jobs always leave their
                // flag false there.
                event.fraud = false;
                for (FraudType fraudType : mSelectedFraudTypes)
                    if (fraudType.getType() == FraudType.Type.Fraud) {
                        event.fraud = true;
                        break;
                    }

                event.badInfo = false;
                for (FraudType fraudType : mSelectedFraudTypes)
                    if (fraudType.getType() == FraudType.Type.BadInfo) {
                        event.badInfo = true;
                        break;
                    }

                event.miscategorized = false;
                for (FraudType fraudType : mSelectedFraudTypes)
                    if (fraudType.getType() == FraudType.Type.Miscategorized) {
                        event.miscategorized = true;
                        break;
                    }

                event.inappropriate = false;
                for (FraudType fraudType : mSelectedFraudTypes)
                    if (fraudType.getType() == FraudType.Type.Inappropriate) {
                        event.inappropriate = true;
                        break;
                    }

                event.duplicate = false;
                for (FraudType fraudType : mSelectedFraudTypes)
                    if (fraudType.getType() == FraudType.Type.Duplicate) {
                        event.duplicate = true;
                        break;
                    }

                // Hands the event to the base class; the reply arrives as one of the response
                // events handled below.
                postApiRequest(event);
            }
        }
    }

    @Subscribe
    public void onGeneralFlagResponse(GeneralResponseEvents.FlagListing event) {
        handleResponse(event);
    }

    @Subscribe
    public void onJobFlagResponse(JobResponseEvents.FlagListing event) {
        handleResponse(event);
    }

    @Subscribe
    public void onHomeFlagResponse(HomeResponseEvents.FlagListing event) {
        handleResponse(event);
    }

    @Subscribe
    public void onRentalHomeFlagResponse(RentalHomeResponseEvents.FlagListing event) {
        handleResponse(event);
    }

    @Subscribe
    public void onFloorPlanFlagResponse(CommunityResponseEvents.FlagFloorPlanListing event) {
        handleResponse(event);
    }

    @Subscribe
    public void onCarFlagResponse(CarResponseEvents.FlagListing event) {
        handleResponse(event);
    }

    private void showSuccessAlert() {
        // Pressing OK finishes the host activity, closing the report screen after a successful
        // send.
        new AlertDialog.Builder(getLifecycleActivity())
                .setMessage(getResources().getString(R.string.our_team_of_fraud_fighters))
                .setTitle(getResources().getString(R.string.your_report_has_been_sent))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getLifecycleActivity().finish();
                    }
                })
                .show();
    }

    private void handleResponse(FlagListingResponseEvent event) {
        // Progress is hidden first, so it clears on both error and success.
        hideSubmitProgress();

        // A true result from ApiError.invalidResponseAndHandle skips the success dialog.
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event))
            return;

        showSuccessAlert();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_submit)
            attemptSubmit();
        else {
            // Any other click should come from a category row; comparing by reference ignores any
            // view that is not one of them.
            for (View fraudTypeButton : mFraudTypeButtons) {
                if (fraudTypeButton == view)
                    fraudTypeSelected(view);
            }
        }
    }
}
