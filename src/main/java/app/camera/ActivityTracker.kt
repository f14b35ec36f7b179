/*
 * Shared state that ActivityCallbacks writes and any thread may read.
 */
package app.camera

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The activity the user sees, and whether any activity of the app is started.
 */
object ActivityTracker {
    @JvmStatic
    @Volatile
    var currentActivity: WeakReference<Activity>? = null

    @Volatile
    var startedCount = 0

    @JvmStatic
    fun isForeground() = startedCount > 0
}
