/*
 * Draws a Card component as an outlined, rounded box whose children stack in a column in the order
 * listed under child.
 */
package dev.brimelor.a2ui.material3

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import dev.brimelor.a2ui.compose.A2uiComponentScope
import dev.brimelor.a2ui.compose.ComponentRenderer
import dev.brimelor.a2ui.compose.RenderChild
import dev.brimelor.a2ui.compose.rememberChildren

/**
 * Applied on every side. The tests expect an empty card to be 48dp tall: this padding twice plus
 * the leaf margin above and below.
 */
private val CARD_PADDING = 16.dp

val CardRenderer: ComponentRenderer =
    object : ComponentRenderer {
        @Composable
        override fun Render(
            scope: A2uiComponentScope,
            modifier: Modifier,
        ) {
            // With no children the card still shows as an empty outlined, padded box.
            val children = scope.rememberChildren("child")
            // Outlined container: leaf margin, 1dp outline border and clip to the medium shape.
            val leafModifier = modifier.leafMargin()
            // Border comes before clip so the outline is drawn on the full shape, while the clip
            // applies only to the content drawn inside it.
            Box(
                modifier =
                    leafModifier
                        .border(1.dp, MaterialTheme.colorScheme.outlineVariant, MaterialTheme.shapes.medium)
                        .clip(MaterialTheme.shapes.medium)
                        .pointerInput(Unit) {},
                contentAlignment = Alignment.TopStart,
            ) {
                // The 16dp padding sits inside the clipped shape, keeping children clear of the
                // rounded corners and the outline.
                Column(
                    modifier = Modifier.padding(CARD_PADDING),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Each id is drawn with a bare Modifier, so only the card carries the leaf
                    // margin. Ids without a component add nothing to the column.
                    children.forEach { child ->
                        RenderChild(scope, child)
                    }
                }
            }
        }
    }
