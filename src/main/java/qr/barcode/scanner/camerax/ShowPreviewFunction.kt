/*
 * Adapts the fragment's showPreview call to a no-argument function value.
 */
package qr.barcode.scanner.camerax

internal class ShowPreviewFunction(
    private val receiver: CameraFragment
) : () -> Unit {

    override fun invoke() {
        receiver.showPreview()
    }
}
