// Stand-in for kizitonwose CalendarView 1.x's com.kizitonwose.calendarview.model.DayOwner (1.x is
// not served; the served 2.x has another API): which month a day cell belongs to.
package com.kizitonwose.calendarview.model

enum class DayOwner {
    PREVIOUS_MONTH,
    THIS_MONTH,
    NEXT_MONTH
}
