/*
 * Checks the plain-text summarize() of each autolayout component. Titles and values are joined
 * with spaces, entries are separated by commas, a table joins its cells with "; ", and a group
 * strings together the summaries of its children after its own title.
 */
package qr.barcode.scanner.anyscan.autolayout.data

import app.camera.BreedItem
import app.camera.QAItem
import org.junit.Assert.assertEquals
import org.junit.Test

class SummarizeTest {

    @Test
    fun eachComponentSummarizesItsTexts() {
        // Names pair with times by index. "May" goes with Sow and the null time for Bloom shows
        // the placeholder "-". Harvest has no time at all and is left out.
        assertEquals(
            "Sow May, Bloom -",
            PlantCycleData(7, listOf("Sow", "Bloom", "Harvest"), listOf("May", null), "-").summarize()
        )
        assertEquals(
            "Height 2 m, Soil",
            PropertyListData(1, listOf(PropertyData(0, 0, "", "Height", "2 m"), PropertyData(0, 0, "", "Soil", null))).summarize()
        )
        assertEquals("Care Q1 A1, Q2 A2", QAData(5, "Care", null, listOf(QAItem("Q1", "A1"), QAItem("Q2", "A2"))).summarize())
        // A QAData with every part null still summarizes to a single space.
        assertEquals(" ", QAData(0, null, null, null).summarize())
        assertEquals("Collie, Sheltie", SimilarBreedsData(1, listOf(BreedItem("Collie"), BreedItem("Sheltie"))).summarize())
        // A search component contributes no text at all.
        assertEquals("", SearchData("Find").summarize())
        // The group's title comes first, then the text child's "Tips Water", then the table's
        // title with its header and cell joined as "pH; 6".
        assertEquals(
            "More Tips Water Facts pH; 6",
            GroupData("More", null, listOf(TextData("Tips", null, "Water"), TableData("Facts", null, listOf("pH"), listOf(listOf("6"))))).summarize()
        )
    }
}
