/*
 * Holds the camera screen's recognition state and makes the network call. A picture is compressed
 * to JPEG and sent with the extra parameters and the current category, and the service's reply is
 * decoded into a RecognizeResult. The state flow keeps only the latest state, while the unlimited
 * channel queues every state in order, so a state posted in quick succession is not lost. demo
 * skips the network and decodes a bundled raw resource instead.
 */
package qr.barcode.scanner.camerax.anyscan

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import app.camera.AppHolder
import app.camera.BitmapData
import app.camera.Idle
import app.camera.RecognitionState
import app.camera.RecognizeResult
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import pixie.ai.network.api.AiApi
import qr.barcode.scanner.anyscan.AnyScanConfig
import qr.barcode.scanner.data.category.CategoryData
import java.io.ByteArrayOutputStream

/**
 * The camera screen's recognitions (see recognize): [state] is where the current one stands, and
 * [requestChannel] carries, in order, each state the screen acts on.
 */
class RecognitionViewModel : ViewModel() {
    /**
     * Starts at Idle. This writable flow is the one the view model updates.
     */
    val state = MutableStateFlow<RecognitionState>(Idle)
    /**
     * A read-only view of state for collectors.
     */
    val uiState: StateFlow<RecognitionState> = state.asStateFlow()
    /**
     * UNLIMITED means a send never fails for lack of room; it fails only once the channel is
     * closed.
     */
    val requestChannel = Channel<RecognitionState>(Channel.UNLIMITED)

    /** Sent with each recognition, beside the category (the translation's target_language). */
    @JvmField
    val extraParams = HashMap<String, String>()

    /** Uploads [bitmap] as a JPEG to the AI service, the way [method] names, and decodes its answer. */
    suspend fun processRecognition(method: String, bitmap: Bitmap): RecognizeResult {
        // The whole bitmap is compressed at quality 90 into memory before the upload.
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // Adding the pair builds a new map, so extraParams is left unchanged. A "category" entry
        // there is overridden, and the line throws if CategoryData.current was never set.
        val params = extraParams + ("category" to CategoryData.current.key)
        // A new AiApi is built on every call, so a changed AnyScanConfig.baseUrl takes effect on
        // the next recognition.
        return RecognizeResult.decode(AiApi(AnyScanConfig.baseUrl).recognize(jpeg, method, params))
    }

    /** The demo scan's result, the same whatever its picture shows. */
    fun demo(data: BitmapData): RecognizeResult =
        RecognizeResult.decode(AppHolder.get().resources.openRawResource(R.raw.demo_result).reader().use { it.readText() })
}

/** Hands [value] to the channel's receiver without waiting; an unlimited channel takes every value. */
fun <T> SendChannel<T>.postValue(value: T) {
    // The result of trySend is ignored, so a value sent to a closed channel is dropped without an
    // error.
    trySend(value)
}
