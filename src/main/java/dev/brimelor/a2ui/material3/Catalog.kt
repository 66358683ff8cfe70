package dev.brimelor.a2ui.material3

import dev.brimelor.a2ui.compose.ComponentRenderer

/** Every Material 3 renderer under its component type name, for an [dev.brimelor.a2ui.compose.A2uiSurface]. */
val Material3Catalog: Map<String, ComponentRenderer> = mapOf(
    "Text" to TextRenderer,
    "Button" to ButtonRenderer,
    "Card" to CardRenderer,
    "CheckBox" to CheckBoxRenderer,
    "ChoicePicker" to ChoicePickerRenderer,
    "Divider" to DividerRenderer,
    "Icon" to IconRenderer,
    "Video" to VideoRenderer,
    "AudioPlayer" to AudioPlayerRenderer,
    "Modal" to ModalRenderer,
    "Slider" to SliderRenderer,
    "Tabs" to TabsRenderer,
    "TextField" to TextFieldRenderer,
)
