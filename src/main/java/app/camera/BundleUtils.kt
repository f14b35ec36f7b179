/*
 * Gives Java callers core-ktx's bundleOf.
 */
package app.camera

import android.os.Bundle

/**
 * Event parameters for Java and Kotlin callers alike: core-ktx's bundleOf.
 */
object BundleUtils {
    @JvmStatic
    fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = androidx.core.os.bundleOf(*pairs)
}
