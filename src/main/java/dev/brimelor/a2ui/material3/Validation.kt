package dev.brimelor.a2ui.material3

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import dev.brimelor.a2ui.compose.A2uiCheckFailure
import dev.brimelor.a2ui.core.protocol.Severity

/** Helper text that renders a check failure. Renders nothing when there is no failure or it has
 *  no message; error-severity failures are tinted with the error color.
 */
@Composable
fun CheckMessage(
    failure: A2uiCheckFailure?,
    modifier: Modifier = Modifier,
) {
    // Returning here also lets failure be used below without a null check.
    val message = failure?.message ?: return
    val color =
        if (failure.severity == Severity.ERROR) {
            MaterialTheme.colorScheme.error
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
    Text(
        text = message,
        modifier = modifier,
        color = color,
        style = MaterialTheme.typography.bodySmall,
    )
}
