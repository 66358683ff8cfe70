package dev.brimelor.a2ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import dev.brimelor.a2ui.core.protocol.Severity

/** Draws one component type; a catalog maps each type name to its renderer. */
fun interface ComponentRenderer {
    /** Draws the component that [scope] stands for, laid out by [modifier]. */
    @Composable
    fun Render(scope: A2uiComponentScope, modifier: Modifier)
}

/** One failing entry of a component's `checks`: its message, if any, and its severity. */
data class A2uiCheckFailure(val message: String?, val severity: Severity)
