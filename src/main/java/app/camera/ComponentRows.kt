package app.camera

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import qr.barcode.scanner.anyscan.autolayout.component.ComponentDivider
import qr.barcode.scanner.anyscan.autolayout.data.ComponentData

/**
 * Renders [item] as bindComponent renders a table without title: one row of texts per entry of
 * [rows], the root tagged with [tag], then a divider with the item's summary.
 */
internal fun bindRows(item: ComponentData, rows: List<List<String>>, tag: String?, container: ViewGroup, callback: ComponentActionHandler?) {
    val view = LayoutInflater.from(container.context).inflate(R.layout.layout_component_table, container, false)
    container.addView(view)
    val tableLayout = ViewLookup.findChildViewById<TableLayout>(R.id.tableLayout, view)
        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tableLayout))
    ViewLookup.findChildViewById<TextView>(R.id.title, view)?.visibility = View.GONE
    rows.forEach { cells ->
        ViewGroupChildren.addChild(tableLayout, TableRow::class.java, 0) { row: TableRow ->
            cells.forEach { cell -> row.addView(TextView(row.context).apply { text = cell }) }
        }
    }
    view.tag = tag
    ComponentDivider(callback, DividerConfig(0f, 0f, item.summarize(), 95), 4).addTo(container)
}
