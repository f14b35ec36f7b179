/*
 * Handles actions reported by a detail-screen component, in a coroutine on the activity's
 * lifecycle scope: it either records that content has loaded or copies markdown text to the
 * clipboard.
 */
package qr.barcode.scanner.anyscan

import androidx.lifecycle.lifecycleScope
import app.camera.ComponentAction
import app.camera.MarkdownComponent
import com.blankj.utilcode.util.ClipboardUtils
import kotlinx.coroutines.launch
import qr.barcode.scanner.anyscan.autolayout.component.Component

fun AnyscanDetailActivity.onComponentAction(action: ComponentAction, component: Component) {
    lifecycleScope.launch {
        when (action) {
            // A markdown component has shown its text.
            ComponentAction.LOADED -> isContentLoaded = true
            // The safe cast makes COPY do nothing for non-markdown components.
            ComponentAction.COPY -> (component as? MarkdownComponent)?.let { ClipboardUtils.copyText(it.data.content) }
        }
    }
}
