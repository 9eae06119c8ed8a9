package threads

import appdata.AppData
import events.AppEventSink
import user.UserData

/** Who is signed in, for the conversation screen's member rows. */
class MemberInfoProvider(val appData: AppData, val appEvents: AppEventSink, val userData: UserData) {
    val memberId: String get() = userData.currentMember().memberId
}
