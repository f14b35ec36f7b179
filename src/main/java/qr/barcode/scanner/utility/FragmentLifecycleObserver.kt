/*
 * Relays the owner's resume and pause to the camera fragment's onHiddenChanged. On resume the
 * fragment is shown first, and only then is the demo tip checked.
 */
package qr.barcode.scanner.utility

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import qr.barcode.scanner.camerax.CameraFragment

/** The camera screen comes into view when resumed (offering the demo tip once) and leaves it when paused. */
class FragmentLifecycleObserver(private val fragment: CameraFragment) : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        fragment.onHiddenChanged(false)
        fragment.showDemoTipIfNeeded()
    }

    override fun onPause(owner: LifecycleOwner) = fragment.onHiddenChanged(true)
}
