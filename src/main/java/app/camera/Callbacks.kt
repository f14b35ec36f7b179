/*
 * Handles the close of a DialogHelper dialog by optionally going back from the activity.
 */
package app.camera

import android.app.Activity

/**
 * Callbacks chosen by kind. Kind 5 is the set DialogHelper's dialogs report to.
 */
class Callbacks(val kind: Int) {
    /** A user leaving from [dialog] goes on leaving [activity], as a back press. */
    fun onDialogClosed(activity: Activity, dialog: String, stay: Boolean) {
        // When stay is true nothing happens. The dialog's name is not read.
        if (!stay) activity.onBackPressed()
    }
}
