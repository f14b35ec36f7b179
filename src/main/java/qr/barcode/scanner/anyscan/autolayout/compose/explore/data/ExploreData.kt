/*
 * Keeps in process memory the recognized object ExploreActivity last opened; current is null until
 * the first open.
 */
package qr.barcode.scanner.anyscan.autolayout.compose.explore.data

import qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject

/** The deep explore's data: the recognized object its screen last opened on. */
object ExploreData {
    private var recognizeObject: RecognizeObject? = null

    fun current() = recognizeObject

    fun open(recognizeObject: RecognizeObject) {
        this.recognizeObject = recognizeObject
    }
}
