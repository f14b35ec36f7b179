/*
 * Provides kotlinx serializers for the auto-layout data classes written in Java. Each object lists
 * its elements as name and serializer pairs, in the order of the class's fields.
 * FieldMaskSerializer builds the descriptor from that list, decodes each element into an array
 * slot while recording which fields were present, and passes both to the class's mask constructor.
 * Encoding goes through the class's writeSelf or, where a class has none, writes every field in
 * list order. Each class's companion hands out its serializer lazily, and LazySerializers supplies
 * the list serializers those classes request by kind.
 */
package app.camera

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import qr.barcode.scanner.anyscan.autolayout.data.PlantCycleData
import qr.barcode.scanner.anyscan.autolayout.data.PropertyData
import qr.barcode.scanner.anyscan.autolayout.data.PropertyListData
import qr.barcode.scanner.anyscan.autolayout.data.QAData
import qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject
import qr.barcode.scanner.anyscan.autolayout.data.SearchData
import qr.barcode.scanner.anyscan.autolayout.data.SimilarBreedsData

/**
 * The serializer the kotlinx plugin would write for one of the Java data classes: it decodes each
 * element it meets, sets the element's bit in a mask, and hands mask and values to the class's
 * (mask, ...) constructor, which fails for a missing required field and fills the defaults.
 * [write] encodes, through the class's writeSelf where it has one.
 */
abstract class FieldMaskSerializer<T>(
    serialName: String,
    private val elements: List<Pair<String, KSerializer<*>>>
) : KSerializer<T> {
    /**
     * Element indices follow the list order. The list must therefore match the order of the mask
     * constructor's parameters and of writeSelf's fields.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(serialName) {
        elements.forEach { (name, serializer) -> element(name, serializer.descriptor) }
    }

    abstract fun create(mask: Int, values: Array<Any?>): T

    abstract fun write(value: T, output: CompositeEncoder)

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): T = decoder.decodeStructure(descriptor) {
        // A field missing from the input stays null here; only the mask tells it apart from a null
        // that was actually decoded.
        val values = arrayOfNulls<Any?>(elements.size)
        var mask = 0
        while (true) {
            // Elements come in input order, not index order, so slots fill as keys appear, and a
            // repeated key overwrites its slot.
            val index = decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            values[index] = decodeSerializableElement(descriptor, index, elements[index].second as KSerializer<Any?>)
            // Bit i marks element i as present. For a PropertyData input with only name and
            // content, bits 0 and 2 are set, giving 0b101 = 5. An Int holds 32 bits, more than any
            // list here needs.
            mask = mask or (1 shl index)
        }
        create(mask, values)
    }

    override fun serialize(encoder: Encoder, value: T) = encoder.encodeStructure(descriptor) { write(value, this) }

    /** Encodes every element, in descriptor order, for the classes without a writeSelf. */
    @Suppress("UNCHECKED_CAST")
    protected fun writeAll(output: CompositeEncoder, vararg values: Any?) = values.forEachIndexed { index, value ->
        output.encodeSerializableElement(descriptor, index, elements[index].second as KSerializer<Any?>, value)
    }
}

/**
 * Shared serializer for string elements that may be null.
 */
private val nullableString = String.serializer().nullable

/**
 * The list elements take the class's own childSerializers, so both directions use one serializer
 * per field. Reading them in this object's initializer is why the companion defers creating the
 * object. "none" is a plain string element at index 2.
 */
@Suppress("UNCHECKED_CAST")
object PlantCycleDataSerializer : FieldMaskSerializer<PlantCycleData>(
    "plant_cycle",
    listOf(
        "titles" to PlantCycleData.childSerializers[0].value as KSerializer<*>,
        "dates" to PlantCycleData.childSerializers[1].value as KSerializer<*>,
        "none" to String.serializer()
    )
) {
    /**
     * Values are passed as read; the constructor checks the nulls left for absent fields against
     * the mask.
     */
    override fun create(mask: Int, values: Array<Any?>) =
        PlantCycleData(mask, values[0] as List<Any?>?, values[1] as List<Any?>?, values[2] as String?)

    override fun write(value: PlantCycleData, output: CompositeEncoder) = PlantCycleData.writeSelf(value, output, descriptor)
}

object PropertyDataSerializer : FieldMaskSerializer<PropertyData>(
    "qr.barcode.scanner.anyscan.autolayout.data.PropertyData",
    listOf(
        "name" to String.serializer(),
        "title" to String.serializer(),
        "content" to nullableString,
        "style" to Int.serializer(),
        "value" to Int.serializer()
    )
) {
    /**
     * The Int parameters cannot take null, so an absent style or value is passed as 0. With its
     * bit clear in the mask, the constructor supplies the default instead.
     */
    override fun create(mask: Int, values: Array<Any?>) = PropertyData(
        mask, values[0] as String?, values[1] as String?, values[2] as String?, values[3] as Int? ?: 0, values[4] as Int? ?: 0
    )

    /**
     * All five fields are written in list order, and a null content is encoded as null.
     */
    override fun write(value: PropertyData, output: CompositeEncoder) =
        writeAll(output, value.name, value.title, value.content, value.style, value.value)
}

@Suppress("UNCHECKED_CAST")
object PropertyListDataSerializer : FieldMaskSerializer<PropertyListData>(
    "property_list",
    listOf("properties" to PropertyListData.childSerializers[0].value as KSerializer<*>)
) {
    override fun create(mask: Int, values: Array<Any?>) = PropertyListData(mask, values[0] as List<Any?>?)

    override fun write(value: PropertyListData, output: CompositeEncoder) = PropertyListData.writeSelf(value, output, descriptor)
}

@Suppress("UNCHECKED_CAST")
object QADataSerializer : FieldMaskSerializer<QAData>(
    "qa",
    listOf("title" to nullableString, "icon" to nullableString, "items" to QAData.childSerializers[2].value as KSerializer<*>)
) {
    override fun create(mask: Int, values: Array<Any?>) =
        QAData(mask, values[0] as String?, values[1] as String?, values[2] as List<Any?>?)

    override fun write(value: QAData, output: CompositeEncoder) = QAData.writeSelf(value, output, descriptor)
}

@Suppress("UNCHECKED_CAST")
object RecognizeObjectSerializer : FieldMaskSerializer<RecognizeObject>(
    "qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject",
    listOf(
        "category" to String.serializer(),
        "entity" to String.serializer(),
        "subtitle" to nullableString,
        "imageUrl" to nullableString,
        "iconUrl" to nullableString,
        "description" to String.serializer(),
        "tags" to RecognizeObject.childSerializers[6].value as KSerializer<*>,
        "qaItems" to RecognizeObject.childSerializers[7].value as KSerializer<*>,
        "timestamp" to Long.serializer(),
        "planId" to String.serializer()
    )
) {
    /**
     * The timestamp parameter is a Long, so an absent timestamp is passed as 0L. Tags and qaItems
     * keep the class's own serializers at indices 6 and 7.
     */
    override fun create(mask: Int, values: Array<Any?>) = RecognizeObject(
        mask, values[0] as String?, values[1] as String?, values[2] as String?, values[3] as String?,
        values[4] as String?, values[5] as String?, values[6] as List<Any?>?, values[7] as List<Any?>?,
        values[8] as Long? ?: 0L, values[9] as String?
    )

    /**
     * The arguments must stay in list order; swapping any two would write their values under each
     * other's names.
     */
    override fun write(value: RecognizeObject, output: CompositeEncoder) = writeAll(
        output, value.category, value.entity, value.subtitle, value.imageUrl, value.iconUrl, value.description,
        value.tags, value.qaItems, value.timestamp, value.planId
    )
}

/**
 * With a single element, the mask is 1 when searchHint was read and 0 when it was absent.
 */
object SearchDataSerializer : FieldMaskSerializer<SearchData>("search", listOf("searchHint" to String.serializer())) {
    override fun create(mask: Int, values: Array<Any?>) = SearchData(mask, values[0] as String?)

    override fun write(value: SearchData, output: CompositeEncoder) = SearchData.writeSelf(value, output, descriptor)
}

@Suppress("UNCHECKED_CAST")
object SimilarBreedsDataSerializer : FieldMaskSerializer<SimilarBreedsData>(
    "similar_breeds",
    listOf("breeds" to SimilarBreedsData.childSerializers[0].value as KSerializer<*>)
) {
    override fun create(mask: Int, values: Array<Any?>) = SimilarBreedsData(mask, values[0] as List<Any?>?)

    override fun write(value: SimilarBreedsData, output: CompositeEncoder) = SimilarBreedsData.writeSelf(value, output, descriptor)
}

/**
 * The companion a Java data class holds: it gives the class's serializer, made on first call (the
 * serializer reads the class's childSerializers, which its class sets after the companion).
 */
open class SerializerCompanion<T>(private val serializer: () -> KSerializer<T>) {
    /**
     * The lambda runs on every call but only returns a Kotlin object, which is created once, on
     * first access.
     */
    fun serializer(): KSerializer<T> = serializer.invoke()
}

/**
 * Each data class gets one companion, which defers creating its serializer object until it is
 * asked for.
 */
class PlantCycleDataCompanion : SerializerCompanion<PlantCycleData>({ PlantCycleDataSerializer })
class PropertyDataCompanion : SerializerCompanion<PropertyData>({ PropertyDataSerializer })
class PropertyListDataCompanion : SerializerCompanion<PropertyListData>({ PropertyListDataSerializer })
class QADataCompanion : SerializerCompanion<QAData>({ QADataSerializer })
class RecognizeObjectCompanion : SerializerCompanion<RecognizeObject>({ RecognizeObjectSerializer })
class SearchDataCompanion : SerializerCompanion<SearchData>({ SearchDataSerializer })
class SimilarBreedsDataCompanion : SerializerCompanion<SimilarBreedsData>({ SimilarBreedsDataSerializer })

/**
 * The element serializers the data classes create lazily, picked by kind: lists of strings (0, 6),
 * of dates that may be null (1), of PropertyData (3, 5), of QAItem (4) and of BreedItem (18).
 */
class LazySerializers(private val kind: Int) : () -> KSerializer<*> {
    // Any kind not matched above, 18 or any other, falls through to the BreedItem list.
    override fun invoke(): KSerializer<*> = when (kind) {
        0, 6 -> ListSerializer(String.serializer())
        1 -> ListSerializer(nullableString)
        // Property lists go through the serializer object above rather than one looked up from
        // PropertyData.
        3, 5 -> ListSerializer(PropertyDataSerializer)
        4 -> ListSerializer(QAItem.serializer())
        else -> ListSerializer(BreedItem.serializer())
    }
}
