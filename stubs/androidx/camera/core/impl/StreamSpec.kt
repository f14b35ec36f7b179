// Stand-in for CameraX's stream spec (camera-core is not served): the size and rotation of the stream
// the stand-in camera gives a use case.
package androidx.camera.core.impl

import android.util.Size

class StreamSpec(val resolution: Size, val rotationDegrees: Int)
