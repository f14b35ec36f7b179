/*
 * A serializable recognition answer: a version, the recognized object written through its own
 * serializer, and its components. One shared Json, configured with the components' serializers
 * module, both encodes in toString and decodes in decode, so the same polymorphic component types
 * work in both directions.
 */
package app.camera

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import qr.barcode.scanner.anyscan.autolayout.data.ComponentData
import qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject

/**
 * A recognition's answer, as the AI service sends it and the result screen shows it: the object
 * recognized and the components that describe it. Its string is its JSON, the form it is saved in.
 */
@Serializable
class RecognizeResult(
    val version: Int,
    @Serializable(with = RecognizeObjectSerializer::class) val recognizeObject: RecognizeObject,
    val components: List<ComponentData> = emptyList()
) {
    /**
     * Read from the object each time, not stored separately.
     */
    val category: String get() = recognizeObject.category

    override fun toString() = json.encodeToString(serializer(), this)

    companion object {
        private val json = Json { serializersModule = ComponentData.serializersModule }

        @JvmStatic
        fun decode(text: String): RecognizeResult = json.decodeFromString(serializer(), text)
    }
}
