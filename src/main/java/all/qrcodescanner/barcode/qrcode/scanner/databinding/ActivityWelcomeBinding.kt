/*
 * Holds the welcome screen's root and its ViewPager2, found by id once the layout is inflated.
 */
package all.qrcodescanner.barcode.qrcode.scanner.databinding

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2

/** The views of activity_welcome.xml, as view binding gives them. */
class ActivityWelcomeBinding(val root: FrameLayout) {
    val viewPager: ViewPager2 = root.findViewById(R.id.viewPager)

    companion object {
        // Inflates with no parent; the cast throws unless the layout's root is a FrameLayout.
        fun inflate(inflater: LayoutInflater) =
            ActivityWelcomeBinding(inflater.inflate(R.layout.activity_welcome, null, false) as FrameLayout)
    }
}
