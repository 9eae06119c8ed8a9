/*
 * Turns a quick-reply entry's replies, in their original order, into d_2 items built from each
 * reply's d and f values with both trailing flags set to false, then hands the list to a_2.x1.
 */
package zendesk.messaging.android.internal.conversationscreen.compose

import Mg.a_2

import do_.b_2

import es.d_2

import zendesk.messaging.android.internal.model.MessageLogEntry

fun MessageLogEntry.QuickReply.toQuickReplyOptionList(): b_2<d_2> {
    return a_2.x1(
        replies.map { quickReply ->
            d_2(
                quickReply.d,
                quickReply.f,
                false,
                false,
            )
        },
    )
}
