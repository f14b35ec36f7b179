package qr.barcode.scanner.anyscan.autolayout.component

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.camera.ComponentActionHandler
import app.camera.DividerConfig
import com.blankj.utilcode.util.SizeUtils

/**
 * A one-pixel line added below a component, tagged with the component's summary. [defaults] is the
 * call's default-argument mask; the values it marks are passed as their defaults. The line reports
 * nothing to [callback].
 */
class ComponentDivider(callback: ComponentActionHandler?, private val config: DividerConfig?, defaults: Int) {
    fun addTo(container: ViewGroup) {
        val line = View(container.context)
        line.setBackgroundColor(0x1F000000)
        line.tag = config?.summary
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
        params.marginStart = SizeUtils.dp2px(config?.marginStart ?: 0f)
        params.marginEnd = SizeUtils.dp2px(config?.marginEnd ?: 0f)
        container.addView(line, params)
    }
}
