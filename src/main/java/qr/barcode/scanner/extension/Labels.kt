package qr.barcode.scanner.extension

/** A recognized name as a title shows it: its first letter a capital. */
fun String.label() = replaceFirstChar { it.titlecase() }
