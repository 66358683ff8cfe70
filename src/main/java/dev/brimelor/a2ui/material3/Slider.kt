/*
 * Renders a Material 3 slider that shows the component's "value" number and writes drags back
 * through the "value" binding. min defaults to 0. max must be finite and above min, or nothing is
 * drawn. The value defaults to min and is clamped into range.
 */
package dev.brimelor.a2ui.material3

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import dev.brimelor.a2ui.compose.A2uiComponentScope
import dev.brimelor.a2ui.compose.ComponentRenderer
import dev.brimelor.a2ui.compose.firstMessage
import dev.brimelor.a2ui.compose.rememberCheckFailures
import dev.brimelor.a2ui.compose.rememberNumber
import dev.brimelor.a2ui.compose.rememberString
import kotlinx.serialization.json.JsonPrimitive
import kotlin.math.abs

/**
 * Upper limit on the "steps" property before it becomes the slider's tick count.
 */
private const val MAX_DIVISIONS: Int = 1000

public val SliderRenderer: ComponentRenderer = ComponentRenderer { scope, modifier ->
    val label = scope.rememberString("label")
    val min = scope.finite("min") ?: 0f
    val max = scope.finite("max")
    val value = scope.finite("value") ?: min
    // The slider's steps argument is this divisions count minus one, so 5 gives 4 interior stops,
    // and null or 1 gives a continuous slider.
    val steps = scope.rememberNumber("steps")?.toInt()
    // With no binding the slider is disabled and writes nothing.
    val target = remember(scope) { scope.binding("value") }
    val failure = scope.rememberCheckFailures().firstMessage()
    if (max != null && max > min) {
        Column(modifier = modifier.leafMargin()) {
            if (label != null) Text(text = label, style = MaterialTheme.typography.labelLarge)
            Slider(
                value = value.coerceIn(min, max),
                onValueChange = { target?.let { ptr -> scope.write(ptr, JsonPrimitive(it)) } },
                valueRange = min..max,
                steps = ((steps ?: 1).coerceAtMost(MAX_DIVISIONS) - 1).coerceAtLeast(0),
                enabled = target != null,
            )
            CheckMessage(failure)
        }
    }
}

// Reads a number property as a Float; null when absent or not finite as a Float.
@Composable
private fun A2uiComponentScope.finite(name: String): Float? =
    rememberNumber(name)?.toFloat()?.takeIf { abs(it) <= Float.MAX_VALUE }
