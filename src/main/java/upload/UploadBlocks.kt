package upload

import com.dranovan.classifieds.helper.ApiError
import kotlinx.coroutines.CoroutineScope
import multipart.ImageUploadRequest
import network.ApiClient
import network.ApiFailure
import network.ApiResult
import network.ApiSuccess
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/** One form field that an upload target asks to be sent with the file. */
data class UploadField(val name: String, val value: String)

/** Where to upload a file: the [url] and the form [fields] to send along. */
data class UploadTarget(val url: String, val fields: List<UploadField>)

/** Asks the back end where to upload a profile image of [contentType]. */
class RequestUploadTargetBlock(private val services: ApiClient, private val contentType: String) : suspend (CoroutineScope) -> ApiResult<UploadTarget> {
    override suspend fun invoke(scope: CoroutineScope): ApiResult<UploadTarget> = try {
        val data = JSONObject(services.post("members/profileImage/uploadTarget", JSONObject().put("contentType", contentType).toString()))
            .getJSONObject("data")
        val fields = data.optJSONObject("fields") ?: JSONObject()
        ApiSuccess(UploadTarget(data.getString("url"), fields.keys().asSequence().map { UploadField(it, fields.getString(it)) }.toList()))
    } catch (e: Exception) {
        ApiFailure(ApiError(e.message ?: e.toString(), e))
    }
}

/** Posts the request's file with the target's [fields] to [url] as a multipart form. */
class UploadImageBlock(
    private val services: ApiClient,
    private val request: ImageUploadRequest,
    private val url: String,
    private val fields: Map<String, String>,
) : suspend (CoroutineScope) -> ApiResult<Unit> {
    override suspend fun invoke(scope: CoroutineScope): ApiResult<Unit> = try {
        val file = request.file ?: throw IllegalStateException("No file to upload")
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            fields.forEach { (name, value) -> addFormDataPart(name, value) }
            addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
        }.build()
        OkHttpClient().newCall(Request.Builder().url(url).post(body).build()).execute().use {
            if (!it.isSuccessful) throw IllegalStateException("HTTP ${it.code} for $url")
        }
        ApiSuccess(Unit)
    } catch (e: Exception) {
        ApiFailure(ApiError(e.message ?: e.toString(), e))
    }
}
