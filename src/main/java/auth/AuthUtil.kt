package auth

import account.AccountFormData
import com.dranovan.classifieds.helper.ApiError
import network.ApiClient
import network.ApiFailure
import network.ApiResult
import network.ApiSuccess
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException

/** The account calls of the back end that the account form makes; each answers its body or the failure. */
class AuthUtil(private val apiClient: ApiClient) {

    private suspend fun <T> call(request: suspend () -> T): ApiResult<T> = try {
        ApiSuccess(request())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ApiFailure(ApiError(e.message ?: e.toString(), e))
    }

    private fun AccountFormData.toJson(): JSONObject = JSONObject()
        .put("firstName", firstName.value).put("lastName", lastName.value).put("address", streetAddress.value)
        .put("zip", zip.value).put("city", city.value).put("state", state.selected.value).put("phone", phoneNumber.value)

    /** Updates the signed-in member [form] names (memberId) with the form's name, address and phone. */
    suspend fun update(form: AccountFormData): ApiResult<String> =
        call { apiClient.post("classifieds/common/member/update", form.toJson().put("memberId", form.memberId).toString()) }

    /** Registers a new member with the form's email and password. */
    suspend fun register(form: AccountFormData): ApiResult<String> = call {
        apiClient.post("classifieds/common/member/register",
            form.toJson().put("email", form.email.value).put("password", form.password.value).toString())
    }

    suspend fun resendActivation(email: String): ApiResult<String> =
        call { apiClient.post("classifieds/common/member/resendActivation", JSONObject().put("email", email).toString()) }

    /** The cities and states of [zip]. */
    suspend fun zipLocations(zip: String): ApiResult<Pair<List<String>, List<String>>> = call {
        val data = JSONObject(apiClient.get("locations/zip/$zip")).getJSONObject("data")
        val cities = data.getJSONArray("cities")
        val states = data.getJSONArray("states")
        List(cities.length()) { cities.getString(it) } to List(states.length()) { states.getString(it) }
    }

    /** Whether the member's uploaded profile image has been taken in. */
    suspend fun profileImageStatus(memberId: String): ApiResult<Boolean> = call {
        JSONObject(apiClient.get("members/$memberId/profileImage/status")).optJSONObject("data")?.optBoolean("complete") == true
    }
}
