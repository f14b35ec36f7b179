// Stand-in for CameraX's capture result and its metadata states (camera-core is not served): only
// what the app's library pieces name. The enums keep CameraX's class names
// (CameraCaptureMetaData.AeState is the class CameraCaptureMetaData$AeState).
package androidx.camera.core.impl

import android.hardware.camera2.CaptureResult

/**
 * Only UNKNOWN exists here; CameraX's AeState also has states such as SEARCHING and CONVERGED.
 */
enum class `CameraCaptureMetaData$AeState` { UNKNOWN }

enum class `CameraCaptureMetaData$AfState` { UNKNOWN }

enum class `CameraCaptureMetaData$AwbState` { UNKNOWN }

enum class `CameraCaptureMetaData$FlashState` { UNKNOWN }

/** The 3A and flash states of a capture, and the camera2 result behind it (null when there is none). */
interface CameraCaptureResult {
    fun getAeState(): `CameraCaptureMetaData$AeState`

    fun getAfState(): `CameraCaptureMetaData$AfState`

    fun getAwbState(): `CameraCaptureMetaData$AwbState`

    fun getFlashState(): `CameraCaptureMetaData$FlashState`

    fun getCaptureResult(): CaptureResult?
}
