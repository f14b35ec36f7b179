// Stand-in for the AI service SDK's error (the SDK is not served): an answer with an error status.
package pixie.ai.network.api.response

open class ServerException(private val code: Int) : Exception("HTTP $code") {
    /** 401: the service does not know the user. */
    class Unauthorized : ServerException(401)

    fun statusCode() = code

    /** True when the service itself failed; false for the gateway before it (502, 503, 504). */
    fun isServiceError() = code !in 502..504
}
