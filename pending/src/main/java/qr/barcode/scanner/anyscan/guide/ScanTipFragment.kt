package qr.barcode.scanner.anyscan.guide

import qr.barcode.scanner.extension.awaitDelay

private suspend fun ScanTipFragment.loadSubtitle() {
    subtitle = awaitDelay(delayMillis)
    // Stored on the fragment first, so the value is kept even when subtitleHolder is null.
    subtitleHolder?.subtitle = subtitle
}
