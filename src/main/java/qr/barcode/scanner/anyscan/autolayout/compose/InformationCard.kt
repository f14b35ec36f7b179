/*
 * Names result-page cards by a string that can travel in an intent extra; named turns that string
 * back into the card, or null for any name not listed.
 */
package qr.barcode.scanner.anyscan.autolayout.compose

/** An information card of the result page; a deep explore started from one names it in its welcome. */
sealed class InformationCard(private val name: String) {
    fun name() = name

    object ConservationStatus : InformationCard("conservation_status")

    companion object {
        /** The card of this [name], or null. */
        fun named(name: String?) = listOf(ConservationStatus).firstOrNull { it.name() == name }
    }
}
