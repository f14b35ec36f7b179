/*
 * Runs one recognition request under a remote-config timeout and turns any failure into an error
 * state for the UI. It posts `StartState` and starts ad loading before calling `recognizeImage`
 * inside `withTimeout`. On failure it maps the exception to a UI state, resets the session on an
 * unauthorized response, and then posts the error unless a pop ad is showing. Finally it logs an
 * analytics event and sends Crashlytics a note on the network and usage counters.
 */
package qr.barcode.scanner.camerax.anyscan

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.blankj.utilcode.util.NetworkUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.core.os.bundleOf
import app.camera.Analytics
import app.camera.AppHolder
import app.camera.CameraController
import app.camera.ErrorState
import app.camera.Idle
import app.camera.InvalidResponseState
import app.camera.Loading
import app.camera.NoNetworkState
import app.camera.Prefs
import app.camera.RecognizeData
import app.camera.RemoteConfig
import app.camera.ServerErrorState
import app.camera.StartState
import app.camera.UnknownErrorState
import app.camera.VipStatus
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.SerializationException
import pixie.ai.network.api.response.ServerException
import qr.barcode.scanner.anyscan.AnyScanConfig
import java.net.ConnectException

suspend fun RecognitionViewModel.recognize(
    data: RecognizeData,
    cameraManager: CameraController
) {
    state.value = StartState
    requestChannel.postValue(StartState)
    showInterstitialAds()
    val startTime = System.currentTimeMillis()
    // Read once so that the same method is used for the upload and for the failure log.
    val uploadMethod = RemoteConfig.getString("upload_image_method")
    runCatching {
        // `withTimeout` takes this value as milliseconds.
        val timeout = RemoteConfig.getLong("conf_recognize_timeout")
        withTimeout(timeout) {
            recognizeImage(data, uploadMethod, cameraManager)
        }
    }.getOrElse { ex ->
        // The caller's cancellation is passed on; only the timeout's becomes an error state.
        currentCoroutineContext().ensureActive()
        // A wrapped failure is classified by its cause. The unwrapped `ex` is still what
        // Crashlytics records.
        val e = ex.cause ?: ex
        // A timeout arrives as a `CancellationException`, which on the JVM extends
        // `IllegalStateException`. Without a cause it lands in the `InvalidResponseState` branch,
        // and in the "unknown" analytics type. `ServerException` is tested before
        // `IllegalStateException`, so server errors keep their own state.
        val errorState = when (e) {
            is ConnectException -> NoNetworkState
            is ServerException -> ServerErrorState(e)
            is SerializationException -> ServerErrorState(e)
            is IllegalStateException -> InvalidResponseState
            else -> UnknownErrorState(if (e is Exception) e else Exception(e))
        }

        // `Unauthorized` is a `ServerException` subtype. It has already been mapped to
        // `ServerErrorState` above, and this step adds the session handling.
        if (e is ServerException.Unauthorized) {
            AnyScanConfig.handleUnauthorized()
        }

        // Same rule as on success: while the UI is `Loading`, the error stays in `state` and is
        // not posted.
        val isLoading = uiState.value is Loading
        state.value = ErrorState(errorState)

        if (!isLoading) {
            state.value = Idle
            requestChannel.postValue(ErrorState(errorState))
        }

        Analytics.logEvent(
            "anyscan_recognition_end_fail", bundleOf(
                "cause" to e.javaClass.name,
                "type" to when (e) {
                    is ConnectException -> {
                        "network"
                    }

                    is IllegalStateException -> {
                        // Only this exact message counts as an empty server reply.
                        if (e.message == "Empty response") "no_data" else "unknown"
                    }

                    is ServerException -> {
                        // The status code goes into the label, for example "service: 500" or
                        // "gateway: 502".
                        if (e.isServiceError()) {
                            "service: ${e.statusCode()}"
                        } else {
                            "gateway: ${e.statusCode()}"
                        }
                    }

                    else -> "unknown"
                }
            )
        )

        val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        val networkType = NetworkUtils.getNetworkType()
        // The service lookup is cast as nullable, so a missing manager reports `Connected: false`.
        val connectivityManager =
            AppHolder.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val networkInfo: NetworkInfo? = connectivityManager?.activeNetworkInfo
        val connected = networkInfo != null && networkInfo.isConnected
        firebaseCrashlytics.log(
            """
                    Network: $networkType
                    Connected: $connected
                    Duration: ${System.currentTimeMillis() - startTime}ms
                    PreviewSize: ${cameraManager.previewResolution?.width} x ${cameraManager.previewResolution?.height}
                    AnyTimes: ${Prefs.getAnyTimes()}
                    ScanTimes: ${Prefs.getScanTimes()}
                    UploadMethod: $uploadMethod
                    """.trimIndent()
        )
        firebaseCrashlytics.log("PID: ${VipStatus.userId}")
        firebaseCrashlytics.recordException(ex)
    }
}
