package dev.brimelor.a2ui.material3

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import dev.brimelor.a2ui.compose.A2uiComponentScope
import dev.brimelor.a2ui.compose.ComponentRenderer
import dev.brimelor.a2ui.compose.rememberString

/**
 * Renders the basic catalog `Text` as a Material 3 text node.
 *
 * The `text` property resolves through [rememberString] and is rendered as markdown, memoized with `remember`.
 * A missing `text` renders as empty text.
 *
 * A `variant` of `"caption"` paints the text in a faded content color at `bodySmall` size. Any other
 * `variant` — or none at all — renders as ordinary `bodyLarge` body text.
 */
internal object TextRendererImpl : ComponentRenderer {
    @Composable
    override fun Render(scope: A2uiComponentScope, modifier: Modifier) {
        val text = scope.rememberString("text")
        val caption = scope.rememberString("variant") == "caption"
        // Keyed on the resolved string alone, so markdown is re-parsed only when the text changes,
        // not when the variant changes.
        val annotated = remember(text) { markdownText(text.orEmpty()) }
        Text(
            text = annotated,
            modifier = modifier.leafMargin(),
            // `caption` dims the current content color; otherwise `Color.Unspecified` lets Text use its default.
            color = if (caption) {
                // `copy` replaces the alpha rather than scaling it. A content color already at 0.5
                // alpha becomes 0.7, not 0.35.
                LocalContentColor.current.copy(alpha = CAPTION_ALPHA)
            } else {
                Color.Unspecified
            },
            style = if (caption) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyLarge,
        )
    }
}
