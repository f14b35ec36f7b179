/*
 * Holds the AI service's base URL, a per-install id, and a user-info fetch that retries until the
 * service answers. handleUnauthorized runs that fetch again in the background and stores the new
 * id in VipStatus.
 */
package qr.barcode.scanner.anyscan

import app.camera.AppHolder
import app.camera.Prefs
import app.camera.VipStatus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pixie.ai.network.api.AiApi
import pixie.ai.network.api.UserInfo
import java.util.UUID

object AnyScanConfig {
    /** The AI service's base URL: the "ai.service.url" setting, else the service on this device. */
    val baseUrl: String
        get() = System.getProperty("ai.service.url") ?: "http://localhost:8080/"

    /** This installation's id, made once and kept in the app's preferences. */
    private fun installId(): String {
        val context = AppHolder.get()
        // The first call makes a random UUID and stores it; later calls read it back, so the id
        // lasts as long as the app's preferences.
        return Prefs.getString(context, "install_id", null)
            ?: UUID.randomUUID().toString().also { Prefs.putString(context, "install_id", it) }
    }

    /**
     * The user's info from the AI service. A failed request is tried again, waiting twice as long
     * each time up to a minute, so start-up goes on once the service answers.
     */
    suspend fun fetchUserInfo(): UserInfo {
        var wait = 1000L
        while (true) {
            try {
                return AiApi(baseUrl).userInfo(installId())
            } catch (e: CancellationException) {
                // Rethrown, so cancelling the caller's coroutine ends the loop instead of counting
                // as a failure and retrying.
                throw e
            } catch (e: Exception) {
                delay(wait)
                // Waits 1 s, 2 s, 4 s and so on up to 32 s, then 60 s before every later try;
                // there is no limit on the number of tries.
                wait = (wait * 2).coerceAtMost(60_000L)
            }
        }
    }

    /** The AI service no longer knows this user: the user's info is fetched again, as at the start. */
    fun handleUnauthorized() {
        // GlobalScope outlives any screen, so the refetch keeps retrying after the caller is gone
        // until it succeeds.
        GlobalScope.launch { VipStatus.setUserId(fetchUserInfo()) }
    }
}
