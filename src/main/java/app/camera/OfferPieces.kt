/*
 * Building blocks for the offer sheets. A bottom-sheet base inflates a layout and opens expanded
 * at a set height. A countdown writes hh:mm:ss once a second, and a runnable caps a view's height
 * after layout. The rest are a close listener plus helpers for formatted text, the app instance
 * and launching coroutines from Java. Action carries code to run later, such as when a sheet is
 * dismissed.
 */
package app.camera

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import qr.barcode.scanner.ScannerApp
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Something to run later, such as when a sheet is dismissed. */
fun interface Action {
    fun invoke()
}

/**
 * A bottom sheet showing [layoutId], opened at full height: [sizeMode] is that height in pixels,
 * or with MATCH_PARENT (-1) [sizeRatio] of the screen's.
 */
abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * Subclasses supply these three values; sizeRatio matters only when sizeMode is MATCH_PARENT.
     */
    abstract val sizeRatio: Float
    abstract val sizeMode: Int
    abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onStart() {
        super.onStart()
        // The sheet view is looked up in onStart, after super has started the dialog. If the
        // dialog or its sheet view is missing, nothing is resized.
        val sheet = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        sheet.layoutParams.height =
            if (sizeMode == ViewGroup.LayoutParams.MATCH_PARENT) (resources.displayMetrics.heightPixels * sizeRatio).toInt() else sizeMode
        // The sheet is expanded so it opens at the full height set above rather than in its
        // collapsed position.
        BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
    }
}

/** Counts [millis] down in [view] as hours, minutes and seconds, and hides it at zero. */
class OfferCountDownTimer(millis: Long, private val view: TextView, private val kind: Int) : CountDownTimer(millis, 1000L) {
    override fun onTick(millisUntilFinished: Long) {
        // Rounds up, so 00:00:00 never shows while time is left. For example, 3,661,500 ms gives
        // 3662 seconds, which displays as 01:01:02.
        val seconds = (millisUntilFinished + 999) / 1000
        // Locale.US keeps ASCII digits whatever the device locale. Hours are not wrapped, so 100
        // hours shows as 100:00:00.
        view.text = String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    override fun onFinish() {
        // GONE also gives up the view's space in the layout.
        view.visibility = View.GONE
    }
}

/** Caps [view]'s height at [maxHeight] once it is laid out, then lays [root] out again. */
class MaxHeightRunnable(private val view: View, private val maxHeight: Int, private val root: View) : Runnable {
    override fun run() {
        // A view already at or under the cap is left alone, with no extra layout pass.
        if (view.height <= maxHeight) return
        // Reassigning layoutParams, rather than only changing the height field, makes the view
        // request a new layout with the capped height.
        view.layoutParams = view.layoutParams.apply { height = maxHeight }
        // root is laid out again so the surrounding views adjust to the smaller height.
        root.requestLayout()
    }
}

/** A sheet's close button (kind 19): dismisses [dialog]. */
class IndexedClickListener(private val kind: Int, private val dialog: DialogFragment) : View.OnClickListener {
    override fun onClick(v: View) = dialog.dismiss()
}

object TextViewUtil {
    /** Shows [html], a string resource's text with its markup, formatted. */
    @JvmStatic
    fun setFormattedText(view: TextView, html: String) {
        // FROM_HTML_MODE_LEGACY separates block elements such as paragraphs with blank lines.
        view.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}

object ScannerAppProvider {
    @JvmStatic
    fun get() = AppHolder.get() as ScannerApp
}

/** kotlinx.coroutines' launch for Java callers; [defaults] is the mask of arguments left out. */
object CoroutineLauncher {
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: suspend CoroutineScope.() -> Unit, defaults: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, block = block)
}
