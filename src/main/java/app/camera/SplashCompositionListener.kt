/*
 * Stores the Lottie composition delivered by a load in a shared static field that the splash
 * screen reads; kind is not read, so every instance stores the same way.
 */
package app.camera

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieListener

/**
 * Receives a loaded Lottie composition. Kind 1 keeps the splash animation, loaded at start-up, for
 * the screen that plays it.
 */
class SplashCompositionListener(private val kind: Int) : LottieListener<LottieComposition> {
    override fun onResult(result: LottieComposition) {
        splash = result
    }

    companion object {
        /**
         * Volatile, so a composition written by the load callback is seen on whichever thread
         * reads it; null until a load has finished.
         */
        @JvmStatic
        @Volatile
        var splash: LottieComposition? = null
            private set
    }
}
