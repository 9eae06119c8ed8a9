/*
 * Collects a job application for one listing and posts it as a SubmitApplication request. create()
 * stores the listing and fixes the vertical to Jobs; onCreateView wires the form, registers four
 * required text fields and hooks up two option pickers and two radio groups. Picker and file
 * chooser results come back through onActivityResult, which fills the option buttons or the resume
 * and cover letter Uris that attemptSubmit reads later. After validation attemptSubmit builds a
 * JobApplication, copying content Uris to temporary files, and the subscribed response handler
 * hides progress, logs analytics and shows a success dialog that closes the activity.
 */
package com.dranovan.classifieds.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.JobResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.DialogHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.JobApplication;
import com.dranovan.classifieds.model.JobListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.SelectValue;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.ui.views.ExpandOptionButton;
import com.dranovan.classifieds.ui.views.FormEditText;
import com.dranovan.classifieds.view.TextInputView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

/**
 * Fragment for creating, sending a job application.
 */
public class ApplyForJobFragment extends FormFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Set only through create(), not from arguments; setRetainInstance keeps it across
     * configuration changes. When it is null, onCreateView finishes the activity.
     */
    private Listing mListing;
    /**
     * Filled by onActivityResult from the file chooser and null until a file is picked; with
     * upload checked and no Uri, nothing is attached.
     */
    private Uri resumeUri, coverLetterUri;
    /**
     * Fetched at the end of onCreateView and used only to build the screen names for analytics.
     */
    private RefineOptions mRefineOptions;
    private ExpandOptionButton mEducationLevel, mYearsOfExperience;
    private TextView mJobTitle;
    private TextInputView mFirstName, mLastName, mEmail, mZip;
    private RadioGroup mResumeGroup, mCoverLetterGroup;
    private FormEditText mResumeText, mCoverLetterText;
    private RadioButton mResumeUploadButton, mResumeCopyPasteButton;
    private RadioButton mCoverLetterUploadButton, mCoverLetterCopyPasteButton;
    private Button mApplyButton;
    /**
     * Request codes that route results in onActivityResult; all four values must stay distinct.
     */
    private static final int ACTIVITY_RESUME_UPLOAD = 797;
    private static final int ACTIVITY_COVER_LETTER_UPLOAD = 798;

    public static final int ACTIVITY_FIELD_EDUCATION = 799;
    public static final int ACTIVITY_FIELD_EXPERIENCE = 800;

    /**
     * Gets an instance of this fragment for the supplied listing object.
     *
     * @param listing the listing
     * @return the ApplyForJobFragment instance
     */
    public static ApplyForJobFragment create(Listing listing) {
        ApplyForJobFragment fragment = new ApplyForJobFragment();
        fragment.mListing = listing;
        fragment.mVertical = Vertical.Jobs;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's return value is ignored; this fragment inflates its own layout instead.
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_apply_for_job, container, false);
        // Keeps this fragment object across configuration changes, so the listing from create()
        // and the picked Uris survive a rotation.
        setRetainInstance(true);

        mJobTitle = (TextView) v.findViewById(R.id.job_title);
        mFirstName = (TextInputView) v.findViewById(R.id.edit_first_name);
        mLastName = (TextInputView) v.findViewById(R.id.edit_last_name);
        mEmail = (TextInputView) v.findViewById(R.id.edit_email);
        mZip = (TextInputView) v.findViewById(R.id.edit_zip);


        mEducationLevel = (ExpandOptionButton) v.findViewById(R.id.select_education_level);
        mYearsOfExperience = (ExpandOptionButton) v.findViewById(R.id.select_years_of_experience);

        mResumeGroup = (RadioGroup) v.findViewById(R.id.resume_group);
        mResumeUploadButton = (RadioButton) v.findViewById(R.id.resume_upload);
        mResumeCopyPasteButton = (RadioButton) v.findViewById(R.id.resume_copy_and_paste);
        mResumeText = (FormEditText) v.findViewById(R.id.resume_text);

        mCoverLetterGroup = (RadioGroup) v.findViewById(R.id.cover_letter_group);
        mCoverLetterUploadButton = (RadioButton) v.findViewById(R.id.cover_letter_upload);
        mCoverLetterCopyPasteButton = (RadioButton) v.findViewById(R.id.cover_letter_copy_and_paste);
        mCoverLetterText = (FormEditText) v.findViewById(R.id.cover_letter_text);

        mApplyButton = (Button) v.findViewById(R.id.apply_button);
        mApplyButton.setOnClickListener(this);

        mResumeGroup.setOnCheckedChangeListener(this);
        mCoverLetterGroup.setOnCheckedChangeListener(this);

        // Only these four text inputs are registered as required; the option buttons, resume and
        // cover letter are not.
        addRequiredField(mFirstName);
        addRequiredField(mLastName);
        addRequiredField(mEmail);
        addRequiredField(mZip);

        // Both text areas start hidden and appear only when their copy-and-paste option is chosen.
        mResumeText.setVisibility(View.GONE);
        mCoverLetterText.setVisibility(View.GONE);

        if (mListing != null) {
            mJobTitle.setText(mListing.getListingDetailTitle());
        } else {
            // Without a listing the activity is asked to finish, but the method still goes on and
            // returns the view.
            getLifecycleActivity().finish();
        }

        populateEducationLevels();
        populateYearsOfExperience();

        mRefineOptions = AppData.INSTANCE.getListingDetailRefineOptions();

        return v;
    }

    private void populateEducationLevels() {
        String[] values = getLifecycleActivity().getResources().getStringArray(R.array.education_levels);
        // Built once per view; the click lambda captures this list, so every click offers the same
        // options with the button's current selection as initial values.
        final ArrayList<SelectValue> educationValues = new ArrayList<>();
        for (String value : values) {
            educationValues.add(SelectValue.buildFrom(value));
        }

        mEducationLevel.setOnClickListener(v -> {
            Intent intent = new Intent(getLifecycleActivity(), FieldValueSelectActivity.class);
            intent.putExtra("EXTRA_LIST_ITEMS", educationValues);
            intent.putExtra("EXTRA_INITIAL_VALUES", mEducationLevel.getSelectedValues());
            intent.putExtra("EXTRA_ACTIVITY_TITLE", getResources().getString(R.string.education_lvl));

            // The chosen values come back through onActivityResult under ACTIVITY_FIELD_EDUCATION.
            startActivityForResult(intent, ACTIVITY_FIELD_EDUCATION);
        });
    }

    private void populateYearsOfExperience() {
        String[] values = getLifecycleActivity().getResources().getStringArray(R.array.years_of_experience);
        final ArrayList<SelectValue> yearOfExperienceOptions = new ArrayList<>();
        for (String value : values) {
            yearOfExperienceOptions.add(SelectValue.buildFrom(value));
        }

        mYearsOfExperience.setOnClickListener(v -> {
            Intent intent = new Intent(getLifecycleActivity(), FieldValueSelectActivity.class);
            intent.putExtra("EXTRA_LIST_ITEMS", yearOfExperienceOptions);
            intent.putExtra("EXTRA_INITIAL_VALUES", mYearsOfExperience.getSelectedValues());
            intent.putExtra("EXTRA_ACTIVITY_TITLE", getResources().getString(R.string.years_of_experience));

            startActivityForResult(intent, ACTIVITY_FIELD_EXPERIENCE);
        });
    }

    private void attemptSubmit() {
        // Nothing is built or sent unless validation passes.
        if (validate()) {
            showSubmitProgress(R.string.submitting_application);
            JobApplication jobApplication = new JobApplication();
            jobApplication.setListingId(mListing.getId());
            jobApplication.setFirstName(mFirstName.getText().toString());
            jobApplication.setLastName(mLastName.getText().toString());
            jobApplication.setEmail(mEmail.getText().toString());
            jobApplication.setZip(mZip.getText().toString());

            // The null default is used to test whether a value was chosen; only then is the key
            // read again with an empty-string default and set.
            if (mEducationLevel.getKeyForSingleValue(null) != null) {
                jobApplication.setEducationLevel(mEducationLevel.getKeyForSingleValue(""));
            }
            if (mYearsOfExperience.getKeyForSingleValue(null) != null) {
                jobApplication.setYearsExperience(mYearsOfExperience.getKeyForSingleValue(""));
            }

            // Copy-and-paste wins when checked; otherwise a file is attached only if upload is
            // checked and a Uri was picked, so cancelling the chooser sends no resume.
            if (mResumeCopyPasteButton.isChecked()) {
                jobApplication.setResumeText(mResumeText.getText().toString());
            } else if (mResumeUploadButton.isChecked() && resumeUri != null) {
                // A content uri is read through the resolver and copied to a temp file, while a
                // file uri is used in place. Other schemes are ignored. If the copy throws, the
                // user is told and nothing is sent.
                if ("content".equalsIgnoreCase(resumeUri.getScheme())) {
                    try (InputStream is = getLifecycleActivity().getContentResolver().openInputStream(resumeUri)) {
                        // The provider's mime type picks the temp file's extension, e.g.
                        // application/pdf maps to pdf and gives a .pdf suffix.
                        String mime = getLifecycleActivity().getContentResolver().getType(resumeUri);
                        File file = stream2file(is,
                                getFilenameFromUri(resumeUri),
                                MimeTypeMap.getSingleton().getExtensionFromMimeType(mime));
                        jobApplication.setResumeFile(file);
                        // The display name is looked up a second time here for the name sent with
                        // the file.
                        jobApplication.setResumeName(getFilenameFromUri(resumeUri));

                        Log.d("ApplyForJob", "resume name: " + jobApplication.getResumeName() + ", input stream: " + jobApplication.getResumeFile());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Progress was shown at the start, so each early return has to hide it
                        // again.
                        hideSubmitProgress();
                        DialogHelper.showAlert(getLifecycleActivity(), "Could not attach your resume, please pick it again.");
                        return;
                    }
                } else if ("file".equalsIgnoreCase(resumeUri.getScheme())) {
                    File file = new File(resumeUri.getPath());
                    jobApplication.setResumeFile(file);
                    jobApplication.setResumeName(getFilenameFromUri(resumeUri));

                    Log.d("ApplyForJob", "resume name: " + jobApplication.getResumeName() + ", file: " + jobApplication.getResumeFile());
                }
            }

            // Same rules as the resume: typed text first, then an upload only when a Uri exists,
            // with the same content and file handling.
            if (mCoverLetterCopyPasteButton.isChecked()) {
                jobApplication.setCoverLetterText(mCoverLetterText.getText().toString());
            } else if (mCoverLetterUploadButton.isChecked() && coverLetterUri != null) {
                if ("content".equalsIgnoreCase(coverLetterUri.getScheme())) {
                    try (InputStream is = getLifecycleActivity().getContentResolver().openInputStream(coverLetterUri)) {
                        String mime = getLifecycleActivity().getContentResolver().getType(coverLetterUri);
                        File file = stream2file(is,
                                getFilenameFromUri(coverLetterUri),
                                MimeTypeMap.getSingleton().getExtensionFromMimeType(mime));
                        jobApplication.setCoverLetterFile(file);
                        jobApplication.setCoverLetterName(getFilenameFromUri(coverLetterUri));
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideSubmitProgress();
                        DialogHelper.showAlert(getLifecycleActivity(), "Could not attach your cover letter, please pick it again.");
                        return;
                    }
                } else if ("file".equalsIgnoreCase(coverLetterUri.getScheme())) {
                    File file = new File(coverLetterUri.getPath());
                    jobApplication.setCoverLetterFile(file);
                    jobApplication.setCoverLetterName(getFilenameFromUri(coverLetterUri));
                }
            }

            // Reached only when no attachment copy failed; the result arrives in
            // onSubmitApplicationResponse.
            postApiRequest(new JobRequestEvents.SubmitApplication(jobApplication));
        }
    }

    private File stream2file(InputStream in, String fileName, String extension) throws IOException {
        // createTempFile needs a prefix of at least three characters, so a two-character file name
        // throws IllegalArgumentException, which attemptSubmit's catch turns into the pick-again
        // alert.
        final File tempFile = File.createTempFile(fileName, "." + extension);
        // The copy is removed only when the process exits normally.
        tempFile.deleteOnExit();

        // The output stream is closed here, while the input stream stays owned and closed by the
        // caller's try-with-resources.
        try (FileOutputStream out = new FileOutputStream(tempFile)) {
            IOUtils.copy(in, out);
        }

        return tempFile;
    }

    @Subscribe
    public void onSubmitApplicationResponse(JobResponseEvents.SubmitApplication response) {
        // Progress is hidden before the error check so it clears on failures as well.
        hideSubmitProgress();
        if (ApiError.invalidResponseAndHandle(ApplyForJobFragment.this, getLifecycleActivity(), response)) {
            return;
        }

        // The apply analytics event needs a JobListing, so other listing types skip it.
        if (mListing instanceof JobListing) {
            Analytics.INSTANCE.triggerJobsApplyEvent("apply|success", (JobListing) mListing);
        }

        showSuccessAlert();
    }

    private void showSuccessAlert() {
        String successMessage = getResources().getString(R.string.your_application_has_been_submitted);
        successMessage = successMessage.replace("{email}", mEmail.getText().toString());

        logScreenViewEvent(Analytics.INSTANCE.formatScreenName(Vertical.Jobs, mRefineOptions, Analytics.PageType.ApplyComplete));

        new AlertDialog.Builder(getLifecycleActivity())
                .setMessage(successMessage)
                .setTitle(getResources().getString(R.string.thanks_for_applying))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK closes the whole activity, ending the apply flow.
                        getLifecycleActivity().finish();
                    }
                })
                .show();
    }

    private String getFilenameFromUri(Uri uri) {
        String filename = null;

        // For content Uris the provider's _display_name column from the first row is used; the
        // cursor is closed in every case.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getLifecycleActivity().getContentResolver()
                    .query(uri, null, null, null, null);

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    filename = cursor.getString(cursor.getColumnIndex("_display_name"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Falls back to the last path segment, e.g. /docs/cv.pdf gives cv.pdf; a path without a
        // slash is kept whole.
        if (filename == null) {
            filename = uri.getPath();
            int cut = filename.lastIndexOf('/');
            if (cut != -1) {
                filename = filename.substring(cut + 1);
            }
        }

        // An empty result, such as a path ending in a slash, becomes unknown.
        if (filename == null || filename.equals("")) {
            filename = "unknown";
        }

        return filename;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply_button:
                attemptSubmit();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Both radio groups share this listener, so the group id decides which section reacts.
        if (radioGroup.getId() == R.id.resume_group) {
            resumeButtonChecked(i);
        } else if (radioGroup.getId() == R.id.cover_letter_group) {
            coverLetterButtonChecked(i);
        }
    }

    private void resumeButtonChecked(int id) {
        // Checking upload hides the text box and opens the chooser each time; any other id,
        // including copy-and-paste or a cleared group, shows and focuses the text box.
        switch (id) {
            case R.id.resume_upload:
                mResumeText.setVisibility(View.GONE);
                startAttachmentActivity(ACTIVITY_RESUME_UPLOAD);
                break;
            case R.id.resume_copy_and_paste:
            default:
                mResumeText.setVisibility(View.VISIBLE);
                mResumeText.requestFocus();
                break;
        }
    }

    private void coverLetterButtonChecked(int id) {
        switch (id) {
            case R.id.cover_letter_upload:
                mCoverLetterText.setVisibility(View.GONE);
                startAttachmentActivity(ACTIVITY_COVER_LETTER_UPLOAD);
                break;
            case R.id.cover_letter_copy_and_paste:
            default:
                mCoverLetterText.setVisibility(View.VISIBLE);
                mCoverLetterText.requestFocus();
                break;
        }
    }

    private void startAttachmentActivity(int activityCode) {
        // Lets the user pick any openable file type through a system chooser.
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), activityCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a missing Intent is ignored, so any earlier Uri or selection is
        // kept.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (data == null) {
            return;
        }

        if (requestCode == ACTIVITY_RESUME_UPLOAD) {
            resumeUri = data.getData();
        } else if (requestCode == ACTIVITY_COVER_LETTER_UPLOAD) {
            coverLetterUri = data.getData();
        } else if (requestCode == ACTIVITY_FIELD_EDUCATION) {
            // The picker's serialized list replaces the button's current selection.
            ArrayList<SelectValue> selectedValues = (ArrayList<SelectValue>) data.getSerializableExtra("EXTRA_RESULT");
            mEducationLevel.setSelectedValues(selectedValues);
        } else if (requestCode == ACTIVITY_FIELD_EXPERIENCE) {
            ArrayList<SelectValue> selectedValues = (ArrayList<SelectValue>) data.getSerializableExtra("EXTRA_RESULT");
            mYearsOfExperience.setSelectedValues(selectedValues);
        }
    }

    @Override
    protected String screenName() {
        // This is the Apply page name; after success showSuccessAlert logs the ApplyComplete page
        // instead.
        return Analytics.INSTANCE.formatScreenName(Vertical.Jobs, mRefineOptions, Analytics.PageType.Apply);
    }


    @Override
    protected String getAnalyticsTemplateName() {
        return "apply";
    }
}
