package dev.brimelor.a2ui.material3

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

import dev.brimelor.a2ui.compose.A2uiComponentScope
import dev.brimelor.a2ui.compose.ComponentRenderer
import dev.brimelor.a2ui.compose.firstMessage
import dev.brimelor.a2ui.compose.hasError
import dev.brimelor.a2ui.compose.rememberCheckFailures
import dev.brimelor.a2ui.compose.rememberString

import kotlinx.serialization.json.JsonPrimitive

/**
 * Renders the basic catalog `TextField` as a Material 3 `OutlinedTextField`.
 *
 * Properties resolve through [rememberString]. Edits are written back through the json pointer bound to `value`;
 * when the component has no such binding the field is read-only.
 *
 * Check failures are surfaced through the field's error state: a failing run paints the outline in the error color
 * and renders the first failure's message in the supporting-text slot. The slot is only supplied when there is a
 * failure to show.
 */
internal object TextFieldRendererImpl : ComponentRenderer {
    @Composable
    override fun Render(scope: A2uiComponentScope, modifier: Modifier) {
        val label = scope.rememberString("label")
        val placeholder = scope.rememberString("placeholder")
        // The variant drives three settings below: keyboard type, password dots, and line mode.
        // Every variant except "longText", including none, stays single-line.
        val variant = scope.rememberString("variant")
        // A null value shows as an empty field. The value is displayed even when there is no
        // binding, so a read-only field still shows its resolved text.
        val value = scope.rememberString("value")
        // Pointer that edits are written to; null makes the field read-only.
        val target = remember(scope) { scope.binding("value") }

        val checkFailures = scope.rememberCheckFailures()
        // Only the first failure's message reaches the supporting-text slot. Any further failures
        // are not displayed.
        val failureMessage = checkFailures.firstMessage()

        // The change handler is remembered on `target` and `scope`, so recompositions that keep
        // both reuse the same lambda.
        OutlinedTextField(
            value = value.orEmpty(),
            // A read-only field (no `value` binding) simply ignores edits; an editable one streams each
            // keystroke to the data model.
            onValueChange = remember(target, scope) {
                { typed -> target?.let { scope.write(it, JsonPrimitive(typed)) } }
            },
            modifier = modifier.leafMargin(),
            readOnly = target == null,
            label = label?.let { text -> { Text(text) } },
            placeholder = placeholder?.let { text -> { Text(text) } },
            // A passing run passes a null slot so the supporting-text row disappears.
            supportingText = failureMessage?.let { message -> { CheckMessage(message) } },
            isError = checkFailures.hasError(),
            // `obscured` renders the value as password dots; every other variant shows the text as typed.
            visualTransformation = if (variant == "obscured") PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType(variant)),
            singleLine = variant != "longText",
        )
    }
}
