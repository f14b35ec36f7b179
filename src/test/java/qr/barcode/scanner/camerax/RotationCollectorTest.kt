/*
 * Tests that RotationCollector passes each angle given to emit on to its wrapped collector as one
 * value: 345..15 gives 0, 75..105 gives -90, 165..195 gives 180 and 255..285 gives 90. Any angle
 * between these bands, and also 360 and -1, gives null.
 */
package qr.barcode.scanner.camerax

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class RotationCollectorTest {

    private fun rotationOf(angle: Number): Int? {
        val emitted = mutableListOf<Int?>()
        runBlocking { RotationCollector(FlowCollector { emitted.add(it) }).emit(angle) }
        // single() fails unless emit forwards exactly one value per angle, null included.
        return emitted.single()
    }

    @Test
    fun mapsOrientationAngleToRotation() {
        // 345..359 and 0..15 wrap around to landscape left
        for (angle in listOf(345, 359, 0, 15, 15.9)) assertEquals("$angle", 0, rotationOf(angle))
        for (angle in listOf(75, 105)) assertEquals("$angle", -90, rotationOf(angle))
        for (angle in listOf(165, 195)) assertEquals("$angle", 180, rotationOf(angle))
        for (angle in listOf(255, 285)) assertEquals("$angle", 90, rotationOf(angle))
    }

    @Test
    fun angleInAGapGivesNull() {
        for (angle in listOf(16, 74, 106, 164, 196, 254, 286, 344, 360, -1)) {
            assertEquals("$angle", null, rotationOf(angle))
        }
    }
}
