/*
 * Dismissing animates progress to 0 over 600 ms and then calls onAction; otherwise it animates to
 * 1 over 1200 ms with no callback.
 */
package qr.barcode.scanner.anyscan.guide

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween

suspend fun runOldRevealAnimation(
    shouldDismiss: Boolean,
    revealProgress: Animatable<Float, *>,
    onAction: () -> Unit
) {
    if (shouldDismiss) {
        revealProgress.animateTo(0f, tween(600))
        onAction()
    } else {
        revealProgress.animateTo(1f, tween(1200))
    }
}
