package app.camera

import qr.barcode.scanner.anyscan.autolayout.component.Component

/** What a rendered component reports to the screen showing it. */
enum class ComponentAction { LOADED, COPY }

/** The screen's handler of what its rendered components report, passed on by ComponentData.render. */
fun interface ComponentActionHandler {
    suspend fun invoke(action: ComponentAction, component: Component)
}
