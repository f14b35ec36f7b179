/*
 * Keeps the guide and tip flags as process-wide Compose states, so composables that read them
 * recompose on change; the values last until the process ends.
 */
package qr.barcode.scanner.anyscan.guide

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** The camera screen's guide: whether the close button was pressed once, so a second press leaves. */
object GuideState {
    @JvmField
    val exitGuideShown: MutableState<Boolean> = mutableStateOf(false)
}

object GuideStateHolder {
    /** Whether a scan tip was already showing when the tip was asked for again. */
    val tipAlreadyShown: MutableState<Boolean> = mutableStateOf(false)
}
