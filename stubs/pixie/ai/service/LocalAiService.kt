// Stand-in for the AI service: a small HTTP server on the loopback interface (JDK
// com.sun.net.httpserver). Tests and the start point the app's base-URL setting at it. Its answers
// are computed from the requests; a test may make the next answer an error.
package pixie.ai.service

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import javax.imageio.ImageIO

class LocalAiService private constructor(private val server: HttpServer) {
    val baseUrl get() = "http://localhost:${server.address.port}/"

    /** HTTP status of the next chat or recognition answer instead of the real one; 200 with an empty body when 204. */
    @Volatile
    var nextFailure: Int? = null

    /**
     * The same for the next user-info answer, kept apart so that a user-info request retrying in
     * the background takes no failure meant for another request.
     */
    @Volatile
    var nextUserInfoFailure: Int? = null

    init {
        server.createContext("/user/info") { exchange ->
            answer(exchange, nextUserInfoFailure.also { nextUserInfoFailure = null }) { userInfo(it) }
        }
        server.createContext("/chat") { exchange -> chat(exchange) }
        server.createContext("/chat/suggest") { exchange -> answer(exchange, takeFailure()) { suggestions(it) } }
        server.createContext("/recognize") { exchange ->
            val body = exchange.requestBody.readBytes()
            answer(exchange, takeFailure()) { recognition(exchange.requestURI, body) }
        }
        server.start()
    }

    /** The same installation always gets the same user id. */
    private fun userInfo(request: JSONObject): JSONObject {
        val digest = MessageDigest.getInstance("SHA-256").digest(request.getString("installId").toByteArray())
        return JSONObject().put("id", "user-" + digest.take(8).joinToString("") { "%02x".format(it) })
    }

    /**
     * The chat's answer: the last message (the question), then the recognized object's content,
     * sent as server-sent events a few characters at a time when the request streams.
     */
    private fun chat(exchange: HttpExchange) {
        exchange.use {
            val request = JSONObject(it.requestBody.readBytes().decodeToString().ifEmpty { "{}" })
            val failure = takeFailure()
            if (failure != null && failure != 204) return it.sendResponseHeaders(failure, -1)
            val messages = request.optJSONArray("messages") ?: JSONArray()
            val reply = listOf(messages.optString(messages.length() - 1), request.optString("content"))
                .filter { part -> part.isNotBlank() }.joinToString("\n")
            it.responseHeaders.add("Content-Type", "text/event-stream")
            it.sendResponseHeaders(200, 0)
            if (failure == 204) return
            for (chunk in if (request.optBoolean("stream", true)) reply.chunked(12) else listOf(reply)) {
                it.responseBody.write(chunk.lines().joinToString("\n", postfix = "\n\n") { line -> "data: $line" }.toByteArray())
                it.responseBody.flush()
                Thread.sleep(30)
            }
        }
    }

    /** Up to three questions, one about each of the first lines of the content. */
    private fun suggestions(request: JSONObject) = JSONObject().put(
        "questions",
        JSONArray(request.getString("content").lines().filter { it.isNotBlank() }.take(3).map { "Tell me more about ${it.trim()}" })
    )

    /**
     * Describes the uploaded JPEG (base64 in a JSON body, or the body itself): its size, its
     * average colour and how it was uploaded, as a result in the category asked for.
     */
    private fun recognition(uri: URI, body: ByteArray): JSONObject {
        val params = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (name, value) = it.split('=', limit = 2) + ""
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        val method = params["method"].orEmpty()
        val jpeg = if (method == "base64") Base64.getDecoder().decode(JSONObject(body.decodeToString()).getString("image")) else body
        val image = checkNotNull(ImageIO.read(ByteArrayInputStream(jpeg))) { "not an image" }
        val sums = LongArray(3)
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val rgb = image.getRGB(x, y)
            for (i in 0..2) sums[i] += (rgb shr (16 - 8 * i) and 255).toLong()
        }
        val colour = sums.joinToString("", "#") { "%02X".format(it / (image.width * image.height)) }
        val size = "${image.width} x ${image.height}"
        val rows = listOf(listOf("Size", size), listOf("Average colour", colour), listOf("Upload method", method))
        return JSONObject()
            .put("version", 2)
            .put("recognizeObject", JSONObject().put("category", params["category"].orEmpty()).put("entity", "$colour image, $size"))
            .put("components", JSONArray().put(JSONObject(mapOf("type" to "table", "title" to "Image", "rows" to JSONArray(rows.map { JSONArray(it) })))))
    }

    private fun takeFailure() = nextFailure.also { nextFailure = null }

    private fun answer(exchange: HttpExchange, failure: Int?, handler: (JSONObject) -> JSONObject) {
        exchange.use {
            val request = JSONObject(it.requestBody.readBytes().decodeToString().ifEmpty { "{}" })
            val (status, body) = when (failure) {
                null -> 200 to handler(request).toString().toByteArray()
                204 -> 200 to ByteArray(0)
                else -> failure to ByteArray(0)
            }
            it.responseHeaders.add("Content-Type", "application/json")
            it.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            it.responseBody.write(body)
        }
    }

    fun stop() = server.stop(0)

    companion object {
        @JvmStatic
        fun start() = LocalAiService(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0))
    }
}
