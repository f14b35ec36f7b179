/*
 * Bridges plain functions to Compose: it runs a composable lambda on a given composer, and reads
 * composer state and typography styles under other names.
 */
package app.camera

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalMap

/**
 * Runs [content] on [composer] the way compiled code calls a composable, for plain functions in
 * that form (such as showWateringTips) that call Compose's composables.
 */
@Suppress("UNCHECKED_CAST")
fun <T> composed(composer: Composer, content: @Composable () -> T): T = (content as (Composer, Int) -> T)(composer, 0)

// Compose's members under the forms the compiled code calls them by.
fun Composer.isSkipping(): Boolean = skipping

fun Composer.currentCompositionLocalMap(): CompositionLocalMap = currentCompositionLocalMap

/** Ends the node ([isNode]) or the replace group last started. */
fun Composer.end(isNode: Boolean) = if (isNode) endNode() else endReplaceGroup()

/**
 * Title and body text use the theme's medium title and medium body styles.
 */
val Typography.titleStyle get() = titleMedium

val Typography.bodyStyle get() = bodyMedium
