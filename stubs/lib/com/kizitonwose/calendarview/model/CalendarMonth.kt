// Stand-in for kizitonwose CalendarView 1.x's com.kizitonwose.calendarview.model.CalendarMonth
// (1.x is not served): a month and its grid of whole weeks, with the days of the neighbouring
// months that fill the first and last week.
package com.kizitonwose.calendarview.model

import java.time.DayOfWeek
import java.time.YearMonth

class CalendarMonth(val yearMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
    val weekDays: List<List<CalendarDay>>

    init {
        val first = yearMonth.atDay(1)
        val last = yearMonth.atEndOfMonth()
        var weekStart = first.minusDays(((first.dayOfWeek.value - firstDayOfWeek.value + 7) % 7).toLong())
        val weeks = mutableListOf<List<CalendarDay>>()
        while (!weekStart.isAfter(last)) {
            weeks.add((0L until 7L).map { offset ->
                val date = weekStart.plusDays(offset)
                val owner = when {
                    date.isBefore(first) -> DayOwner.PREVIOUS_MONTH
                    date.isAfter(last) -> DayOwner.NEXT_MONTH
                    else -> DayOwner.THIS_MONTH
                }
                CalendarDay(date, owner)
            })
            weekStart = weekStart.plusDays(7)
        }
        weekDays = weeks
    }
}
