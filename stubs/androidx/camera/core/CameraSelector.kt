// Stand-in for CameraX's camera selector (camera-core is not served): the stand-in device is a back
// camera.
package androidx.camera.core

class CameraSelector(val lensFacing: Int) {
    companion object {
        const val LENS_FACING_BACK = 1

        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
    }
}
