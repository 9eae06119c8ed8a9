// Stand-in for kizitonwose CalendarView 1.x's com.kizitonwose.calendarview.CalendarView (1.x is not
// served; the served 2.x has another API): a horizontally paged list of months between setup's
// bounds, each laid out as rows of seven day cells. Each cell is inflated from the layout that the
// attribute cv_dayViewResource names and filled through the app's DayBinder; the month scroll
// listener hears each month that comes into view.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import java.time.DayOfWeek
import java.time.YearMonth

class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /**
     * Only attributes written on the view's own tag are read. A cv_dayViewResource set through a
     * style or theme is missed, unlike the library, which reads styled attributes.
     */
    private val dayViewResource: Int = attrs?.let { set ->
        (0 until set.attributeCount).firstOrNull { set.getAttributeName(it) == "cv_dayViewResource" }
            ?.let { set.getAttributeResourceValue(it, 0) }
    } ?: 0

    private var months: List<CalendarMonth> = emptyList()
    private var visibleMonth: CalendarMonth? = null

    var dayBinder: DayBinder<*>? = null
        set(value) {
            field = value
            adapter?.notifyDataSetChanged()
        }

    var monthScrollListener: ((CalendarMonth) -> Unit)? = null

    /**
     * The months are always laid out horizontally and snapped one per page. The library's
     * orientation, scroll mode, in/out date and month header or footer attributes have no effect
     * in this stub.
     */
    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(this)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                notifyMonthInView()
            }
        })
    }

    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        val list = mutableListOf<CalendarMonth>()
        var month = startMonth
        while (month <= endMonth) {
            list.add(CalendarMonth(month, firstDayOfWeek))
            month = month.plusMonths(1)
        }
        months = list
        visibleMonth = null
        adapter = MonthAdapter()
    }

    fun scrollToMonth(month: YearMonth) {
        val position = months.indexOfFirst { it.yearMonth == month }
        if (position >= 0) scrollToPosition(position)
    }

    fun smoothScrollToMonth(month: YearMonth) {
        val position = months.indexOfFirst { it.yearMonth == month }
        if (position >= 0) smoothScrollToPosition(position)
    }

    fun notifyCalendarChanged() {
        adapter?.notifyDataSetChanged()
    }

    fun notifyDayChanged(day: CalendarDay) {
        months.forEachIndexed { position, month ->
            if (month.weekDays.any { week -> day in week }) adapter?.notifyItemChanged(position)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        notifyMonthInView()
    }

    private fun notifyMonthInView() {
        val manager = layoutManager as? LinearLayoutManager ?: return
        var position = manager.findFirstCompletelyVisibleItemPosition()
        if (position == NO_POSITION) position = manager.findFirstVisibleItemPosition()
        val month = months.getOrNull(position) ?: return
        if (month !== visibleMonth) {
            visibleMonth = month
            monthScrollListener?.invoke(month)
        }
    }

    private inner class MonthHolder(val root: LinearLayout) : ViewHolder(root) {
        val rows = mutableListOf<LinearLayout>()
        val dayViews = mutableListOf<View>()
        var containers: List<ViewContainer> = emptyList()
        var boundBinder: DayBinder<*>? = null
    }

    private inner class MonthAdapter : Adapter<MonthHolder>() {
        override fun getItemCount() = months.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthHolder {
            check(dayViewResource != 0) { "CalendarView needs cv_dayViewResource" }
            val root = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }
            val holder = MonthHolder(root)
            val inflater = LayoutInflater.from(parent.context)
            repeat(MAX_WEEKS) {
                val row = LinearLayout(parent.context).apply { orientation = LinearLayout.HORIZONTAL }
                repeat(7) {
                    val dayView = inflater.inflate(dayViewResource, row, false)
                    dayView.layoutParams = LinearLayout.LayoutParams(0, dayView.layoutParams.height, 1f)
                    row.addView(dayView)
                    holder.dayViews.add(dayView)
                }
                root.addView(row, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                holder.rows.add(row)
            }
            return holder
        }

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: MonthHolder, position: Int) {
            val binder = dayBinder as DayBinder<ViewContainer>? ?: return
            if (holder.boundBinder !== binder) {
                holder.containers = holder.dayViews.map { binder.create(it) }
                holder.boundBinder = binder
            }
            val weeks = months[position].weekDays
            holder.rows.forEachIndexed { index, row ->
                row.visibility = if (index < weeks.size) View.VISIBLE else View.GONE
            }
            weeks.forEachIndexed { week, days ->
                days.forEachIndexed { column, day -> binder.bind(holder.containers[week * 7 + column], day) }
            }
        }
    }

    private companion object {
        const val MAX_WEEKS = 6
    }
}
