// Stand-in for kizitonwose CalendarView 1.x's com.kizitonwose.calendarview.ui.DayBinder (1.x is not
// served): the app's code that makes a container for a day view and fills it for a day.
package com.kizitonwose.calendarview.ui

import android.view.View
import com.kizitonwose.calendarview.model.CalendarDay

interface DayBinder<T : ViewContainer> {
    fun create(view: View): T

    fun bind(container: T, day: CalendarDay)
}
