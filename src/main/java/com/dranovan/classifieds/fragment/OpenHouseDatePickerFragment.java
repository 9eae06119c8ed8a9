/*
 * Lets the user pick a date plus a start and end time for an open house, then returns the result
 * to the hosting activity. The year/month/day and hour/minute fields seed each dialog and are
 * overwritten by onDateSet and onTimeSet, which also write the formatted value onto the matching
 * button. The date defaults to today and the times to 11:00 and 13:00. Submit goes ahead only once
 * validate() passes and both times have been picked, and it then places an OpenHouse in the
 * activity's result Intent and finishes the activity.
 */
package com.dranovan.classifieds.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.model.OpenHouse;
import com.dranovan.classifieds.view.ExpandButton;
import com.dranovan.classifieds.ui.views.ExpandTextButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class OpenHouseDatePickerFragment extends FormFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Intent extra key under which the chosen OpenHouse is returned.
     */
    public static final String EXTRA_OPEN_HOUSE = "EXTRA_OPEN_HOUSE";

    private ExpandTextButton mDate;
    private ExpandTextButton mStartTime;
    private ExpandTextButton mEndTime;
    private Button mSubmit;
    private Button mCancel;

    /**
     * Picked date; the month is 0-based, as in Calendar and DatePickerDialog.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Start and end times in 24-hour form. They seed the time dialogs and are also used to build
     * the result.
     */
    private int mStartHour;
    private int mStartMin;

    private int mEndHour;
    private int mEndMin;

    /**
     * Tells onTimeSet which time the open dialog is editing, because both time dialogs share this
     * listener.
     */
    private Boolean mSettingStartTime;
    /**
     * Set only when the user actually picks that time, so the 11:00/13:00 defaults alone never let
     * submit through.
     */
    private Boolean mStartTimeSet;
    private Boolean mEndTimeSet;

    public static OpenHouseDatePickerFragment create() {
        return new OpenHouseDatePickerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_house_date_picker, container, false);

        mDate = view.findViewById(R.id.button_date);
        mStartTime = view.findViewById(R.id.button_start_time);
        mEndTime = view.findViewById(R.id.button_end_time);
        mSubmit = view.findViewById(R.id.button_submit);
        mCancel = view.findViewById(com.dranovan.android.classifieds.R.id.button_cancel);

        mDate.setOnClickListener(this);
        mStartTime.setOnClickListener(this);
        mEndTime.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        addRequiredField(mDate);
        addRequiredField(mStartTime);
        addRequiredField(mEndTime);

        // Defaults are today's date, a start of 11:00 and an end of 13:00; until the user picks
        // values, they only serve as the dialogs' starting values.
        Calendar c = Calendar.getInstance();



        mYear = c.get(Calendar.YEAR);

        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mStartHour = 11;
        mStartMin = 0;

        mEndHour = 13;

        mEndMin = 0;

        mSettingStartTime=false;
        mStartTimeSet=false;
        mEndTimeSet=false;

        return view;
    }

    @Override
    public void onClick(View view) {
        ExpandButton expandButton = ExpandButton.Companion.getExpandButtonFromView(view);
        // Clicks may come from inside an ExpandButton, so its id is used when one is found;
        // otherwise the clicked view's own id is used.
        int buttonId = expandButton == null ? view.getId() : expandButton.getId();
        if (buttonId == R.id.button_date) {

            DatePickerDialog dialog2 = new DatePickerDialog(getLifecycleActivity(), this, mYear, mMonth, mDay);
            dialog2.show();

        } else if (buttonId == R.id.button_start_time) {
            // The flag is set before the dialog opens because the shared onTimeSet callback reads
            // it. The final false asks for a 12-hour picker.
            mSettingStartTime = true;
            TimePickerDialog dialog = new TimePickerDialog(getLifecycleActivity(), R.style.AppTheme_Dialog_TimePicker, this, mStartHour, mStartMin, false);
            dialog.show();
        } else if (buttonId == R.id.button_end_time) {
            mSettingStartTime = false;
            TimePickerDialog dialog = new TimePickerDialog(getLifecycleActivity(), R.style.AppTheme_Dialog_TimePicker, this, mEndHour, mEndMin, false);
            dialog.show();
        } else if (buttonId == R.id.button_submit) {
            submitClicked();
        } else if (buttonId == com.dranovan.android.classifieds.R.id.button_cancel) {
            cancelClicked();
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The month arrives 0-based and GregorianCalendar takes it 0-based, so month 0 is shown as
        // 01. The US-locale pattern always gives MM/dd/yyyy.
        Calendar calendar = new GregorianCalendar(year, month, day);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        mYear = year;
        mMonth = month;
        mDay = day;
        mDate.setValueText(sdf.format(calendar.getTime()));

    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // The calendar carries the picked date only so the time can be formatted. "hh:mm a" gives
        // 12-hour time, so hour 13 and minute 5 become 01:05 PM.
        Calendar calendar = new GregorianCalendar(mYear, mMonth, mDay, hour, minute);
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        if (mSettingStartTime) {
            mStartHour = hour;
            mStartMin = minute;
            // Until the end time is picked, it follows the start by two hours, capped at hour 23,
            // with the same minutes: 9:15 gives 11:15 and 22:30 gives 23:30. This changes only the
            // end dialog's starting value; the end button text and mEndTimeSet stay as they were.
            if (!mEndTimeSet)
            {
                mEndHour = mStartHour + 2;
                if (mEndHour > 23) {
                    mEndHour = 23;
                }
                mEndMin = mStartMin;
            }
            mStartTime.setValueText(sdf.format(calendar.getTime()));
            mStartTimeSet=true;
        } else {
            mEndHour = hour;
            mEndMin = minute;
            mEndTime.setValueText(sdf.format(calendar.getTime()));
            mEndTimeSet=true;

        }

    }

    private void submitClicked() {
        if (validate() && mStartTimeSet && mEndTimeSet) {
            // The end must be strictly later, comparing the hour first and then the minute. 11:00
            // to 11:30 passes, while 11:30 to 11:30 and 13:00 to 12:45 fail and show the alert
            // instead.
            boolean endAfterStart = mEndHour > mStartHour || (mEndHour == mStartHour && mEndMin > mStartMin);
            if (!endAfterStart) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                builder.setMessage(getResources().getString(R.string.end_time_must_be_after))
                        .setTitle(getResources().getString(R.string.invalid_time))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                            }
                        });
                // Create and show the AlertDialog
                builder.show();
            } else {
                // Both times use the single picked date, so start and end always fall on the same
                // day.
                Calendar start = new GregorianCalendar(mYear, mMonth, mDay, mStartHour, mStartMin);
                Calendar end = new GregorianCalendar(mYear, mMonth, mDay, mEndHour, mEndMin);
                OpenHouse openHouse = OpenHouse.build(start.getTime(), end.getTime());

                Intent intent = new Intent();
                intent.putExtra(EXTRA_OPEN_HOUSE, openHouse);
                // The caller gets RESULT_OK with the OpenHouse under EXTRA_OPEN_HOUSE, and the
                // activity closes right after.
                getLifecycleActivity().setResult(Activity.RESULT_OK, intent);
                getLifecycleActivity().finish();
            }
        }
    }

    private void cancelClicked() {
        // Finishes without calling setResult, so the caller sees Android's default
        // RESULT_CANCELED.
        getLifecycleActivity().finish();
    }
}
