package network

import com.dranovan.classifieds.model.AccountManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

/**
 * The app's HTTP client for its JSON back end at [baseUrl]. As for every API of the app, the
 * system property classifieds.backend, when set, gives the scheme, host and port instead.
 */
class ApiClient(
    val baseUrl: String,
    private val httpClient: OkHttpClient = OkHttpClient()
) {
    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    /** The body of a GET of [path]; an HTTP error status is thrown as an HttpException. */
    suspend fun get(path: String): String = withContext(dispatcher) {
        val request = signed(Request.Builder().url(urlOf(path))).build()
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw HttpException(response.code, path, response.body?.string())
            response.body?.string() ?: ""
        }
    }

    /** The body of a POST of the JSON [body] to [path]; an HTTP error status is thrown. */
    suspend fun post(path: String, body: String): String = withContext(dispatcher) {
        val request = signed(Request.Builder().url(urlOf(path))).post(body.toRequestBody(JSON)).build()
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw HttpException(response.code, path, response.body?.string())
            response.body?.string() ?: ""
        }
    }

    /** Once the member is signed in, the session cookies go with the request, as the older API clients send them. */
    private fun signed(request: Request.Builder): Request.Builder {
        val accessToken = AccountManager.getInstance().accessToken
        if (!accessToken.isNullOrEmpty()) {
            request.header("Cookie", "access_token_cookie=" + accessToken + ";refresh_token_cookie=" + AccountManager.getInstance().refreshToken)
        }
        return request
    }

    private fun urlOf(path: String): String {
        val url = (baseUrl.trimEnd('/') + "/" + path.trimStart('/')).toHttpUrl()
        val backend = System.getProperty(BACKEND_PROPERTY)?.toHttpUrl() ?: return url.toString()
        return url.newBuilder().scheme(backend.scheme).host(backend.host).port(backend.port).build().toString()
    }

    companion object {
        const val BACKEND_PROPERTY = "classifieds.backend"
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}

/** The back end answered [path] with the error status [code]; the message is the one its error [body] gives, if any. */
class HttpException(val code: Int, path: String, body: String? = null) : IOException(messageOf(body) ?: "HTTP $code for $path")

/** The first message of an error answer, {"errors": [{"message": ...}]}; null when it has none. */
private fun messageOf(body: String?): String? =
    runCatching { JSONObject(body ?: "").getJSONArray("errors").getJSONObject(0).getString("message") }.getOrNull()
