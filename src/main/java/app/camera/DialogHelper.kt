/*
 * Writes the ad library's log messages to Logcat while ad debugging is on. Also shows the VIP
 * stay-or-leave dialog and reports the user's choice to callbacks set at start-up. showDialog does
 * nothing until those callbacks are set.
 */
package app.camera

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.app.Activity
import android.util.Log
import androidx.appcompat.app.AlertDialog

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

        /** Shows the dialog named [name] over [activity]: "vip_dialog" asks a user leaving the paywall to stay. */
        @JvmStatic
        fun showDialog(activity: Activity, name: String) {
            // The callbacks are read once here, so both buttons report to the instance set when
            // the dialog opened, even if it is later replaced.
            val callbacks = callbacks ?: return
            AlertDialog.Builder(activity)
                .setTitle(R.string.vip_dialog_title)
                .setMessage(R.string.vip_dialog_message)
                .setPositiveButton(R.string.vip_dialog_stay) { _, _ -> callbacks.onDialogClosed(activity, name, true) }
                .setNegativeButton(R.string.vip_dialog_leave) { _, _ -> callbacks.onDialogClosed(activity, name, false) }
                .show()
        }
    }
}
