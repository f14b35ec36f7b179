/*
 * Keeps ActivityTracker current as activities start, stop, resume and are destroyed. Each callback
 * does the same thing whatever kind it was built with.
 */
package app.camera

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Activity lifecycle callbacks chosen by kind. Kind 2 keeps ActivityTracker up to date.
 */
class ActivityCallbacks(private val kind: Int) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        // Paired with the decrement in onActivityStopped, so the count is the number of activities
        // between start and stop.
        ActivityTracker.startedCount++
    }

    override fun onActivityResumed(activity: Activity) {
        ActivityTracker.currentActivity = java.lang.ref.WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        ActivityTracker.startedCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Clears the reference only when the destroyed activity is the one recorded, so destroying
        // a background activity leaves the current one in place.
        if (ActivityTracker.currentActivity?.get() === activity) ActivityTracker.currentActivity = null
    }
}
