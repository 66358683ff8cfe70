package dev.brimelor.a2ui.material3

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * CompositionLocal carrying the active [A2uiStrings]. Defaults to an
 * [A2uiStrings] with all default values when no provider is installed.
 */
public val LocalA2uiStrings: ProvidableCompositionLocal<A2uiStrings> =
    staticCompositionLocalOf { A2uiStrings() }
