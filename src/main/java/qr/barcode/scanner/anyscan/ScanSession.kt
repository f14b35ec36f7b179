/*
 * Signals scan progress on a conflated channel, whose sends never suspend but overwrite the one
 * pending value.
 */
package qr.barcode.scanner.anyscan

import kotlinx.coroutines.channels.Channel

/** A scan in progress: [events] tells its collector, once for any number of sends, that the scan moved on. */
class ScanSession {
    val events = Channel<Unit>(Channel.CONFLATED)
}
