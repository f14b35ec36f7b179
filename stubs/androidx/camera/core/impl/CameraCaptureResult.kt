// Stand-in for CameraX's capture result and its metadata states (camera-core is not served): only
// what the app's library pieces name. The enums are nested in CameraCaptureMetaData, as in CameraX.
package androidx.camera.core.impl

import android.hardware.camera2.CaptureResult

class CameraCaptureMetaData private constructor() {
    enum class AeState { UNKNOWN }

    enum class AfState { UNKNOWN }

    enum class AwbState { UNKNOWN }

    enum class FlashState { UNKNOWN }
}

/** The 3A and flash states of a capture, and the camera2 result behind it (null when there is none). */
interface CameraCaptureResult {
    fun getAeState(): CameraCaptureMetaData.AeState

    fun getAfState(): CameraCaptureMetaData.AfState

    fun getAwbState(): CameraCaptureMetaData.AwbState

    fun getFlashState(): CameraCaptureMetaData.FlashState

    fun getCaptureResult(): CaptureResult?
}
