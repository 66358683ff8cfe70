package dev.brimelor.a2ui.material3

/**
 * Which picker is currently shown: none, the date picker or the time picker.
 */
private enum class Stage { NONE, DATE, TIME }
