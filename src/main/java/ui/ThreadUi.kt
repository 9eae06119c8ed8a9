package ui

import media.MessagePhoto

/** A text of the conversation screen: a string resource, with [arg] for its %s. */
data class BannerMessage(val resId: Int, val arg: String? = null)

/** The photos picked for the next message. */
data class ImageList(val items: List<MessagePhoto> = emptyList())

/** What the member has typed. */
data class MessageInputState(val text: String = "")
