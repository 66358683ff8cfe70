/*
 * Draws an Icon component from SVG path data: either text given under name.svgPath or a built-in
 * glyph looked up by a string name. iconVector turns path data into a 24dp vector on a 24-unit
 * viewport. The renderer remembers that vector per path text and fill type. When neither source
 * yields a drawable vector, a same-size spacer holds the place.
 */
package dev.brimelor.a2ui.material3

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp
import dev.brimelor.a2ui.compose.ComponentRenderer
import dev.brimelor.a2ui.compose.rememberString
import kotlinx.serialization.json.JsonObject

/**
 * Longest svgPath accepted, in characters; a longer one is dropped as if absent, so the icon falls
 * back to the "name" lookup.
 */
private const val MAX_SVG_PATH = 8192

// The "name" property may also carry an arbitrary SVG path ("svgPath") that
// isn't in ICON_PATHS.
private const val ICON_VIEWPORT = 24f
val ICON_SIZE = 24.dp

/** Builds a vector from SVG path data, or null if it can't be parsed or is empty. */
fun iconVector(pathData: String, fillType: PathFillType = PathFillType.EvenOdd): ImageVector? {
    // Parser exceptions become null, and so does a path yielding no nodes, so callers get either a
    // drawable vector or null.
    val nodes = runCatching { PathParser().parsePathString(pathData).toNodes() }
        .getOrNull()?.ifEmpty { null } ?: return null
    // Viewport and default size match, so one path unit is one dp at the default size.
    return ImageVector.Builder(
        defaultWidth = ICON_SIZE,
        defaultHeight = ICON_SIZE,
        viewportWidth = ICON_VIEWPORT,
        viewportHeight = ICON_VIEWPORT,
    ).addPath(nodes, fill = SolidColor(Color.Black), pathFillType = fillType).build()
}

val IconRenderer = ComponentRenderer { scope, modifier ->
    val raw = scope.property("name") as? JsonObject
    // svgPath may itself be a path binding. This read is not remembered, so it reruns on every
    // recomposition of the renderer.
    val svgPath = raw?.get("svgPath")?.let { scope.dynamicString(it) }
        ?.takeIf { it.length <= MAX_SVG_PATH }
    // When name is an object, resolve hands back that object, which is no primitive, so this is
    // null. ICON_PATHS is consulted only for a plain string name.
    val name = scope.rememberString("name")
    // Prefer the supplied svgPath (filled NonZero); fall back to the built-in
    // glyph (filled EvenOdd).
    val pathData = svgPath ?: name?.let { ICON_PATHS[it] }
    val fillType = if (svgPath != null) PathFillType.NonZero else PathFillType.EvenOdd
    // Keyed on both inputs so parsing reruns only when the path text or fill type changes, not on
    // every recomposition.
    val vector = remember(pathData, fillType) { pathData?.let { iconVector(it, fillType) } }
    if (vector == null) {
        // Unsupported icon or malformed svgPath: reserve a size-matched slot so
        // surrounding layout stays stable.
        Spacer(modifier.leafMargin().size(ICON_SIZE))
    } else {
        // contentDescription null = decorative.
        Icon(vector, contentDescription = null, modifier = modifier.leafMargin())
    }
}
