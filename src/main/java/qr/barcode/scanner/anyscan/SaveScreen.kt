/*
 * Prepares the detail screen for a capture. If content has not loaded yet and the view is
 * scrolled, it jumps to the top and expands the app bar. It then expands the collapsible text and
 * posts a ShareRunnable carrying isShare, delayed 650 ms only when that scroll was forced.
 */
package qr.barcode.scanner.anyscan

import android.widget.LinearLayout
import androidx.core.view.children
import app.camera.ShareRunnable
import kotlinx.coroutines.flow.MutableStateFlow
import qr.barcode.scanner.widgets.ExpandableTextView

suspend fun AnyscanDetailActivity.saveScreen(isShare: Boolean) {
    val content = binding.content
    val appbar = binding.appBar
    val needScroll: Boolean = !isContentLoaded && scrollOffset != 0
    if (needScroll) {
        content.scrollView.scrollTo(0, 0)
        appbar.setExpanded(true, false)
    }
    this.expandState?.let { (it.state as MutableStateFlow<Boolean>).value = true }
    // Only ExpandableTextViews that are direct children of LinearLayout sections are expanded;
    // deeper views are not searched.
    sectionViews.value.forEach { view ->
        (view as? LinearLayout)?.let {
            for (child in it.children) {
                (child as? ExpandableTextView)?.let { tv ->
                    ExpandableTextView.expand(tv)
                }
            }
        }
    }
    // Give the scroll and app bar time to settle before capturing
    content.root.postDelayed(
        ShareRunnable(0, this, isShare),
        if (needScroll) 650L else 0L
    )
}
