/*
 * Maps each FeatureCategory to a lowercase key built from its name; for example, a category named
 * TEXT gives "text".
 */
package app.camera

import qr.barcode.scanner.camerax.feature.FeatureCategory

/** The category key (as the AI service and the category list name it) of each FeatureCategory. */
object FeatureCategories {
    @JvmStatic
    fun keyOf(category: FeatureCategory): String = category.name.lowercase()
}
