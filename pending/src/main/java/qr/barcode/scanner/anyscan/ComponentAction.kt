package qr.barcode.scanner.anyscan

import androidx.lifecycle.lifecycleScope
import app.camera.ComponentAction
import kotlinx.coroutines.launch
import qr.barcode.scanner.anyscan.autolayout.component.Component

fun AnyscanDetailActivity.onComponentAction(action: ComponentAction, component: Component) {
    // lifecycleScope cancels anything launched here when the activity is destroyed.
    lifecycleScope.launch {
    }
}
