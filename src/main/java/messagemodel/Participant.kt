package messagemodel

/** A member taking part in a conversation; [isActive] false once their account is gone. */
data class Participant(val id: String, val name: String, val isActive: Boolean = true)
