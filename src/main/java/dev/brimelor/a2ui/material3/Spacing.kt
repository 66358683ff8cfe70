package dev.brimelor.a2ui.material3

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Uniform margin applied around leaf components.
 */
public val A2uiLeafMargin: Dp = 8.dp

// Pads a leaf component by A2uiLeafMargin on all sides.
public fun Modifier.leafMargin(): Modifier = padding(A2uiLeafMargin)
