// Stand-in for CameraX's metering point (camera-core is not served): a point as a fraction of the
// preview, with the metering area's size.
package androidx.camera.core

import android.util.Rational

class MeteringPoint {
    var x = 0f
    var y = 0f
    var size = 0f
    var aspectRatio: Rational? = null
}
