/*
 * Renders result components the way the result screen gets them. A JSON array is decoded through
 * ComponentData.serializersModule, and each item's render call adds views to one LinearLayout. The
 * tests then find component roots by their tags and read texts by view id. The shared callback
 * records every action a component reports, in order, so tests can check what rendering and clicks
 * emit.
 */
package app.camera

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.mukesh.MarkdownView
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import qr.barcode.scanner.R
import qr.barcode.scanner.anyscan.autolayout.component.Component
import qr.barcode.scanner.anyscan.autolayout.data.ComponentData
import qr.barcode.scanner.widgets.AlignedDrawableTextView
import qr.barcode.scanner.widgets.ExpandableTextView

@RunWith(RobolectricTestRunner::class)
class ComponentViewsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The module makes the "type" field choose the concrete ComponentData class when decoding.
     */
    private val json = Json { serializersModule = ComponentData.serializersModule }
    private val reported = mutableListOf<Pair<ComponentAction, Component>>()
    private val callback = ComponentActionHandler { action, component -> reported += action to component }

    /** Decodes [components] (a JSON array) and renders each, the last with isLast, into a new container. */
    private fun render(components: String): LinearLayout {
        val container = LinearLayout(context)
        val items = json.decodeFromString(ListSerializer(PolymorphicSerializer(ComponentData::class)), components)
        // Only the final item gets isLast, the one at index size − 1.
        items.forEachIndexed { index, item -> item.render(container, index == items.size - 1, callback) }
        return container
    }

    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }
    private fun View.text(id: Int) = findViewById<TextView>(id)
    /**
     * Collects every TextView's text depth-first, in child order, through nested groups.
     */
    private fun ViewGroup.texts(): List<String> = children().flatMap {
        when (it) {
            is TextView -> listOf(it.text.toString())
            is ViewGroup -> it.texts()
            else -> emptyList()
        }
    }

    @Test
    fun resultComponentsDecodeFromJsonAndRenderEachLayout() {
        val container = render(
            """[{"type":"text","title":"Care","icon":"🌱","info":"Keep moist"},
            {"type":"text_list","title":" ","items":["a"," ","c"],"numbered":true},
            {"type":"qa","title":"Questions","items":[{"question":"Q1","answer":"A1"},{"question":"Q2","answer":"A2"}]},
            {"type":"table","title":"Facts","headers":["Name","Value"],"rows":[["pH","6"],["Light","Full"]]},
            {"type":"group","title":"More","components":[{"type":"text","info":"inner"}]},
            {"type":"plant_cycle","titles":["Sow","Bloom","Extra"],"dates":["May",null],"none":"-"},
            {"type":"property_list","properties":[{"title":"Height","content":"2 m"}]},
            {"type":"similar_breeds","breeds":[{"name":"Collie"}]},
            {"type":"ad"},
            {"type":"search","searchHint":"Find a plant"}]"""
        )
        // The container also holds the dividers that follow each component. They are tagged with
        // summaries, so only tags ending in "Component" are kept as roots.
        val roots = container.children().filter { it.tag?.toString()?.endsWith("Component") == true }
        assertEquals(
            listOf("TextComponent", "TextListComponent", "QAComponent", "TableComponent", "GroupComponent",
                "PlantCycleComponent", "PropertyListComponent", "SimilarBreedsComponent", "AdComponent", "SearchComponent"),
            roots.map { it.tag }
        )
        val (text, list, qa, table, group) = roots
        // List destructuring reaches only five components, so the other five come from drop(5).
        val (cycle, properties, breeds, ad, search) = roots.drop(5)
        assertEquals("🌱 Care", text.text(R.id.title).text.toString())
        assertEquals("Keep moist", text.text(R.id.info).text.toString())
        // a blank title is hidden; numbering keeps the blank entry's number
        assertEquals(View.GONE, list.text(R.id.title).visibility)
        val entries = list.findViewById<LinearLayout>(R.id.content).children()
        // The items a, blank, c with numbering give "1. a" and "3. c". The blank entry is skipped
        // but still uses up number 2.
        assertEquals(listOf("1. a", "3. c"), entries.filterIsInstance<AlignedDrawableTextView>().map { it.textView.text.toString() })
        // each component is followed by its divider, tagged with the summary
        assertEquals("Care Keep moist", container.getChildAt(container.indexOfChild(text) + 1).tag)
        val questions = (qa as ViewGroup).children().filterIsInstance<ExpandableTextView>()
        assertEquals(listOf("Q1", "Q2"), questions.map { it.tvTitle.text.toString() })
        // Every question but the last has a bottom margin. The last one's margin is 0, so no gap
        // is left below the component.
        val margins = questions.map { (it.getChildAt(0).layoutParams as LinearLayout.LayoutParams).bottomMargin }
        assertTrue(margins[0] > 0)
        assertEquals(0, margins[1])
        val rows = table.findViewById<TableLayout>(R.id.tableLayout).children().map { (it as TableRow).texts() }
        assertEquals(listOf(listOf("Name", "Value"), listOf("pH", "6"), listOf("Light", "Full")), rows)
        assertEquals(listOf("More", "inner"), (group as ViewGroup).texts().filter { it.isNotEmpty() })
        // The three titles have two dates, and the null date shows the "none" text "-". "Extra"
        // has no date and is not shown.
        assertEquals(listOf("Sow", "May", "Bloom", "-"), (cycle as ViewGroup).texts().filter { it.isNotEmpty() })
        assertEquals(listOf("Height", "2 m"), (properties as ViewGroup).texts().filter { it.isNotEmpty() })
        assertEquals(listOf("Collie"), (breeds as ViewGroup).texts().filter { it.isNotEmpty() })
        assertEquals(View.GONE, ad.visibility)
        assertEquals("Find a plant", (search as EditText).hint.toString())
    }

    @Test
    fun debugInfoShowsTheErrorAndIsCopiedOnLongPress() {
        val raw = """{"errorMessage":"${"x".repeat(80)}","rawContent":"the log"}"""
        // The debug raw field is itself JSON, so it is encoded into a string literal before being
        // put in the array.
        val container = render("""[{"type":"debug","raw":${Json.encodeToString(String.serializer(), raw)}}]""")
        val debug = container.getChildAt(0)
        assertEquals("DebugComponent", debug.tag)
        // The 80-character error message is cut to its first 50 characters.
        assertEquals("x".repeat(50), debug.text(R.id.errorMessage).text.toString())
        val info = debug.text(R.id.debugInfo)
        assertEquals("the log", info.text.toString())
        // performLongClick returning true shows the long press was handled. What it copies is
        // rawContent, not the whole raw string.
        assertTrue(info.performLongClick())
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("the log", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun debugDataThatIsNotJsonShowsItsMessageAndWholeRaw() {
        // When raw is not JSON, the component falls back to its own errorMessage field and shows
        // raw in full.
        val debug = render("""[{"type":"debug","raw":"plain text","errorMessage":"failed"}]""").getChildAt(0)
        assertEquals("failed", debug.text(R.id.errorMessage).text.toString())
        assertEquals("plain text", debug.text(R.id.debugInfo).text.toString())
    }

    @Test
    fun markdownIsLoadedWithItsCopyButton() {
        val container = render("""[{"type":"markdown","content":"# Title\n**bold** text","showCopy":true}]""")
        val root = container.getChildAt(0)
        assertEquals("MarkdownComponent", root.tag)
        // The text compared is the rendered text, with the heading and bold syntax gone.
        assertEquals("Title\nbold text", root.findViewById<MarkdownView>(R.id.markdown).text.toString())
        val copy = root.findViewById<View>(R.id.copy)
        assertEquals(View.VISIBLE, copy.visibility)
        copy.performClick()
        // LOADED is reported when the markdown is rendered, before the COPY from the click. Both
        // reports name the markdown component.
        assertEquals(listOf(ComponentAction.LOADED, ComponentAction.COPY), reported.map { it.first })
        assertTrue(reported.all { it.second is MarkdownComponent })
    }

    @Test
    fun anUnknownComponentAddsNothing() {
        val container = LinearLayout(context)
        // Both a null and an unknown implementation must leave the container empty rather than
        // fail.
        bindComponent(null, container, true, callback)
        bindComponent(object : ComponentData {
            override fun summarize() = "other"
        }, container, true, callback)
        assertEquals(0, container.childCount)
    }
}
