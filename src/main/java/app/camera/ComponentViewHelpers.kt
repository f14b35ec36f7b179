package app.camera

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** Finds a view by id among the descendants of a layout's root, as a view binding does. */
object ViewLookup {
    @JvmStatic
    fun <T : View> findChildViewById(id: Int, rootView: View): T? {
        if (rootView !is ViewGroup) return null
        for (index in 0 until rootView.childCount) {
            rootView.getChildAt(index).findViewById<T>(id)?.let { return it }
        }
        return null
    }
}

/** Puts a component's icon (an emoji from the AI service) before its shown title, whatever [isLast]. */
object TitleIcons {
    fun setIcon(title: TextView, icon: String?, isLast: Boolean) {
        if (!icon.isNullOrBlank()) title.text = "$icon ${title.text}"
    }
}

/**
 * How a divider below a component is drawn: side margins in dp, and the component's summary, which
 * the divider keeps as its tag. [defaults] is the call's default-argument mask; the values it marks
 * are passed as their defaults.
 */
class DividerConfig(val marginStart: Float, val marginEnd: Float, val summary: String?, defaults: Int)

/** Appends children made from their class. */
object ViewGroupChildren {
    /** Appends a new [type] (made with the parent's context) to [parent], then runs [init] on it. */
    fun <T : View> addChild(parent: ViewGroup, type: Class<T>, defaults: Int, init: (T) -> Unit) {
        val child = type.getConstructor(android.content.Context::class.java).newInstance(parent.context)
        parent.addView(child)
        init(child)
    }
}
