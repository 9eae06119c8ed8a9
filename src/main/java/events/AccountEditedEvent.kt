package events

/** The member [memberId] began editing their account (the form first holds unsaved changes). */
data class AccountEditedEvent(val memberId: String) : TrackedEvent {
    override val eventName: String get() = "account_edited"
    override fun params(): android.os.Bundle = android.os.Bundle().apply { putString("member_id", memberId) }
}
