/*
 * Keeps the credit strip in step with VIP status and the stored count, and offers VIP in a dialog
 * when credits run out. refresh reads both values only when it is called, so it must be called
 * again after either one changes.
 */
package qr.barcode.scanner.camerax.anyscan

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.camera.Prefs
import app.camera.VipLauncher
import app.camera.VipStatus
import qr.barcode.scanner.camerax.CameraFragment

/** The camera screen's credits: what is left, shown in its credit layout, and the offer when none is. */
class CreditManager(val fragment: CameraFragment) {
    /**
     * The count is still written while the layout is hidden, so it is already correct if VIP
     * status lapses.
     */
    fun refresh() {
        val layout = fragment.binding.creditLayout
        layout.visibility = if (VipStatus.isVip()) View.GONE else View.VISIBLE
        layout.setCredits(Prefs.getCredits())
    }

    /** Out of credits: the user may go VIP. */
    fun showCreditOffer() {
        // requireContext throws unless the fragment is attached. The positive button opens
        // VipLauncher with the source "credit_offer", and cancel only closes the dialog.
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(R.string.credit_offer_title)
            .setMessage(R.string.credit_offer_message)
            .setPositiveButton(R.string.credit_offer_vip) { _, _ -> VipLauncher.open(fragment.requireActivity(), "credit_offer", false) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Static state kept in the process, not in one CreditManager, so any part of the app can read
     * or set it.
     */
    companion object {
        /** Set when the home-screen widget promised a credit; the camera screen gives it once. */
        @JvmStatic
        var pendingWidgetReward = false
    }
}
