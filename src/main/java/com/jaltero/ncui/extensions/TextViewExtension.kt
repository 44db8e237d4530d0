package com.jaltero.ncui.extensions

import android.text.TextUtils
import android.widget.TextView

/**
 * Shows a product's attributes as "name:value" pairs. With singleLine (lists) the pairs are
 * separated by two spaces on one line that ends in "..." when too long; otherwise (detail popups)
 * each pair gets its own line and nothing is cut. Null or empty attributes give an empty text.
 */
fun TextView.setAttrsText(attrs: Map<String, String?>?, singleLine: Boolean = true) {
    val separator = if (singleLine) "  " else "\n"
    text = attrs?.entries?.joinToString(separator) { "${it.key}:${it.value ?: ""}" } ?: ""
    if (singleLine) {
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    } else {
        maxLines = Int.MAX_VALUE
        ellipsize = null
    }
}

/** Shows html (simple tags such as <font color>) as styled text. */
fun TextView.setHtmlText(html: String) {
    @Suppress("DEPRECATION")
    text = android.text.Html.fromHtml(html)
}
