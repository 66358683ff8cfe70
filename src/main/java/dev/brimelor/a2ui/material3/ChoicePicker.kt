package dev.brimelor.a2ui.material3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import dev.brimelor.a2ui.compose.A2uiComponentScope
import dev.brimelor.a2ui.compose.ComponentRenderer
import dev.brimelor.a2ui.compose.firstMessage
import dev.brimelor.a2ui.compose.rememberBoolean
import dev.brimelor.a2ui.compose.rememberCheckFailures
import dev.brimelor.a2ui.compose.rememberString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Catalog entry `ChoicePicker`.
 */
public val ChoicePickerRenderer: ComponentRenderer = ComponentRenderer { scope, modifier ->
    val label = scope.rememberString("label")
    val variant = scope.rememberString("variant")
    val displayStyle = scope.rememberString("displayStyle")
    val filterable = scope.rememberBoolean("filterable")
    val selection = scope.rememberSelection()
    // With no binding, taps write nothing and every option is drawn disabled.
    val binding = remember(scope) { scope.binding("value") }
    val options = scope.rememberOptions()
    // The pickable values the schema actually declares -- which is
    // what the "one value at a time" rule steers by, so it's memoized
    // rather than rebuilt on every selection change. A selection the
    // surface mentions but the schema doesn't declare is *not* one of
    // these: it stays and is never stripped because of it.
    val declared = scope.rememberDeclaredValues()
    // Only declared values count as selected here, so an undeclared entry in the stored array is
    // never shown as checked and never affects deselection.
    val selected = remember(selection, declared) {
        selection
            .mapNotNullTo(LinkedHashSet()) { it.selectionValue() }
            .filterTo(LinkedHashSet()) { it in declared }
    }
    val messages = scope.rememberCheckFailures()

    // Keyed on the scope, so the filter text resets when the component changes.
    var query by remember(scope) { mutableStateOf("") }
    // The filter matches labels, not values, ignoring case. A selected option it hides stays
    // selected.
    val shown = remember(options, query) {
        if (query.isBlank()) {
            options
        } else {
            options.filter { it.label.contains(query, ignoreCase = true) }
        }
    }

    // Any variant other than "multipleSelection", including a missing one, gives single selection.
    val mutuallyExclusive = variant != "multipleSelection"

    val onSelect: (String) -> Unit = { chosen ->
        if (binding != null) {
            val next = if (mutuallyExclusive) {
                // Strip only what the schema says this field picks
                // between. A selection that isn't one of the declared
                // options is the agent's, not ours: this picker
                // neither introduced it nor can it be deselected
                // here, so it is written back out unchanged.
                val retained = selection.filter { it.selectionValue() !in declared }
                // Replacing the same value is a no-op write, which
                // would reduce every single-selection picker to
                // select-only -- there'd be no way back to "nothing
                // chosen" from a value that's already there. So
                // tapping the one already chosen clears it instead.
                val deselecting = selected.size == 1 && chosen in selected
                // Example: stored ["a","x"], declared {a,b}. Tapping "b" writes ["x","b"]. Tapping
                // "a" while it is the only declared pick writes ["x"].
                if (deselecting) retained else retained + JsonPrimitive(chosen)
            } else if (chosen in selected) {
                // Removes every entry whose content equals the chosen value, so duplicates go too.
                // Undeclared entries are kept.
                selection.filter { it.selectionValue() != chosen }
            } else {
                // Appends at the end, so the written array keeps the order values were picked in.
                selection + JsonPrimitive(chosen)
            }
            scope.write(binding, JsonArray(next))
        }
    }

    Column(
        modifier = modifier.leafMargin(),
    ) {
        label?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        if (filterable == true) {
            // The search glyph is looked up by name in the icon table;
            // if the table has no such entry, the field shows no icon.
            val searchIcon = remember { ICON_PATHS[SEARCH_GLYPH]?.let { iconVector(it) } }
            val filterLabel = LocalA2uiStrings.current.filter
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.padding(vertical = OPTION_GAP),
                label = { Text(filterLabel) },
                leadingIcon = {
                    searchIcon?.let { Icon(imageVector = it, contentDescription = null) }
                },
                singleLine = true,
            )
        }
        // Any displayStyle other than "chips", including none, draws rows.
        when (displayStyle) {
            "chips" -> Chips(shown, selected, binding != null, onSelect)
            else -> Rows(shown, selected, mutuallyExclusive, binding != null, onSelect)
        }
        CheckMessage(messages.firstMessage())
    }
}

@Composable
private fun Rows(
    options: List<Choice>,
    selected: Set<String>,
    mutuallyExclusive: Boolean,
    enabled: Boolean,
    onSelect: (String) -> Unit,
) {
    // Only the radio layout is grouped. Checkboxes are independent toggles.
    Column(
        modifier = if (mutuallyExclusive) Modifier.selectableGroup() else Modifier,
    ) {
        for (option in options) {
            val isSelected = option.value in selected
            // `selectable`/`toggleable` is what puts the whole row's
            // touch target on the option, rather than just the small
            // radio/checkbox -- and what gives a screen reader one
            // focused item ("Red, radio button, not selected")
            // instead of two.
            val rowModifier = if (mutuallyExclusive) {
                Modifier.selectable(
                    selected = isSelected,
                    enabled = enabled,
                    role = Role.RadioButton,
                    onClick = { onSelect(option.value) },
                )
            } else {
                Modifier.toggleable(
                    value = isSelected,
                    enabled = enabled,
                    role = Role.Checkbox,
                    onValueChange = { onSelect(option.value) },
                )
            }
            Row(
                modifier = rowModifier,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (mutuallyExclusive) {
                    // onClick is null so the row modifier alone handles the tap and there is no
                    // second click target.
                    RadioButton(selected = isSelected, onClick = null, enabled = enabled)
                } else {
                    Checkbox(checked = isSelected, onCheckedChange = null, enabled = enabled)
                }
                Text(
                    text = option.label,
                    modifier = Modifier.padding(start = OPTION_GAP),
                )
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Chips(
    options: List<Choice>,
    selected: Set<String>,
    enabled: Boolean,
    onSelect: (String) -> Unit,
) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(OPTION_GAP)) {
        for (option in options) {
            FilterChip(
                selected = option.value in selected,
                onClick = { onSelect(option.value) },
                label = { Text(option.label) },
                enabled = enabled,
            )
        }
    }
}

/**
 * The current selection: the `value` path's array, or empty.
 */
@Composable
private fun A2uiComponentScope.rememberSelection(): JsonArray {
    // derivedStateOf keeps the read tracked, so the picker recomposes when the bound value
    // changes. A missing or non-array value reads as no selection.
    val selection = remember(this) {
        derivedStateOf { value("value") as? JsonArray ?: JsonArray(emptyList()) }
    }
    return selection.value
}

private fun JsonElement.selectionValue(): String? = (this as? JsonPrimitive)?.contentOrNull

/**
 * The values the `options` property declares -- the set the
 * single-selection rule steers by and the only values this picker
 * might itself have written.
 */
private fun A2uiComponentScope.declaredValues(): Set<String> {
    // Entries that are not objects or whose value is not a JSON string are left out, matching what
    // options() accepts.
    val options = property("options") as? JsonArray ?: return emptySet()
    return options
        .mapNotNullTo(LinkedHashSet()) { option ->
            ((option as? JsonObject)?.get("value") as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull
        }
}

@Composable
private fun A2uiComponentScope.rememberDeclaredValues(): Set<String> =
    remember(this) { declaredValues() }

/**
 * The `options` property as choices, remembered per component.
 */
@Composable
private fun A2uiComponentScope.rememberOptions(): List<Choice> {
    val options = remember(this) { derivedStateOf { options() } }
    return options.value
}

private fun A2uiComponentScope.options(): List<Choice> {
    val array = property("options") as? JsonArray ?: return emptyList()
    // The cap applies before invalid entries are dropped, so skipped entries still count toward
    // the 1000.
    return array.asSequence()
        .take(MAX_OPTIONS)
        .mapNotNull { element ->
            val option = element as? JsonObject ?: return@mapNotNull null
            // Only string values are accepted. A numeric or boolean value drops the whole option.
            val value = (option["value"] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull
                ?: return@mapNotNull null
            // A dynamic label that isn't there yet skips just this
            // option.
            Choice(option["label"]?.let { dynamicString(it) } ?: return@mapNotNull null, value)
        }.toList()
}

/** Upper bound on the number of options read. */
private const val MAX_OPTIONS = 1000

/**
 * Gap between options.
 */
private val OPTION_GAP = 8.dp

/** Name of the icon drawn in the filter field. */
private const val SEARCH_GLYPH = "search"
