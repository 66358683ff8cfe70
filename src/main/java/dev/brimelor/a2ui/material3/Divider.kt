/*
 * Draws a Divider component as a Material horizontal or vertical rule, with the leaf margin around
 * it.
 */
package dev.brimelor.a2ui.material3

import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import dev.brimelor.a2ui.compose.ComponentRenderer
import dev.brimelor.a2ui.compose.rememberString

/**
 * The axis goes through a derived read, so a bound axis can change the orientation when the data
 * changes.
 */
val DividerRenderer = ComponentRenderer { scope, modifier ->
    val isVertical = scope.rememberString("axis") == "vertical"
    // Only the exact string "vertical" selects vertical; a missing or other axis value draws
    // horizontal.
    if (isVertical) {
        VerticalDivider(modifier = modifier.leafMargin())
    } else {
        HorizontalDivider(modifier = modifier.leafMargin())
    }
}
