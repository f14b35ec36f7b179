/*
 * Shows a plain alert about snapping in the given category; callers set its fields before showing
 * it, and dismissal reports them back.
 */
package qr.barcode.scanner.anyscan.guide

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.camera.SnapTipCallback
import qr.barcode.scanner.R

/** The snap tip for a category; closing it reports the plan and time it was opened with to callback. */
class SnapTipDialog : DialogFragment() {
    @JvmField
    var callback: SnapTipCallback? = null

    @JvmField
    var planId = ""

    @JvmField
    var timeMillis = 0L

    @JvmField
    var category = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.snap_tip_title)
            .setMessage(getString(R.string.scan_tip, category))
            .setPositiveButton(R.string.scan_tip_close, null)
            .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The close button has no listener but still dismisses the dialog, so every way of closing
        // it, whether the button, back or a touch outside, reaches this callback.
        callback?.onSnapTipClosed(planId, timeMillis)
    }
}
