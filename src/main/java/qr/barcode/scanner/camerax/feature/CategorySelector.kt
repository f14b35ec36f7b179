/*
 * Shows the scan categories as a horizontal row of text items and highlights the selected one in
 * bold yellow. Each item's tag holds its category key, and select compares that key to restyle
 * every item. setCategories replaces whatever was there before, so it can be called again with a
 * new list.
 */
package qr.barcode.scanner.camerax.feature

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import qr.barcode.scanner.data.category.CategoryData

/** The row of scan categories under the camera; the selected one stands out, and a tap selects another. */
class CategorySelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    /**
     * The scroll view holds this single row, and all category items go inside it.
     */
    private val row = LinearLayout(context).also { addView(it) }

    fun setCategories(categories: List<CategoryData>, selectedKey: String, onSelected: (CategoryData) -> Unit) {
        // Clearing the row first keeps repeated calls from stacking a second set of items.
        row.removeAllViews()
        for (category in categories) {
            row.addView(TextView(context).apply {
                // Empty parts are dropped, so the text has no stray space: an icon "" with the
                // name "Food" gives "Food".
                text = listOf(category.icon, category.name).filter { it.isNotEmpty() }.joinToString(" ")
                tag = category.key
                // The padding is in pixels, not dp.
                setPadding(32, 16, 32, 16)
                setOnClickListener {
                    // The highlight moves before onSelected runs, so the callback already sees the
                    // new selection drawn.
                    select(category.key)
                    onSelected(category)
                }
            })
        }
        // If selectedKey matches no category, no item is highlighted.
        select(selectedKey)
    }

    private fun select(key: String) {
        for (i in 0 until row.childCount) {
            val item = row.getChildAt(i) as TextView
            // == on the tag uses equals, so keys match by their text.
            val selected = item.tag == key
            item.setTextColor(if (selected) Color.YELLOW else Color.WHITE)
            item.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }
}
