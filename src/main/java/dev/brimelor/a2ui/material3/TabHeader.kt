/*
 * Holds a tab's title text, marked immutable for Compose.
 */
package dev.brimelor.a2ui.material3

import androidx.compose.runtime.Immutable

@Immutable
internal data class TabHeader(val title: String)
