// Stand-in for the AI service SDK's API client (the SDK is not served): it calls the service at
// the base URL it is given, over OkHttp, and reads the JSON answers.
package pixie.ai.network.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import org.json.JSONObject
import pixie.ai.network.api.response.ServerException
import java.io.IOException
import java.util.Base64

class UserInfo(val id: String)

class AiApi(private val baseUrl: String) {
    /** The service's user for this installation. */
    suspend fun userInfo(installId: String): UserInfo {
        val body = post("user/info", JSONObject().put("installId", installId))
        return UserInfo(body.getString("id"))
    }

    /** The chat's answer to [request], sent to [listener] as server-sent events while it is written. */
    fun chat(request: JSONObject, listener: EventSourceListener): EventSource = EventSources.createFactory(client)
        .newEventSource(
            Request.Builder().url(baseUrl.trimEnd('/') + "/chat")
                .post(request.toString().toRequestBody("application/json".toMediaType())).build(),
            listener
        )

    /** Questions to ask about [content], as the service's JSON: {"questions": [...]}. */
    suspend fun suggestedQuestions(content: String): String =
        post("chat/suggest", JSONObject().put("content", content)).toString()

    /**
     * Sends a JPEG to be recognized, with [params]: [method] "base64" sends it in a JSON body, any
     * other method sends its bytes as the body. Returns the result's JSON.
     */
    suspend fun recognize(jpeg: ByteArray, method: String, params: Map<String, String>): String = withContext(Dispatchers.IO) {
        val url = (baseUrl.trimEnd('/') + "/recognize").toHttpUrl().newBuilder().addQueryParameter("method", method)
        params.forEach { (name, value) -> url.addQueryParameter(name, value) }
        val body = if (method == "base64") {
            JSONObject().put("image", Base64.getEncoder().encodeToString(jpeg)).toString().toRequestBody("application/json".toMediaType())
        } else {
            jpeg.toRequestBody("image/jpeg".toMediaType())
        }
        client.newCall(Request.Builder().url(url.build()).post(body).build()).execute().use { response ->
            if (response.code == 401) throw ServerException.Unauthorized()
            if (!response.isSuccessful) throw ServerException(response.code)
            response.body.string().also { check(it.isNotEmpty()) { "Empty response" } }
        }
    }

    private suspend fun post(path: String, json: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(baseUrl.trimEnd('/') + "/" + path)
            .post(json.toString().toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val text = response.body.string()
            check(text.isNotEmpty()) { "Empty response" }
            JSONObject(text)
        }
    }

    companion object {
        private val client = OkHttpClient()
    }
}
