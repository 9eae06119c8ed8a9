// Stand-in for kizitonwose CalendarView 1.x's com.kizitonwose.calendarview.model.CalendarDay
// (1.x is not served): one day cell of a month's grid.
package com.kizitonwose.calendarview.model

import java.time.LocalDate

data class CalendarDay(val date: LocalDate, val owner: DayOwner)
