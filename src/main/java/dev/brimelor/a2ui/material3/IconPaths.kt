package dev.brimelor.a2ui.material3

/**
 * Built-in glyphs by name: SVG path data on the 24x24 icon viewport. Each is a plain solid
 * placeholder shape: a cross for `close`, a triangle for `play`, a disc for `search`.
 */
val ICON_PATHS: Map<String, String> = mapOf(
    "close" to "M5 7L7 5L12 10L17 5L19 7L14 12L19 17L17 19L12 14L7 19L5 17L10 12Z",
    "play" to "M8 5L19 12L8 19Z",
    "search" to "M4 12A8 8 0 1 0 20 12A8 8 0 1 0 4 12Z",
)
