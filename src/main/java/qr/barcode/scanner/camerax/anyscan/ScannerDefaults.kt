/*
 * Holds the fallback starting credit count, which is computed once and only when first read.
 */
package qr.barcode.scanner.camerax.anyscan

object ScannerDefaults {
    /** The credits a new user starts with when Remote Config's "initial_credit" is -1. */
    @JvmField
    val defaultCredit: Lazy<Int> = lazy { 3 }
}
