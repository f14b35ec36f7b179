/*
 * Loads the picture to recognize, shows it, runs recognition and logs timings, then stores the
 * result and hands it to the UI. The bitmap comes either ready-made or decoded from a Uri, and
 * both `state` and `requestChannel` receive the shown bitmap and then the result. Captured images
 * take a separate path through `demo` after a fixed wait and log no analytics. The final step
 * checks whether the UI is `Loading` to decide whether the result is posted at once.
 */
package qr.barcode.scanner.camerax.anyscan

import androidx.core.os.bundleOf
import app.camera.Analytics
import app.camera.BitmapData
import app.camera.CameraController
import app.camera.Idle
import app.camera.Loading
import app.camera.RecognizeData
import app.camera.ResultState
import app.camera.ShowBitmapState
import app.camera.UriData
import kotlinx.coroutines.delay
import qr.barcode.scanner.data.category.CategoryData
import qr.barcode.scanner.extension.loadBitmapFromUri
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.TimedValue

internal suspend fun RecognitionViewModel.recognizeImage(
    data: RecognizeData,
    method: String,
    cameraManager: CameraController,
) {
    // Only a `BitmapData` can set this, so a `UriData` always takes the `processRecognition` path.
    var captureImage = false
    val startMark = TimeSource.Monotonic.markNow()
    val bitmap = when (data) {
        is BitmapData -> {
            captureImage = data.isCapture
            data.bitmap
        }

        is UriData -> {
            loadBitmapFromUri(data.uri)
        }
    }
    // Keeps the bitmap-loading time, measured from `startMark`, so it can be added to the
    // recognition time later.
    val scanTiming = TimedValue(bitmap, startMark.elapsedNow())

    // 展示转换后的图片
    state.value = ShowBitmapState(bitmap)
    requestChannel.postValue(ShowBitmapState(bitmap))

    // Stays at `startMark` on the capture path, and is reset just before `processRecognition`
    // otherwise.
    var recognizeStartTime = startMark

    val recognizeResult = if (captureImage) {
        delay(2000L)
        demo(data as BitmapData)
    } else {
        recognizeStartTime = TimeSource.Monotonic.markNow()
        processRecognition(method, bitmap)
    }

    if (!captureImage) {
        val recognizeDuration = recognizeStartTime.elapsedNow()

        // Total time is loading plus recognition, for example 300 ms to decode and 1200 ms to
        // recognize gives 1500.
        val duration = (recognizeDuration + scanTiming.duration).toInt(DurationUnit.MILLISECONDS)
        Analytics.logEvent(
            "anyscan_recognition_end_ok", bundleOf(
                "duration" to duration,
                "recognition_duration" to recognizeDuration.toInt(DurationUnit.MILLISECONDS),
                "version" to recognizeResult.version,
                "category" to recognizeResult.recognizeObject.category,
                "from" to CategoryData.current.key,
                "upload_method" to method
            )
        )
        if (recognizeResult.version == 1) {
            Analytics.logEvent(
                "anyscan_recognition_end_v1", bundleOf(
                    "category" to recognizeResult.recognizeObject.category,
                    "duration" to recognizeDuration.toInt(DurationUnit.MILLISECONDS)
                )
            )
        }
    }

    // The recognition object's timestamp is the key for both the stored record and the image file
    // name.
    saveRecognizeResult(recognizeResult, recognizeResult.recognizeObject.timestamp, bitmap)

    // Read before `state` is changed. When the UI is `Loading`, for example while `showScanPop`
    // has an ad on screen, the result is left in `state` and is not posted.
    val isLoading = uiState.value is Loading
    state.value = ResultState(recognizeResult)

    if (!isLoading) {
        state.value = Idle
        requestChannel.postValue(ResultState(recognizeResult))
    }
}
