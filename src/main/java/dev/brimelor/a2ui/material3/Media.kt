package dev.brimelor.a2ui.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.brimelor.a2ui.compose.A2uiComponentScope
import dev.brimelor.a2ui.compose.ComponentRenderer
import dev.brimelor.a2ui.compose.rememberString

/** Aspect ratio of the fixed 16:9 box a `Video` renders into. */
private const val VIDEO_ASPECT = 16f / 9f

/** Size of the centered play glyph on a `Video`'s poster. */
private val VIDEO_GLYPH = 56.dp

/** Padding inside `AudioPlayer`'s control container. */
private val AUDIO_PADDING = 12.dp

/**
 * This is the key into ICON_PATHS. If no entry exists, PlayGlyph draws nothing.
 */
private const val PLAY_GLYPH = "play"

/**
 * `Video` — renders its poster frame inside a fixed 16:9 box with a play
 * glyph. There is no inline player; the poster is fetched through the host
 * [A2uiImageLoader] like `Image`, and only the background and glyph show when
 * there is no fetchable poster URL.
 */
val VideoRenderer: ComponentRenderer = ComponentRenderer { scope, modifier ->
    val poster = scope.rememberString("posterUrl")
    val loader = LocalA2uiImageLoader.current
    val strings = LocalA2uiStrings.current

    Box(
        modifier = modifier.leafMargin().fillMaxWidth().aspectRatio(VIDEO_ASPECT)
            .clip(MaterialTheme.shapes.medium)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .semantics { contentDescription = strings.video },
        contentAlignment = Alignment.Center,
    ) {
        // A poster is drawn only when a host loader is present and the URL is fetchable. Otherwise
        // the box shows just the surface background and the glyph.
        if (loader != null && poster != null && poster.isFetchable()) {
            // The description is null because the Box semantics already supplies the video label.
            // Crop fills the 16:9 box without letterboxing.
            loader.Image(poster, null, ContentScale.Crop, Modifier.fillMaxSize())
        }
        // The glyph is drawn after the poster so the Box stacks it on top of the image.
        PlayGlyph(VIDEO_GLYPH)
    }
}

/**
 * `AudioPlayer` — a container with a play glyph and the host-supplied
 * `description`. There is no audio engine, so this is display-leaning: it
 * surfaces a play affordance and the description, with a merged accessible
 * name.
 */
val AudioPlayerRenderer: ComponentRenderer = ComponentRenderer { scope, modifier ->
    val description = scope.rememberString("description")

    Row(
        modifier = modifier.leafMargin().fillMaxWidth()
            .clip(MaterialTheme.shapes.medium)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(AUDIO_PADDING)
            .semantics(mergeDescendants = true) {
                // Children are merged into one node, and the description becomes its name. Without
                // a description no name is set, since the glyph has none.
                if (description != null) contentDescription = description
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PlayGlyph(ICON_SIZE)
        if (description != null) {
            Text(
                description,
                modifier = Modifier.padding(start = AUDIO_PADDING),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** Draws the bundled play glyph, or nothing if no path is bundled for it. */
@Composable
private fun PlayGlyph(size: Dp) {
    // The remember has no keys because the glyph key is constant, so the vector is built once per
    // call site.
    val vector = remember { ICON_PATHS[PLAY_GLYPH]?.let { iconVector(it) } }
    if (vector != null) {
        Icon(
            vector,
            contentDescription = null,
            modifier = Modifier.size(size),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
