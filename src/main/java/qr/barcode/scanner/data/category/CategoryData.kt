/*
 * Describes one scan category and holds the one in use in a static lateinit field. Reading current
 * before it is set throws, so callers that cannot be sure it is set check isCurrentSet first.
 */
package qr.barcode.scanner.data.category

/** A scan category of the camera screen: its key (as the AI service names it), icon and shown name. */
class CategoryData(val key: String, val icon: String, val name: String) {
    companion object {
        /** The category the camera screen opens in; set before the screen starts. */
        @JvmStatic
        lateinit var current: CategoryData

        val isCurrentSet get() = ::current.isInitialized
    }
}
