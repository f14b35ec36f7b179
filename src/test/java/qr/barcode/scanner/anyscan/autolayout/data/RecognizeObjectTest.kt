/*
 * Checks that RecognizeObject survives both encodings it supports, JSON through
 * kotlinx.serialization and an Android Parcel, and how it handles fields that are absent. It also
 * checks the masked copy helper in the companion. Most tests start from the one fully filled
 * `full` object and compare whole objects, so equality means every field came back intact. The
 * JSON tests decode small literals with the generated serializer to see which fields are required,
 * which get defaults, and what the defaults are.
 */
package qr.barcode.scanner.anyscan.autolayout.data

import android.os.Parcel
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecognizeObjectTest {
    /**
     * The serializer generated for RecognizeObject, shared by every decode in this class.
     */
    private val serializer = RecognizeObject.Companion.serializer()
    /**
     * Every field is given. The tags include one filled property and one with zeros, an empty key
     * and a null value, so the round trips carry nulls and empty strings as well as ordinary
     * values.
     */
    private val full = RecognizeObject(
        "plant", "Rose", "Rosa", "file:///rose.jpg", null, "A shrub",
        listOf(PropertyData(1, 2, "family", "Family", "Rosaceae"), PropertyData(0, 0, "", "Sun", null)),
        listOf("How often to water?"), 1234L, "plan"
    )

    @Test
    fun roundTripsThroughJsonAndParcel() {
        // Decoding toString() must rebuild an equal object, so the test relies on toString()
        // producing the JSON text of the object.
        assertEquals(full, Json.decodeFromString(serializer, full.toString()))
        val parcel = Parcel.obtain()
        full.writeToParcel(parcel, 0)
        // Writing leaves the read position at the end of the data, so it is rewound before
        // createFromParcel reads from the start.
        parcel.setDataPosition(0)
        assertEquals(full, RecognizeObject.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }

    @Test
    fun jsonWithoutCategoryOrEntityFailsWithTheMissingFields() {
        val withoutBoth = assertThrows(MissingFieldException::class.java) { Json.decodeFromString(serializer, "{}") }
        // With both required fields absent, the exception names both, category first and then
        // entity. With category present, only entity is named.
        assertEquals(listOf("category", "entity"), withoutBoth.missingFields)
        val withoutEntity = assertThrows(MissingFieldException::class.java) {
            Json.decodeFromString(serializer, """{"category":"plant"}""")
        }
        assertEquals(listOf("entity"), withoutEntity.missingFields)
    }

    @Test
    fun defaultsFillTheOptionalFields() {
        // timestamp has no fixed default value, so it is checked against the clock read just
        // before decoding.
        val before = System.currentTimeMillis()
        val decoded = Json.decodeFromString(serializer, """{"category":"plant","entity":"Rose","tags":[{"title":"Sun"}]}""")
        // Each optional field takes its default: three nulls, empty description, empty qaItems and
        // empty planId. A tag given only a title gets zeros, an empty key and a null value.
        assertEquals(listOf(null, null, null, "", emptyList<Any>(), ""), with(decoded) { listOf(subtitle, imageUrl, iconUrl, description, qaItems, planId) })
        assertEquals(PropertyData(0, 0, "", "Sun", null), decoded.tags.single())
        assertTrue(decoded.timestamp >= before)
    }

    @Test
    fun copyKeepsTheFieldsItsMaskSelects() {
        // The mask 128 + 256 + 512 = 896 has three bits set. All three keep full's own values, so
        // the null, 0L and null arguments are ignored and the copy equals full.
        val kept = RecognizeObject.copy(full, null, 0L, null, 128 + 256 + 512)
        assertEquals(full, kept)
        // With only bit 256 set, timestamp keeps full's 1234 and the given 99 is dropped. qaItems
        // and planId take the new arguments, and fields outside the three, such as category, are
        // copied unchanged.
        val replaced = RecognizeObject.copy(full, listOf("new"), 99L, "other", 256)
        assertEquals(listOf(listOf("new"), 1234L, "other"), listOf(replaced.qaItems, replaced.timestamp, replaced.planId))
        assertEquals(full.category, replaced.category)
    }
}
