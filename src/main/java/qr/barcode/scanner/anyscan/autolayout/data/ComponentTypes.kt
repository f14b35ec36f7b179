/*
 * Declares the serializable result components and how each collapses into one line of text for
 * summaries; group components summarize their children in turn.
 */
package qr.barcode.scanner.anyscan.autolayout.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A titled summary line: the title (if any), a space, then [body]. */
private fun titled(title: String?, body: String) = (title ?: "") + " " + body

@Serializable
@SerialName("text")
class TextData(val title: String? = null, val icon: String? = null, val info: String? = null) : ComponentData {
    /**
     * A missing info counts as empty, and titled always inserts the space, so a null title with
     * info "Lily" gives " Lily".
     */
    override fun summarize() = titled(title, info ?: "")
}

@Serializable
@SerialName("text_list")
class TextListData(
    val title: String? = null,
    val icon: String? = null,
    val items: List<String> = emptyList(),
    val numbered: Boolean = false
) : ComponentData {
    /**
     * Blank items are dropped before joining: ["a", " ", "b"] gives "a, b".
     */
    override fun summarize() = titled(title, items.filter { it.isNotBlank() }.joinToString())
}

@Serializable
@SerialName("table")
class TableData(
    val title: String? = null,
    val icon: String? = null,
    val headers: List<String> = emptyList(),
    val rows: List<List<String>> = emptyList()
) : ComponentData {
    /**
     * Headers form the first row; cells are joined with commas and rows with semicolons, so
     * headers [Name, Age] and row [Cat, 3] give "Name, Age; Cat, 3".
     */
    override fun summarize() = titled(title, (listOf(headers) + rows).joinToString("; ") { it.joinToString() })
}

@Serializable
@SerialName("group")
class GroupData(
    val title: String? = null,
    val icon: String? = null,
    val components: List<ComponentData> = emptyList()
) : ComponentData {
    /**
     * Children are summarized recursively and joined with spaces.
     */
    override fun summarize() = titled(title, components.joinToString(" ") { it.summarize() })
}

/** What the service says about a failed recognition: its raw answer and an error message. */
@Serializable
@SerialName("debug")
class DebugData(val raw: String? = null, val errorMessage: String? = null) : ComponentData {
    /**
     * The summary is empty, so debug output never reaches a summary.
     */
    override fun summarize() = ""
}

/** A place for an ad among the components. */
@Serializable
@SerialName("ad")
class AdData : ComponentData {
    override fun summarize() = ""
}

@Serializable
@SerialName("markdown")
class MarkdownData(val content: String, val showCopy: Boolean = false) : ComponentData {
    override fun summarize() = content
}

/** An entry of the chemical composition lists DefaultValueFactory decodes; no code reads its fields. */
@Serializable
class ChemicalComposition
