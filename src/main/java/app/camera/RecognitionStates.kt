/*
 * Types for a recognition's input, progress and failures. All are sealed, so a when over them can
 * be exhaustive without an else. Input is either a bitmap or the Uri of a picked image. Progress
 * moves from idle through a shown bitmap to a result or an error. Errors split into no network,
 * server error, invalid response and unknown, and the server and unknown errors keep their causing
 * exception.
 */
package app.camera

import android.graphics.Bitmap
import android.net.Uri

/** What a recognition looks at: a picture in memory, or an image the user picked. */
sealed interface RecognizeData

/**
 * [isCapture] is set only for the demo scan's forced capture, which gets the demo result; a camera
 * capture or a gallery picture is sent to the AI service with it unset.
 */
data class BitmapData(val bitmap: Bitmap, val isCapture: Boolean) : RecognizeData

data class UriData(val uri: Uri) : RecognizeData

/** Where a recognition stands, as the camera screen follows it. */
sealed interface RecognitionState

data object Idle : RecognitionState

data object StartState : RecognitionState

data class ShowBitmapState(val bitmap: Bitmap) : RecognitionState

data class ResultState(val result: RecognizeResult) : RecognitionState

data class ErrorState(val error: RecognitionError) : RecognitionState

/** A scan pop is on screen. */
data object Loading : RecognitionState

/** Why a recognition failed. */
sealed interface RecognitionError

data object NoNetworkState : RecognitionError

data class ServerErrorState(val exception: Exception) : RecognitionError

data object InvalidResponseState : RecognitionError

data class UnknownErrorState(val exception: Exception) : RecognitionError
