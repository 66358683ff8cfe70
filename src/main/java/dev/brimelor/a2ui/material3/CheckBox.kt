package dev.brimelor.a2ui.material3

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.brimelor.a2ui.compose.ComponentRenderer
import dev.brimelor.a2ui.compose.firstMessage
import dev.brimelor.a2ui.compose.rememberBoolean
import dev.brimelor.a2ui.compose.rememberCheckFailures
import dev.brimelor.a2ui.compose.rememberString
import kotlinx.serialization.json.JsonPrimitive

/** Gap between a [Checkbox] glyph and its label. */
private val LABEL_GAP: Dp = 8.dp

/**
 * Renderer for the `CheckBox` component, rendered as a Compose Material3
 * [Checkbox] paired with its optional `label`.
 *
 * The whole row (glyph and label) is one `toggleable` hit target with
 * `Role.Checkbox`. The glyph itself carries no handler, so there's a single
 * toggle point. `value` is a two-way binding: toggling writes the new state back
 * to the bound path. Without a writable `value` path, the row and the glyph are
 * disabled. Validation failures are shown below the row.
 */
public val CheckBoxRenderer: ComponentRenderer = ComponentRenderer { scope, modifier ->
    val label = scope.rememberString("label")
    // A missing or non-boolean `value` renders unchecked rather than indeterminate.
    val checked = scope.rememberBoolean("value") ?: false
    // The binding is looked up once per scope; a null binding means no writable `value` path,
    // which disables both the row and the glyph.
    val binding = remember(scope) { scope.binding("value") }

    val checkFailures = scope.rememberCheckFailures()
    // Only the first failing check's message is shown, even when several fail.
    val validationMessage = checkFailures.firstMessage()

    // The margin wraps the row and the message together, so both share one outer spacing.
    Column(modifier = modifier.leafMargin()) {
        Row(
            modifier = Modifier.toggleable(
                value = checked,
                // A non-writable `value` path disables the whole row.
                enabled = binding != null,
                role = Role.Checkbox,
                onValueChange = remember(binding, scope) {
                    { now -> binding?.let { scope.write(it, JsonPrimitive(now)) } }
                },
            ),
            // Center the glyph and label against each other.
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The glyph gets the same `enabled` flag as the row, so its disabled look always
            // matches whether the row can toggle.
            Checkbox(
                checked = checked,
                onCheckedChange = null, // the row owns the toggle
                enabled = binding != null,
            )
            if (label != null) {
                Text(text = label, modifier = Modifier.padding(start = LABEL_GAP))
            }
        }
        CheckMessage(validationMessage)
    }
}
