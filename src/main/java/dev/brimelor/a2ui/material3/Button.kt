/*
 * Maps a Button component to one of three Material buttons, enabled by its check results and
 * dispatching its action on click. The variant, action and failures come from remembered derived
 * reads, so a data write that changes a check result re-enables or disables the button. The child
 * ids are drawn inside the button's content slot.
 */
package dev.brimelor.a2ui.material3

import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import dev.brimelor.a2ui.compose.A2uiComponentScope
import dev.brimelor.a2ui.compose.ComponentRenderer
import dev.brimelor.a2ui.compose.RenderChild
import dev.brimelor.a2ui.compose.hasError
import dev.brimelor.a2ui.compose.rememberAction
import dev.brimelor.a2ui.compose.rememberCheckFailures
import dev.brimelor.a2ui.compose.rememberChildren
import dev.brimelor.a2ui.compose.rememberString

/**
 * A remote-rendered Button. `variant == "primary"` selects a filled button, `"borderless"` a text
 * button, and anything else an outlined one. Failing checks disable it; clicking dispatches `action`.
 */
val ButtonRenderer = ComponentRenderer { scope, modifier ->
    val variant = scope.rememberString("variant")
    // The action is kept unresolved; dispatch resolves its context paths only when it runs, so a
    // click sends the data current at that moment.
    val action = scope.rememberAction("action")
    // Any failing error-severity check disables the button; a warning does not.
    val enabled = !scope.rememberCheckFailures().hasError()

    // Keyed on action and scope, so the same lambda survives recompositions. A null action leaves
    // the button clickable but doing nothing.
    val onClick = remember(action, scope) { { if (action != null) scope.dispatch(action) } }
    // A missing or unknown variant falls through to outlined.
    when (variant) {
        "primary" -> Button(onClick, modifier.leafMargin(), enabled = enabled) { scope.Child() }
        "borderless" -> TextButton(onClick, modifier.leafMargin(), enabled = enabled) { scope.Child() }
        else -> OutlinedButton(onClick, modifier.leafMargin(), enabled = enabled) { scope.Child() }
    }
}

/**
 * Children get a bare Modifier; only the button itself takes the leaf margin.
 */
@Composable private fun A2uiComponentScope.Child() {
    // Several ids draw side by side in the button's row, and an id with no component draws
    // nothing.
    rememberChildren("child").forEach { RenderChild(this, it, Modifier) }
}
