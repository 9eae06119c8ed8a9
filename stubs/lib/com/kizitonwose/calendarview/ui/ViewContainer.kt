// Stand-in for kizitonwose CalendarView 1.x's com.kizitonwose.calendarview.ui.ViewContainer (1.x is
// not served): holds the view of one day cell.
package com.kizitonwose.calendarview.ui

import android.view.View

open class ViewContainer(val view: View)
