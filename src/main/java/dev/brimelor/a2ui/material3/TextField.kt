package dev.brimelor.a2ui.material3

import androidx.compose.ui.text.input.KeyboardType

import dev.brimelor.a2ui.compose.ComponentRenderer

/** [ComponentRenderer] for the basic catalog `TextField`. */
public val TextFieldRenderer: ComponentRenderer = TextFieldRendererImpl

/** Maps the `variant` value to a [KeyboardType]. `obscured` additionally uses a password visual transformation. */
internal fun keyboardType(variant: String?): KeyboardType =
    when (variant) {
        "number" -> KeyboardType.Number
        "obscured" -> KeyboardType.Password
        else -> KeyboardType.Text
    }
