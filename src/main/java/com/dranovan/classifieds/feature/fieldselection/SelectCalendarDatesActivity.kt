/*
 * Lets the user pick a set of calendar days and returns them to the caller. onCreate converts the
 * incoming selected and restricted Date sets to LocalDate and sets up a CalendarView running from
 * last month to ten months ahead. It also installs a day binder whose containers toggle the
 * selection on tap and style each day from selectedDates, restrictedDates and isDateSelectable.
 * The month scroll listener keeps currentMonth and the header label in step, and the previous and
 * next buttons scroll relative to currentMonth. Done converts selectedDates back to Date values at
 * local midnight and finishes with RESULT_OK.
 */
package com.dranovan.classifieds.feature.fieldselection

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import base.BaseActivity
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.view.CalendarView
import com.kizitonwose.calendar.view.MonthDayBinder
import com.kizitonwose.calendar.view.ViewContainer
import com.dranovan.classifieds.R
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.WeekFields
import java.util.Date
import java.util.HashSet
import java.util.Locale

open class SelectCalendarDatesActivity : BaseActivity(), View.OnClickListener {
    /**
     * Updated by the month scroll listener; the previous and next buttons step from it.
     */
    private var currentMonth: YearMonth? = null

    private val selectedDates = HashSet<LocalDate>()
    private val restrictedDates = HashSet<LocalDate>()
    /**
     * Limit, in days after today, for selectable dates; a negative value, including the default
     * -1, means no limit.
     */
    private var maxFutureDays = 0
    private var monthLabel: TextView? = null
    private var calendarView: CalendarView? = null
    /**
     * Full month-name pattern, formatted with the default locale.
     */
    private val monthFormatter = DateTimeFormatter.ofPattern("MMMM")

    final override val layoutResId = R.layout.activity_select_calendar_dates

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inlineErrorEnabled = true
        applyImmersive()

        maxFutureDays = intent.getIntExtra(EXTRA_MAX_FUTURE_SELECTABLE_NUM_DAYS, -1)

        /* convert each date to a LocalDate before adding to selectedDates */
        (intent.getSerializableExtra(EXTRA_CURRENT_DATES) as HashSet<Date>?)?.let {
            if (it.isNotEmpty()) {
                for (date in it) {
                    val sqlDate = java.sql.Date(date.time)
                    // The deprecated java.sql.Date getters give years since 1900 and zero-based
                    // months, hence the +1900 and +1; a month of 0 becomes January. The day is
                    // read in the default time zone.
                    selectedDates.add(LocalDate.of(sqlDate.year + 1900, sqlDate.month + 1, sqlDate.date))
                }
            }
        }

        (intent.getSerializableExtra(EXTRA_RESTRICTED_DATES) as HashSet<Date>?)?.let {
            if (it.isNotEmpty()) {
                for (date in it) {
                    val sqlDate = java.sql.Date(date.time)
                    // Same conversion as for the selected dates.
                    restrictedDates.add(LocalDate.of(sqlDate.year + 1900, sqlDate.month + 1, sqlDate.date))
                }
            }
        }

        findViewById<View>(R.id.prevMonthButton).setOnClickListener(this)
        findViewById<View>(R.id.nextMonthButton).setOnClickListener(this)
        monthLabel = findViewById(R.id.monthLabel)
        calendarView = findViewById(R.id.calendarView)

        currentMonth = YearMonth.now()
        // The calendar spans twelve months, from one before the current month to ten after, with
        // weeks starting on the locale's first day.
        val startMonth = currentMonth!!.minusMonths(1)
        val endMonth = currentMonth!!.plusMonths(10)
        val firstDayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek

        calendarView!!.setup(startMonth, endMonth, firstDayOfWeek)
        calendarView!!.scrollToMonth(currentMonth!!)

        // Local class, so its click handler and setup can reach the activity's date sets,
        // calendarView and resources directly.
        class DayViewContainer(view: View) : ViewContainer(view) {
            lateinit var day: CalendarDay
            private val dateLabel = view.findViewById<TextView>(R.id.dateLabel).apply {
                setOnClickListener {
                    // Taps on unselectable days are ignored; otherwise the day toggles and only
                    // its cell is redrawn through notifyDateChanged.
                    if (isDateSelectable(this@SelectCalendarDatesActivity, day)) {
                        if (selectedDates.contains(day.date)) {
                            selectedDates.remove(day.date)
                        } else {
                            selectedDates.add(day.date)
                        }
                        calendarView!!.notifyDateChanged(day.date)
                    }
                }
            }

            // The calendar rebinds containers to other days as it scrolls, so the text colour and
            // background are reset before each day is styled.
            fun setup(day: CalendarDay) {
                this.day = day

                /* default colors (i.e. not selected) */
                dateLabel.setTextColor(resources.getColor(R.color.viewTint, null))
                dateLabel.background = null

                when (day.position) {
                    DayPosition.MonthDate -> {
                        // Selected days that pass isDateSelectable get white text on a blue fill;
                        // days that fail it get the light text colour.
                        if (isDateSelectable(this@SelectCalendarDatesActivity, day)) {
                            when {
                                selectedDates.contains(day.date) -> {
                                    dateLabel.setTextColor(resources.getColor(R.color.white, null))
                                    dateLabel.background = getDrawable(R.drawable.rounded_rect_fill_blue)
                                }
                                restrictedDates.contains(day.date) -> {
                                    dateLabel.setTextColor(resources.getColor(R.color.white, null))
                                    dateLabel.background = getDrawable(R.drawable.rounded_rect_fill_red)
                                }
                            }
                        } else {
                            dateLabel.setTextColor(resources.getColor(R.color.lightTextColor, null))
                        }
                    }
                    // Days from neighbouring months keep the default style but still show their
                    // number.
                    DayPosition.InDate,
                    DayPosition.OutDate -> Unit
                }

                dateLabel.text = day.date.dayOfMonth.toString()
            }
        }

        calendarView!!.dayBinder = object : MonthDayBinder<DayViewContainer> {
            override fun create(view: View) = DayViewContainer(view)

            override fun bind(container: DayViewContainer, data: CalendarDay) {
                container.setup(data)
            }
        }

        // The header text comes from the month_year string, filled with the month name and the
        // year.
        calendarView!!.monthScrollListener = { month ->
            currentMonth = month.yearMonth
            val formattedMonth = monthFormatter.format(month.yearMonth)
            val year = month.yearMonth.year.toString()

            monthLabel!!.text = getString(R.string.month_year, formattedMonth, year)
        }

        findViewById<View>(R.id.bottom_bar).apply {
            val doneButton = findViewById<Button>(R.id.done_button)
            val clearButton = findViewById<Button>(R.id.clear_button)

            clearButton.setText(R.string.clear)
            doneButton.setText(R.string.done)
            findViewById<Button>(R.id.back_button).setOnClickListener(this@SelectCalendarDatesActivity)
            clearButton.setOnClickListener(this@SelectCalendarDatesActivity)
            doneButton.setOnClickListener(this@SelectCalendarDatesActivity)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.prevMonthButton -> {
                // Steps one month back from the last reported month; the scroll listener then
                // updates currentMonth.
                val previousMonth = currentMonth!!.minusMonths(1)
                calendarView!!.smoothScrollToMonth(previousMonth)
            }
            R.id.nextMonthButton -> {
                val nextMonth = currentMonth!!.plusMonths(1)
                calendarView!!.smoothScrollToMonth(nextMonth)
            }
            R.id.back_button -> onBackPressed()
            R.id.clear_button -> {
                selectedDates.clear()
                calendarView!!.notifyCalendarChanged() /* redraw so the cleared dates no longer show as selected */
            }
            R.id.done_button -> {
                val intent = Intent().apply {
                    val dates = HashSet<Date>()
                    selectedDates.forEach {
                        // Each day becomes midnight at the start of that day in the system time
                        // zone, the same zone used when reading the extras.
                        val date = Date.from(it.atStartOfDay(ZoneId.systemDefault()).toInstant())
                        dates.add(date)
                    }
                    putExtra(Companion.EXTRA_RESULT, dates)
                }
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    companion object {
        const val EXTRA_RESTRICTED_DATES = "EXTRA_RESTRICTED_DATES"
        const val EXTRA_CURRENT_DATES = "EXTRA_CURRENT_DATES"
        const val EXTRA_MAX_FUTURE_SELECTABLE_NUM_DAYS = "EXTRA_MAX_FUTURE_SELECTABLE_NUM_DAYS"
        const val EXTRA_RESULT = "EXTRA_RESULT"

        /**
         * Returns false for days before today, for days more than maxFutureDays after today when
         * the limit is non-negative, and for restricted days. For example, with maxFutureDays 7
         * today and the next seven days can be picked, eight in all; with 0 only today can.
         */
        private fun isDateSelectable(activity: SelectCalendarDatesActivity, day: CalendarDay): Boolean {
            /* skip any days that come before the current day */
            if (day.date.isBefore(LocalDate.now())) {
                return false
            }

            /* default to selectable */
            var selectable = true

            /* if maxFutureDays >= 0, only allow dates up to this many days in the future */
            if (activity.maxFutureDays >= 0 && day.date.isAfter(LocalDate.now().plusDays(activity.maxFutureDays.toLong()))) {
                selectable = false
            }

            /* if this date is restricted, don't allow it to be selected */
            if (selectable && activity.restrictedDates.contains(day.date)) {
                selectable = false
            }

            return selectable
        }
    }
}
