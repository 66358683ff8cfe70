/*
 * Turns inline markdown into an AnnotatedString by scanning the text once, character by character.
 * Each marked span is styled, and bold and italic bodies are scanned again recursively.
 */
package dev.brimelor.a2ui.material3

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

/** Inline markers, longest first so `**` is not read as two `*`. */
private val MARKERS = listOf(
    "**" to SpanStyle(fontWeight = FontWeight.Bold),
    "*" to SpanStyle(fontStyle = FontStyle.Italic),
    "`" to SpanStyle(fontFamily = FontFamily.Monospace),
)

/**
 * Renders inline markdown: `**bold**`, `*italic*` and `` `code` `` become styled spans with the
 * markers removed. A marker without its closing twin stays as typed.
 */
fun markdownText(text: String): AnnotatedString = buildAnnotatedString { appendMarkdown(text) }

private fun AnnotatedString.Builder.appendMarkdown(text: String) {
    var index = 0
    while (index < text.length) {
        // The first closing twin after the opener ends the span, so "**a *b* c**" is bold with an
        // italic b inside.
        val marker = MARKERS.firstOrNull { text.startsWith(it.first, index) }
        val end = marker?.let { text.indexOf(it.first, index + it.first.length) } ?: -1
        // An unclosed opener emits only its first character, so "**x*" gives a literal * followed
        // by an italic x.
        if (marker == null || end < 0) {
            append(text[index])
            index++
            continue
        }
        val inner = text.substring(index + marker.first.length, end)
        // Code is literal; bold and italic may hold further markers.
        withStyle(marker.second) { if (marker.first == "`") append(inner) else appendMarkdown(inner) }
        index = end + marker.first.length
    }
}
