package qr.barcode.scanner.camerax

import kotlinx.coroutines.flow.FlowCollector

// Maps an orientation angle to a rotation in degrees, or null outside the known ranges.
class RotationCollector(
    val delegate: FlowCollector<Int?>
) : FlowCollector<Number> {

    override suspend fun emit(value: Number) {
        // toInt truncates fractions, so 15.9 counts as 15. Values in the gaps between ranges, such
        // as 16 to 74, emit null.
        delegate.emit(when (value.toInt()) {
            in Portrait -> 0
            in ReverseLandscape -> -90
            in PortraitUpsideDown -> 180
            in Landscape -> 90
            else -> null
        })
    }

    companion object {
        private val Landscape get() = 255..285
        private val ReverseLandscape get() = 75..105
        private val PortraitUpsideDown get() = 165..195
        /**
         * The range wraps past 359 and needs two parts. 360 or more matches nothing.
         */
        private val Portrait get() = 345..359 union 0..15
    }
}
