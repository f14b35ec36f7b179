package qr.barcode.scanner.anyscan.welcome.widget

/**
 * One column of a details row: an emoji beside a number such as "12kg".
 */
data class DetailItem(val emoji: String, val numberValue: String)
