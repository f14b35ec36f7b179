// Stand-in for MarkdownView of com.mukesh:markdown-view, which no served registry has: instead of a
// web view it shows the markdown as formatted text, and calls back once the text is shown.
package com.mukesh

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

class MarkdownView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    /** Shows [markdown], then calls [onLoaded]. */
    fun setMarkDownText(markdown: String, onLoaded: () -> Unit) {
        text = Html.fromHtml(markdown.lines().joinToString("<br>") { lineHtml(it) }, Html.FROM_HTML_MODE_COMPACT)
        onLoaded()
    }

    private fun lineHtml(line: String): String {
        val heading = Regex("^#{1,6}\\s+(.*)").find(line)
        val bullet = Regex("^\\s*[-*+]\\s+(.*)").find(line)
        return when {
            heading != null -> "<b>" + inlineHtml(heading.groupValues[1]) + "</b>"
            bullet != null -> "• " + inlineHtml(bullet.groupValues[1])
            else -> inlineHtml(line)
        }
    }

    private fun inlineHtml(text: String): String = TextUtils.htmlEncode(text)
        .replace(Regex("\\*\\*(.+?)\\*\\*"), "<b>$1</b>")
        .replace(Regex("(?<![*\\w])[*_](.+?)[*_](?![*\\w])"), "<i>$1</i>")
        .replace(Regex("`(.+?)`"), "<tt>$1</tt>")
}
