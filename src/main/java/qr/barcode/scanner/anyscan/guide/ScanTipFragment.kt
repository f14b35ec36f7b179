package qr.barcode.scanner.anyscan.guide

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import qr.barcode.scanner.extension.scanTipAfter

private suspend fun ScanTipFragment.loadSubtitle() {
    subtitle = scanTipAfter(delayMillis)
    // Stored on the fragment first, so the value is kept even when subtitleHolder is null.
    subtitleHolder?.subtitle = subtitle
}

/**
 * The scan-tip guide that the camera's help button opens over the camera screen. Its subtitle, how
 * to scan the current category, loads after [delayMillis]; back or its button closes it.
 */
class ScanTipFragment : Fragment(R.layout.fragment_scan_tip) {
    var subtitle: String? = null

    /** The subtitle's view, while the guide has a view. */
    var subtitleHolder: SubtitleHolder? = null

    val delayMillis = 500L

    class SubtitleHolder(private val view: TextView) {
        var subtitle: String? = null
            set(value) {
                field = value
                view.text = value
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch { loadSubtitle() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        subtitleHolder = SubtitleHolder(view.findViewById(R.id.subtitle)).also { it.subtitle = subtitle }
        view.findViewById<View>(R.id.close).setOnClickListener { parentFragmentManager.popBackStack() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subtitleHolder = null
    }

    companion object {
        /** Opens the guide over [fragment], in the container that holds it. */
        fun open(fragment: Fragment) {
            fragment.parentFragmentManager.beginTransaction().add(fragment.id, ScanTipFragment()).addToBackStack(null).commit()
        }
    }
}
