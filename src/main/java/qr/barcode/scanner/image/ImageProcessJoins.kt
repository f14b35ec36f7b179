package qr.barcode.scanner.image

import app.camera.Action
import app.camera.ScanResult

// The manager's callbacks under the names its extensions call them by.
internal fun Action.reset() = invoke()

internal fun ((ScanResult) -> Unit).handle(result: ScanResult) = invoke(result)
