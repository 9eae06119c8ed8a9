/*
 * Lets the user pick a set of calendar days and hands them back to the calling activity as a
 * result. The caller's intent supplies already-chosen dates, dates that may not be picked, and an
 * optional limit on how far ahead picks may go; all are turned into LocalDate sets when the screen
 * is created. The calendar's day binder colours each day from isSelectableDay and mSelectedDates,
 * and tapping a day toggles it in the set and asks the calendar to redraw that day. The month
 * scroll listener keeps mCurMonth and the header in step, and the previous/next buttons rely on
 * that. Enter turns the set back into Dates and finishes with RESULT_OK.
 */
package com.dranovan.classifieds.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kizitonwose.calendarview.CalendarView;
import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.DayOwner;
import com.kizitonwose.calendarview.ui.DayBinder;
import com.kizitonwose.calendarview.ui.ViewContainer;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.helper.DateHelper;

import j$.time.DayOfWeek;
import j$.time.LocalDate;
import j$.time.YearMonth;
import j$.time.ZoneId;
import j$.time.format.DateTimeFormatter;
import j$.time.temporal.WeekFields;

import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SelectCalendarDatesActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_CURRENT_DATES = "EXTRA_CURRENT_DATES";
    public static final String EXTRA_RESTRICTED_DATES = "EXTRA_RESTRICTED_DATES";
    public static final String EXTRA_MAX_FUTURE_SELECTABLE_NUM_DAYS ="EXTRA_MAX_FUTURE_SELECTABLE_NUM_DAYS";
    public static final String EXTRA_RESULT = "EXTRA_RESULT";

    private CalendarView mCalendar;
    /**
     * Month currently shown; the scroll listener updates it and the previous/next buttons step
     * from it.
     */
    private YearMonth mCurMonth;
    private TextView mMonthHeader;

    /**
     * Days currently chosen; day taps and reset change it, the binder and returnSelectedDates read
     * it.
     */
    private Set<LocalDate> mSelectedDates = new HashSet<>();
    /**
     * Days that can never be picked, even when they fall inside the allowed window.
     */
    private Set<LocalDate> mRestrictedDates = new HashSet<>();
    private DateTimeFormatter mMonthTitleFormatter = DateTimeFormatter.ofPattern("MMMM");
    private int mMaxFutureSelectableNumDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSiftScienceCalls(true);
        hideActionBar();

        // The default of -1 means no upper limit, because isSelectableDay applies the limit only
        // when it is zero or more; 0 allows today alone.
        mMaxFutureSelectableNumDays = getIntent().getIntExtra(EXTRA_MAX_FUTURE_SELECTABLE_NUM_DAYS, -1);
        // A missing extra gives null and leaves the set empty; repeated dates for the same day
        // collapse into one entry.
        HashSet<Date> currentDates = (HashSet<Date>) getIntent().getSerializableExtra(EXTRA_CURRENT_DATES);
        if (currentDates != null && !currentDates.isEmpty()) {
            for (Date date : currentDates) {
                // Each Date is rebuilt from its millisecond time as a java.sql.Date before
                // DateHelper turns it into a day.
                LocalDate localDateDate = DateHelper.toLocalDate(new java.sql.Date(date.getTime()));
                mSelectedDates.add(localDateDate);
            }
        }

        HashSet<Date> restrictedDates = (HashSet<Date>) getIntent().getSerializableExtra(EXTRA_RESTRICTED_DATES);
        if (restrictedDates != null && !restrictedDates.isEmpty()) {
            for (Date date : restrictedDates) {
                LocalDate localDateDate = DateHelper.toLocalDate(new java.sql.Date(date.getTime()));
                mRestrictedDates.add(localDateDate);
            }
        }


        findViewById(R.id.calendar_prev_month_button).setOnClickListener(this);
        findViewById(R.id.calendar_next_month_button).setOnClickListener(this);

        mMonthHeader = (TextView) findViewById(R.id.calendar_month_header);
        mCalendar = (CalendarView) findViewById(R.id.calendar_view);
        // Runs after mMonthHeader and mCalendar are assigned, since the setup and its scroll
        // listener use both.
        setupCalendar();

        // The shared bottom bar is reused here: the reset and search buttons are relabelled as
        // reset and enter.
        View bottomBar = findViewById(com.dranovan.android.classifieds.R.id.bottom_bar);
        Button cancelBtn = (Button)bottomBar.findViewById(com.dranovan.android.classifieds.R.id.button_cancel);
        Button resetDatesBtn = (Button)bottomBar.findViewById(R.id.button_reset_fields);
        Button enterDatesBtn = (Button)bottomBar.findViewById(R.id.button_search);
        resetDatesBtn.setText(R.string.reset);
        enterDatesBtn.setText(R.string.enter);
        cancelBtn.setOnClickListener(this);
        resetDatesBtn.setOnClickListener(this);
        enterDatesBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dranovan.android.classifieds.R.id.button_cancel:
                onBackPressed();
                break;
            case R.id.calendar_prev_month_button:
                // Steps one month from mCurMonth; once the scroll lands, the scroll listener moves
                // mCurMonth, so repeated taps keep stepping.
                YearMonth prevYearMonth = mCurMonth.minusMonths(1);
                mCalendar.smoothScrollToMonth(prevYearMonth);
                break;
            case R.id.calendar_next_month_button:
                YearMonth nextYearMonth = mCurMonth.plusMonths(1);
                mCalendar.smoothScrollToMonth(nextYearMonth);
                break;
            case R.id.button_reset_fields:
                // Clearing alone does not redraw; notifyCalendarChanged rebinds the days so
                // highlights disappear.
                mSelectedDates.clear();
                mCalendar.notifyCalendarChanged();
                break;
            case R.id.button_search:
                returnSelectedDates();
                break;
        }
    }

    /**
     * A day is selectable when it is not before today, not after today plus the limit when a limit
     * is set, and not restricted. Example: limit 7 and today the 10th gives the 10th through the
     * 17th; the 18th fails.
     */
    private boolean isSelectableDay(final CalendarDay day) {
        boolean isSelectable = !day.getDate().isBefore(LocalDate.now());

        if (isSelectable &&  mMaxFutureSelectableNumDays >= 0) {
            LocalDate maxSelectableDate = LocalDate.now().plusDays(mMaxFutureSelectableNumDays);
            if (day.getDate().isAfter(maxSelectableDate)) {
               isSelectable = false;
            }
        }

        isSelectable = isSelectable && !mRestrictedDates.contains(day.getDate());

        return isSelectable;
    }

    private void setupCalendar() {
        // The calendar spans last month to ten months ahead; starting in March it runs from
        // February to January of next year, twelve months in all.
        mCurMonth = YearMonth.now();
        YearMonth prevMonth = mCurMonth.minusMonths(1);
        YearMonth nextMonth = mCurMonth.plusMonths(10);
        DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();

        mCalendar.setup(prevMonth, nextMonth, firstDayOfWeek);
        mCalendar.scrollToMonth(mCurMonth);

        mCalendar.setDayBinder(new DayBinder<DayViewContainer>() {
            @Override
            public DayViewContainer create(View view) {
                return new DayViewContainer(view);
            }

            @Override
            public void bind(DayViewContainer container, CalendarDay mDay) {
                // Stored on every bind so the container's click handler acts on the day it
                // currently shows.
                container.mDay = mDay;

                //set day number text
                container.mDayView.setText(String.valueOf(mDay.getDate().getDayOfMonth()));

                //set day text and bg colors
                if (mDay.getOwner() == DayOwner.THIS_MONTH) {
                    // The unselectable test comes first, so a chosen day that is now past or
                    // restricted shows grey rather than highlighted.
                    if (!isSelectableDay(mDay)) {
                        container.mDayView.setTextColor(getResources().getColor(R.color.grey_stroke_color));
                        container.mDayView.setBackground(null);
                    } else if (mSelectedDates.contains(mDay.getDate())) {
                        container.mDayView.setTextColor(getResources().getColor(R.color.text_white));
                        container.mDayView.setBackgroundResource(R.drawable.calendar_selected_day_bg);
                    } else {
                        container.mDayView.setTextColor(getResources().getColor(R.color.text_black));
                        container.mDayView.setBackground(null);
                    }
                } else {
                    //inactive day
                    container.mDayView.setTextColor(Color.TRANSPARENT);
                    // Days of the neighbouring months keep their cell but are hidden with
                    // transparent text and no background.
                    container.mDayView.setBackground(null);
                }
            }
        });

        // Set a callback that will be invoked when the calendar is scrolled or swiped.
        mCalendar.setMonthScrollListener(calendarMonth -> {
            // Keeps the prev/next buttons stepping from the month that is actually visible.
            mCurMonth = calendarMonth.getYearMonth();;

            // Set the new month
            mMonthHeader.setText(mMonthTitleFormatter.format(calendarMonth.getYearMonth()));
            // The listener is a function type that expects a return value; null satisfies it.
            return null;
        });
    }

    private void returnSelectedDates() {
        Intent intent = new Intent();
        HashSet<Date> selectedDates = new HashSet<>();
        for (LocalDate localDate : mSelectedDates) {
            // Each day becomes midnight at its start in the device's time zone before it is turned
            // into a Date.
            Date date = DateHelper.toDate(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
            selectedDates.add(date);
        }

        intent.putExtra(EXTRA_RESULT, selectedDates);

        // RESULT_OK is sent even when the set is empty, for example after reset.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_calendar_dates;
    }


    /**
     * Holds one day cell and toggles that day's selection when the cell is tapped.
     */
    private class DayViewContainer extends ViewContainer implements View.OnClickListener {
        TextView mDayView;
        CalendarDay mDay;

        DayViewContainer(View view) {
            super(view);
            mDayView = (TextView) view.findViewById(R.id.calendar_day_text);
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Only days of the shown month react; a tap on an unselectable day leaves the set
            // unchanged but still redraws the cell.
            if (mDay.getOwner() == DayOwner.THIS_MONTH) {
                if (isSelectableDay(mDay)) {
                    if (mSelectedDates.contains(mDay.getDate())) {
                        mSelectedDates.remove(mDay.getDate());
                    } else {
                        mSelectedDates.add(mDay.getDate());
                    }
                }

                mCalendar.notifyDayChanged(mDay);
            }
        }
    }
}
