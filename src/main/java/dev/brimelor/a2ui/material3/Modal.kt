/*
 * Renders a modal component whose trigger children sit in a tappable box, and a tap or
 * accessibility click on that box sets a remembered open flag that shows a dialog. The dialog
 * holds a close button above the content children, and both that button and a dialog dismissal
 * clear the flag. Taps are caught in the initial pointer pass, so controls nested in the trigger
 * open the dialog instead of acting themselves.
 */
package dev.brimelor.a2ui.material3

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import dev.brimelor.a2ui.compose.A2uiComponentScope
import dev.brimelor.a2ui.compose.ComponentRenderer
import dev.brimelor.a2ui.compose.RenderChild
import dev.brimelor.a2ui.compose.rememberChildren

internal val DIALOG_PADDING: Dp = 16.dp
internal val DIALOG_ELEVATION: Dp = 6.dp
/**
 * Key looked up in ICON_PATHS for the close button's icon.
 */
private const val CLOSE_GLYPH = "close"

val ModalRenderer: ComponentRenderer = object : ComponentRenderer {
    @Composable
    override fun Render(scope: A2uiComponentScope, modifier: Modifier) {
        // Keyed on scope, so a new scope instance starts with the dialog closed again.
        val open = remember(scope) { mutableStateOf(false) }
        val trigger = scope.rememberChildren("trigger")
        val strings = LocalA2uiStrings.current
        Box(
            modifier
                .interceptTaps { open.value = true }
                .semantics(mergeDescendants = true) {
                    role = Role.Button
                    // Returning true reports that the click action was performed.
                    onClick { open.value = true; true }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // Every trigger child is drawn inside the box, so a tap anywhere on them opens the
            // dialog.
            trigger.forEach { child -> RenderChild(scope, child) }
        }
        // The dialog exists in composition only while the flag is set, and clearing it removes the
        // dialog.
        if (open.value) {
            // Compose calls this on back press or a tap outside the dialog under its default
            // properties.
            Dialog(onDismissRequest = { open.value = false }) {
                Surface(
                    shape = MaterialTheme.shapes.extraLarge,
                    tonalElevation = DIALOG_ELEVATION,
                ) {
                    Column(Modifier.padding(DIALOG_PADDING)) {
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top,
                        ) {
                            IconButton(onClick = { open.value = false }) {
                                // If the lookup finds no path, vector stays null and the button
                                // keeps its click handler but draws no icon.
                                val vector = remember { ICON_PATHS[CLOSE_GLYPH]?.let { iconVector(it) } }
                                if (vector != null) {
                                    Icon(vector, contentDescription = strings.close)
                                }
                            }
                        }
                        // Content children are read only while the dialog is open, inside the
                        // dialog's own composition.
                        scope.rememberChildren("content").forEach { child ->
                            RenderChild(scope, child)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Calls [onTap] when a tap is released inside this element, including a tap on a control nested in it.
 *
 * The down and up are observed in [PointerEventPass.Initial], before nested clickables handle them in
 * the Main pass, and the down is accepted even if already consumed. The release is consumed so nested
 * controls don't act on it too. A gesture that [waitForUpOrCancellation] reports as cancelled is ignored.
 */
@Composable
private fun Modifier.interceptTaps(onTap: () -> Unit): Modifier {
    // The handler is kept across recompositions and reads the latest onTap through the updated state.
    val latestOnTap by rememberUpdatedState(onTap)
    val handler = remember {
        PointerInputEventHandler {
            awaitEachGesture {
                awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                // A null result means the gesture was cancelled, so this gesture ends without
                // calling the callback.
                val up = waitForUpOrCancellation(PointerEventPass.Initial) ?: return@awaitEachGesture
                up.consume()
                latestOnTap()
            }
        }
    }
    // With the Unit key and a remembered handler, the gesture loop isn't restarted on
    // recomposition.
    return pointerInput(Unit, handler)
}
