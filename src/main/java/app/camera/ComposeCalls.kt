package app.camera

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Runs [content] on [composer] the way compiled code calls a composable, for plain functions in
 * that form (such as showWateringTips) that call Compose's composables.
 */
@Suppress("UNCHECKED_CAST")
fun <T> composed(composer: Composer, content: @Composable () -> T): T = (content as (Composer, Int) -> T)(composer, 0)

/** Ends the node ([isNode]) or the replace group last started. */
fun Composer.end(isNode: Boolean) = if (isNode) endNode() else endReplaceGroup()
