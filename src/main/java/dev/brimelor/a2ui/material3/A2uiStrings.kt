package dev.brimelor.a2ui.material3

/**
 * Host-overridable default labels used when a component doesn't supply its own. The library
 * ships plain-English defaults; an app can pass a localized instance.
 */
data class A2uiStrings(
    val confirm: String = "OK",
    val cancel: String = "Cancel",
    val filter: String = "Filter",
    val close: String = "Close",
    val video: String = "Video",
)
