package qr.barcode.scanner.anyscan.autolayout.component

/** A component of a recognition result as rendered on the result screen. */
abstract class Component
