/*
 * Lets the user pick a set of days on a calendar and returns them to the caller. onCreate turns
 * the java.util.Date sets from EXTRA_CURRENT_DATES and EXTRA_RESTRICTED_DATES into LocalDate sets.
 * It sets the calendar to run from one month before the current month to ten months after it, and
 * attaches a day binder and a month scroll listener that both receive this activity. onClick moves
 * between months, clears the selection, leaves, or returns the selection as Dates under
 * EXTRA_RESULT. isDateSelectable decides whether a day may be picked.
 */
package com.dranovan.classifieds.feature.fieldselection;

import Ah.BaseActivity;

import D4.MonthScrollListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kizitonwose.calendar.view.CalendarView;
import com.kizitonwose.calendar.view.internal.monthcalendar.MonthCalendarLayoutManager;
import com.dranovan.classifieds.R;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import jc.CalendarDay;

import na.DateRangeChecks;

import nc.MonthCalendarAdapter;

import S3.CalendarScrollListener;

import vf.CalendarDayBinder;

public class SelectCalendarDatesActivity extends BaseActivity implements View.OnClickListener {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Days currently picked, seeded from EXTRA_CURRENT_DATES; as a set, a day given twice is kept
     * once. The middle button empties it and the right button turns it into the result.
     */
    public final HashSet<LocalDate> selectedDates = new HashSet<>();
    /**
     * Days from EXTRA_RESTRICTED_DATES; isDateSelectable refuses them even inside the allowed
     * window.
     */
    public final HashSet<LocalDate> restrictedDates = new HashSet<>();
    public final DateTimeFormatter monthFormatter = DateTimeFormatter.ofPattern("MMMM");
    public YearMonth currentMonth;
    public TextView monthTitleView;
    /**
     * Days after today that may still be picked; -1, the default when the extra is missing,
     * removes the upper bound, and 0 allows only today.
     */
    public int maxFutureDays;
    public CalendarView calendarView;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_calendar;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDefaultActionBar = true;
        setupDefaultActionBar();

        maxFutureDays = getIntent().getIntExtra("EXTRA_MAX_FUTURE_SELECTABLE_NUM_DAYS", -1);
        HashSet<Date> currentDates = (HashSet<Date>) getIntent().getSerializableExtra("EXTRA_CURRENT_DATES");
        if (currentDates != null && !currentDates.isEmpty()) {
            for (Date date : currentDates) {
                // The old getters count years from 1900 and months from 0, hence +1900 and +1, so
                // getMonth 0 becomes LocalDate month 1; they read the time in the default time
                // zone, so the local calendar day is kept.
                java.sql.Date sqlDate = new java.sql.Date(date.getTime());
                selectedDates.add(LocalDate.of(sqlDate.getYear()+1900,sqlDate.getMonth()+1,sqlDate.getDate()));
            }
        }
        HashSet<Date> restrictedCurrentDates = (HashSet<Date>) getIntent().getSerializableExtra("EXTRA_RESTRICTED_DATES");
        if (restrictedCurrentDates != null && !restrictedCurrentDates.isEmpty()) {
            for (Date date : restrictedCurrentDates) {
                java.sql.Date sqlDate = new java.sql.Date(date.getTime());
                restrictedDates.add(LocalDate.of(sqlDate.getYear()+1900,sqlDate.getMonth()+1,sqlDate.getDate()));
            }
        }

        findViewById(R.id.previousIcon).setOnClickListener(this);
        findViewById(R.id.nextIcon).setOnClickListener(this);
        monthTitleView = (TextView) findViewById(R.id.month_title);

        calendarView = (CalendarView) findViewById(R.id.calendar_view);

        currentMonth = YearMonth.now();
        // Twelve months in all: for a current month M the first is M-1 and the last M+10.
        YearMonth startMonth = currentMonth.minusMonths(1);
        YearMonth endMonth = currentMonth.plusMonths(10);
        DayOfWeek firstDayOfWeek = WeekFields.of(java.util.Locale.getDefault()).getFirstDayOfWeek();

        // Configure the month range, re-register the internal scroll listener and attach the month adapter
        DateRangeChecks.checkRange(startMonth, endMonth);
        calendarView.E2 = startMonth;
        calendarView.F2 = endMonth;
        calendarView.G2 = firstDayOfWeek;
        ArrayList scrollListeners = calendarView.N1;
        CalendarScrollListener scrollListener = calendarView.A2;
        if (scrollListeners != null) {
            scrollListeners.remove(scrollListener);
        }
        calendarView.j(scrollListener);
        calendarView.setLayoutManager(new MonthCalendarLayoutManager(calendarView));
        calendarView.setAdapter(new MonthCalendarAdapter(calendarView, calendarView.x2, startMonth, endMonth, firstDayOfWeek));
        calendarView.w0(currentMonth);

        calendarView.setDayBinder(new vf.CalendarDayBinder(this));
        calendarView.setMonthScrollListener(new MonthScrollListener(13, this));

        View buttons = findViewById(R.id.button_layout);
        // In onClick the left button only calls onBackPressed, so it leaves without a result being
        // set here; unlike the other two it keeps its layout text.
        Button deleteAllButton = (Button) buttons.findViewById(R.id.leftButton);
        Button resetButton = (Button) buttons.findViewById(R.id.middleButton);
        Button doneButton = (Button) buttons.findViewById(R.id.rightButton);
        resetButton.setText(R.string.calendar_delete_date);
        doneButton.setText(R.string.calendar_select_date);

        deleteAllButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previousIcon:
                // Targets the month one before currentMonth, which onCreate sets to today's month.
                YearMonth previousMonth = currentMonth.minusMonths(1);
                calendarView.x0(previousMonth);
                break;
            case R.id.nextIcon:
                YearMonth nextMonth = currentMonth.plusMonths(1);
                calendarView.x0(nextMonth);
                break;
            case R.id.leftButton:
                onBackPressed();
                break;
            case R.id.middleButton:
                // Only the selection is emptied; restricted days stay and the activity stays open.
                selectedDates.clear();
                calendarView.u0();
                break;
            case R.id.rightButton:
                Intent result = new Intent();
                // Each LocalDate becomes the instant of its midnight in the system default zone;
                // an empty selection still returns RESULT_OK with an empty set.
                HashSet<Date> dates = new HashSet<Date>();
                for (LocalDate item : selectedDates) {
                    Instant instant = item.atStartOfDay(ZoneId.systemDefault()).toInstant();
                    Date date;
                    // toEpochMilli throws ArithmeticException when the milliseconds overflow a
                    // long; it is rethrown as IllegalArgumentException.
                    try {
                        date = new Date(instant.toEpochMilli());
                    } catch (ArithmeticException e) {
                        throw new IllegalArgumentException(e);
                    }
                    dates.add(date);
                }
                result.putExtra("EXTRA_RESULT", dates);
                setResult(RESULT_OK, result);
                finish();
                break;
        }
    }

    /**
     * A day passes when it is not before today, not more than maxFutureDays after today when that
     * value is 0 or more, and not restricted. With maxFutureDays 3, today and the next three days
     * pass, four in all.
     */
    public static boolean isDateSelectable(SelectCalendarDatesActivity activity, CalendarDay day) {
        boolean selected = !day.date.isBefore(java.time.LocalDate.now());
        if (activity.maxFutureDays >= 0) {
            selected &= !day.date.isAfter(java.time.LocalDate.now().plusDays(activity.maxFutureDays));
        }
        if (selected && activity.restrictedDates.contains(day.date)) {
            selected = false;
        }
        return selected;
    }

}
