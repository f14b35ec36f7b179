/*
 * Runs one leg of a reveal animation: out to 0 over 600 ms when dismissing, otherwise in to 1 over
 * 1000 ms.
 */
package qr.barcode.scanner.anyscan.guide

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

suspend fun runRevealAnimation(
    dismiss: Boolean,
    revealProgress: Animatable<Float, *>,
    onAction: () -> Unit,
    onRevealComplete: () -> Unit,
    isAnimationPlaying: MutableState<Boolean>,
) {
    if (dismiss) {
        revealProgress.animateTo(0f, tween(600))
        onAction()
    } else {
        // animateTo suspends until the animation ends, and a cancellation throws here, which skips
        // the flag and callback below.
        revealProgress.animateTo(1f, tween(1000))
        isAnimationPlaying.value = true
        onRevealComplete()
    }
}
