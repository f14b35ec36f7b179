/*
 * Turns orientation readings into button rotations: readings are debounced by 100 ms, mapped to
 * degrees or null by RotationCollector, and only changed values reach ButtonRotationCollector.
 */
package qr.barcode.scanner.camerax

import app.camera.FlowStage
import app.camera.ButtonRotationCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flow

internal suspend fun CameraFragment.observeEvents(scope: CoroutineScope) {
    val debounced = orientationFlow.debounce(100)
    val rotations = flow { debounced.collect(RotationCollector(this)) }
    FlowStage(2, rotations).distinctUntilChanged()
        .collect(ButtonRotationCollector(scope, this))
}
