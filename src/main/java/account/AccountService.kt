package account

import network.ApiClient
import network.HttpException
import java.io.IOException

/** The back end's member accounts. */
class AccountService(private val apiClient: ApiClient) {
    /**
     * False only when the back end refuses the member (an HTTP error); without a connection the
     * account counts as active.
     */
    suspend fun isActive(userId: String): Boolean = try {
        apiClient.get("members/$userId")
        true
    } catch (e: HttpException) {
        false
    } catch (e: IOException) {
        true
    }
}
