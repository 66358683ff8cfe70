package dev.brimelor.a2ui.core.protocol

/** How much a failing check weighs: an error blocks the component's action, a warning only shows. */
enum class Severity { ERROR, WARNING }
