package users

import network.ApiClient
import org.json.JSONObject
import results.UserResult
import user.UserData
import user.UserProfile

/** Members as the messages back end knows them: looking one up, reporting and blocking one. */
class UserRepository(private val apiClient: ApiClient, private val userData: UserData) {
    private val me: String get() = userData.profile.value?.userId.orEmpty()

    suspend fun getUser(memberId: String?): UserResult = try {
        val data = JSONObject(apiClient.get("messages/users/$memberId")).getJSONObject("data")
        val info = data.getJSONObject("info")
        UserResult.Success(
            UserProfile(
                userId = info.optString("memberId"),
                name = (info.optString("firstName") + " " + info.optString("lastName")).trim(),
                photoUrl = info.optString("photo").ifEmpty { null },
                iconVisible = data.optBoolean("activeUser"),
            )
        )
    } catch (e: Exception) {
        UserResult.Error(e.message)
    }

    /** Reports [memberId] for [reason] in a conversation; the back end keeps the report. */
    suspend fun report(memberId: String, conversationId: String, reason: String, message: String?) {
        val body = JSONObject().put("conversationSid", conversationId).put("reason", reason).put("message", message)
        apiClient.post("messages/users/$memberId/report?memberId=$me", body.toString())
    }

    /** Blocks [memberId]: their messages no longer reach the signed-in member. */
    suspend fun block(memberId: String, conversationId: String) {
        val body = JSONObject().put("conversationSid", conversationId)
        apiClient.post("messages/users/$memberId/block?memberId=$me", body.toString())
    }
}
