package app.camera

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import qr.barcode.scanner.anyscan.autolayout.component.Component
import qr.barcode.scanner.anyscan.autolayout.data.MarkdownData
import qr.barcode.scanner.anyscan.autolayout.data.SearchData

// The rendered components; ComponentViews tags each rendered root with its class's simple name.
class TextComponent : Component()
class TextListComponent : Component()
class QAComponent : Component()
class TableComponent : Component()
class GroupComponent : Component()
class DebugComponent : Component()
class AdComponent : Component()
class PlantCycleComponent : Component()
class PropertyListComponent : Component()
class SimilarBreedsComponent : Component()

/** A search box showing its data's hint. */
class SearchComponent(private val data: SearchData) : Component() {
    fun attachTo(container: ViewGroup) {
        val box = LayoutInflater.from(container.context)
            .inflate(R.layout.layout_component_search, container, false) as EditText
        box.hint = data.searchHint
        box.tag = SearchComponent::class.simpleName
        container.addView(box)
    }
}

/** A markdown block; it reports to the screen when its markdown is shown and when its copy button is pressed. */
class MarkdownComponent(private val callback: ComponentActionHandler?, val data: MarkdownData) : Component() {
    fun onMarkdownLoaded() = report(ComponentAction.LOADED)

    fun copyContent() = report(ComponentAction.COPY)

    private fun report(action: ComponentAction) {
        val handler = callback ?: return
        suspend { handler.invoke(action, this) }.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
    }
}
