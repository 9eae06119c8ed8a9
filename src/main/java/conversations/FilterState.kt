package conversations

import com.dranovan.classifieds.model.Vertical

/** The inbox tabs: every conversation, those about my listings, those about others', the unread ones. */
enum class MessageFilter { ALL, ME, OTHERS, UNREAD }

/**
 * The inbox's filter: a tab ([type], null for all) and a vertical (null for every one). [isPremium]
 * marks the tab that shows conversations about other members' listings.
 */
data class FilterState(val type: MessageFilter?, val vertical: Vertical?) {
    val isPremium: Boolean
        get() = type == MessageFilter.OTHERS

    fun applyAll() = copy(type = MessageFilter.ALL)

    fun applyMe() = copy(type = MessageFilter.ME)

    fun applyOthers() = copy(type = MessageFilter.OTHERS)

    fun applyUnread() = copy(type = MessageFilter.UNREAD)
}
