/*
 * Holds the item types that serialized list components contain, and mappers that turn one list
 * element into text to be joined into the component's summary.
 */
package app.camera

import kotlinx.serialization.Serializable
import qr.barcode.scanner.anyscan.autolayout.data.PropertyData

/** One question of a QAData with its answer. */
@Serializable
class QAItem(val question: String, val answer: String)

/** One breed of a SimilarBreedsData. */
@Serializable
class BreedItem(val name: String)

/** Gives a PropertyData's text for its list's summary: the title, then the content if any. */
class PropertyTextMapper(val kind: Int) : (PropertyData) -> CharSequence {
    /**
     * A null title or content is left out. A title "Leaf" with content "Green" gives "Leaf Green",
     * and with no content it gives just "Leaf".
     */
    override fun invoke(property: PropertyData): CharSequence = listOfNotNull(property.title, property.content).joinToString(" ")
}

/** Gives a QAItem's text for its QAData's summary: the question, then the answer. */
class QATextMapper(val kind: Int) : (QAItem) -> CharSequence {
    override fun invoke(item: QAItem): CharSequence = item.question + " " + item.answer
}

/** Gives a BreedItem's text for its SimilarBreedsData's summary: the name. */
class BreedTextMapper(val kind: Int) : (BreedItem) -> CharSequence {
    override fun invoke(breed: BreedItem): CharSequence = breed.name
}
