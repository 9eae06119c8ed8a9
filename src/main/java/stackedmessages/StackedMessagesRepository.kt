package stackedmessages

import android.content.Context
import messages.IntervalAndCount

/** The kinds of stacked (queued) messages: the interstitial messages. */
typealias StackType = com.dranovan.classifieds.feature.messages.interstitial.InterstitialMessageType

/**
 * The stacked-message settings kept in the "stacked_messages" preferences: for each type when it
 * first shows, how often after and how many times ([IntervalAndCount]), and the stack of messages
 * queued for showing (the debug screen adds and removes them).
 */
class StackedMessagesRepository(context: Context) {
    private val preferences = context.getSharedPreferences("stacked_messages", Context.MODE_PRIVATE)

    private fun value(key: String): Int? = if (preferences.contains(key)) preferences.getInt(key, 0) else null

    fun getMessages(type: StackType): IntervalAndCount =
        IntervalAndCount(value("${type.name}_start"), value("${type.name}_interval"), value("${type.name}_count"))

    fun setInterval(type: StackType, interval: IntervalAndCount) {
        val edit = preferences.edit()
        listOf("start" to interval.start, "interval" to interval.interval, "count" to interval.count).forEach { (name, v) ->
            if (v == null) edit.remove("${type.name}_$name") else edit.putInt("${type.name}_$name", v)
        }
        edit.apply()
    }

    private var stack: List<String>
        get() = preferences.getString("stack", "").orEmpty().split(",").filter { it.isNotEmpty() }
        set(value) = preferences.edit().putString("stack", value.joinToString(",")).apply()

    fun addMessage(type: StackType) {
        stack = stack + type.name
    }

    fun removeLastStack() {
        stack = stack.dropLast(1)
    }
}
