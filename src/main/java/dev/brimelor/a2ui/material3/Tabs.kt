package dev.brimelor.a2ui.material3

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import dev.brimelor.a2ui.compose.A2uiComponentScope
import dev.brimelor.a2ui.compose.ComponentRenderer
import dev.brimelor.a2ui.compose.RenderChild
import dev.brimelor.a2ui.compose.rememberChildren

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

// Maximum number of tabs rendered per Tabs component.
private const val MAX_TABS = 100

// Renders the Tabs component: a scrollable row of tab headers plus the selected tab's child.
// Only the selected tab's child is composed.
val TabsRenderer: ComponentRenderer = ComponentRenderer { scope, modifier ->
    val tabs = scope.rememberTabs()
    // Keyed on scope, so a new scope starts again at the first tab. The raw index is kept
    // unclamped, so if the list shrinks and grows back, the earlier choice returns.
    var selectedIndex by remember(scope) { mutableIntStateOf(0) }
    // Clamp so a shrinking tab list can neither index out of range nor throw.
    val selected = selectedIndex.coerceIn(0, (tabs.size - 1).coerceAtLeast(0))

    // Returns after the remember calls, so an empty or missing tabs property renders nothing.
    if (tabs.isEmpty()) return@ComponentRenderer
    Column(modifier = modifier) {
        PrimaryScrollableTabRow(selectedTabIndex = selected, edgePadding = 0.dp) {
            tabs.forEachIndexed { index, tab ->
                Tab(
                    selected = index == selected,
                    onClick = { selectedIndex = index },
                    text = {
                        Text(
                            text = tab.title,
                            fontWeight = if (index == selected) FontWeight.Bold else null,
                            style = MaterialTheme.typography.titleSmall,
                        )
                    },
                )
            }
        }
        // Only the selected tab's child path is read, e.g. "tabs/2/child" for the third tab.
        scope.rememberChildren(childProperty(selected)).forEach { child ->
            RenderChild(scope, child)
        }
    }
}

// Property path of the child for the tab at [index].
private fun childProperty(index: Int) = "tabs/$index/child"

private fun A2uiComponentScope.tabHeaders(): List<TabHeader> {
    val array = property("tabs") as? JsonArray ?: return emptyList()
    // Entries past MAX_TABS are dropped. Selection is clamped to this list, so they can't be
    // selected either.
    return array.take(MAX_TABS).map { element ->
        val tabObject = element as? JsonObject
        // A non-object entry or missing title still yields a tab with an empty title, keeping
        // header indices aligned with child paths.
        val title = tabObject?.get("title")?.let { dynamicString(it) } ?: ""
        TabHeader(title = title)
    }
}

// Headers are derived from the tabs property and recomputed only when it changes,
// not on every unrelated recomposition.
@Composable
private fun A2uiComponentScope.rememberTabs(): List<TabHeader> =
    remember(this) { derivedStateOf { tabHeaders() } }.value
