package app.camera

import android.util.Log

/**
 * Helper built with the kind its caller needs. Kind 9 writes the ad library's log to Logcat while
 * ad debugging is switched on.
 */
class DialogHelper(private val kind: Int) : AdsLog.Listener {
    override fun onLog(message: String) {
        if (DebugFlags.enabled) Log.d("AdsLog", message)
    }

    companion object {
        /** The callbacks the app's dialogs report to, set at start-up. */
        @JvmStatic
        var callbacks: Callbacks? = null
    }
}
