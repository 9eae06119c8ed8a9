package partnersdata

import text.MessageState

/** A partner row: its title and the link a tap opens. */
data class PartnerLink(val title: MessageState, val url: String)
