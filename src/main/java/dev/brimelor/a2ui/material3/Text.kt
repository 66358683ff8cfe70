package dev.brimelor.a2ui.material3

import dev.brimelor.a2ui.compose.ComponentRenderer

/** [ComponentRenderer] for the basic catalog `Text`. */
public val TextRenderer: ComponentRenderer = TextRendererImpl

/** Alpha applied to the content color so a `caption` Text reads as de-emphasized rather than full-contrast body text. */
internal const val CAPTION_ALPHA = 0.7f
