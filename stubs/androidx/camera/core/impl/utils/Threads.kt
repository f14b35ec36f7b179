// Stand-in for CameraX's thread checks (camera-core is not served).
package androidx.camera.core.impl.utils

import android.os.Looper

object Threads {
    @JvmStatic
    fun checkMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }
    }
}
