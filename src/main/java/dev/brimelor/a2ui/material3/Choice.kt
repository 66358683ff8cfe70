package dev.brimelor.a2ui.material3

/** One selectable option: its display label and its value. */
internal data class Choice(val label: String, val value: String)
