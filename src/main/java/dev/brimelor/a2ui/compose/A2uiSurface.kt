/*
 * Holds a JSON-described UI's data model as snapshot state and its components as a fixed
 * id-to-scope map, and draws each component through the renderer its type names in the catalog.
 * Pointer strings are split into tokens: at follows them to read, and with rebuilds the path to
 * write, so every write produces a new model that replaces the old. Drawing starts at the root id
 * and recurses as renderers ask for their children.
 */
package dev.brimelor.a2ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Id of the component a surface draws. */
private const val ROOT_ID = "root"

/**
 * One JSON-described UI: the `components` and `data` of [definition], joined to a [catalog]
 * (component type name -> renderer) and to the app's [onAction] callback, which receives each
 * dispatched action's name, its source component's id and its context with every value resolved.
 * Draw it with [Content]; the app reads and writes the data model with [read] and [write].
 */
class A2uiSurface(
    definition: JsonObject,
    private val catalog: Map<String, ComponentRenderer>,
    internal val onAction: (name: String, sourceId: String, context: JsonObject) -> Unit,
) {
    // Snapshot state: a write replaces the whole model, so every reader recomposes.
    private var model: JsonElement by mutableStateOf(definition["data"] ?: JsonObject(emptyMap()))

    // One scope per component, so each stays the same across recompositions.
    private val scopes: Map<String, A2uiComponentScope> =
        (definition["components"] as? JsonArray).orEmpty().filterIsInstance<JsonObject>()
            .mapNotNull { component ->
                (component["id"] as? JsonPrimitive)?.contentOrNull?.let { it to A2uiComponentScope(this, it, component) }
            }
            .toMap()

    /** The value at the JSON [pointer] (RFC 6901) in the data model, or null when nothing is there. */
    fun read(pointer: String): JsonElement? = model.at(pointer.tokens())

    /** Sets the value at the JSON [pointer], creating missing objects on the way. */
    fun write(pointer: String, value: JsonElement) {
        // An empty pointer has no tokens, so with returns value itself and the whole model is
        // replaced.
        model = model.with(pointer.tokens(), value)
    }

    /** Draws the component whose id is `root`. */
    @Composable
    fun Content(modifier: Modifier = Modifier) {
        Draw(ROOT_ID, modifier)
    }

    /** Draws the component [id] through the catalog; a missing id or an unknown type draws nothing. */
    @Composable
    internal fun Draw(id: String, modifier: Modifier) {
        // Components without a string id never entered the map. When two share an id, toMap keeps
        // the later one.
        val scope = scopes[id] ?: return
        val renderer = catalog[scope.type] ?: return
        renderer.Render(scope, modifier)
    }
}

/**
 * An empty pointer means the whole document. Otherwise the leading slash goes and ~1 is decoded
 * before ~0, so "/a~1b" reads key "a/b" and "/a~01" reads key "a~1".
 */
private fun String.tokens(): List<String> =
    if (isEmpty()) emptyList() else removePrefix("/").split("/").map { it.replace("~1", "/").replace("~0", "~") }

/** Follows [tokens] through objects (by key) and arrays (by index). */
internal fun JsonElement.at(tokens: List<String>): JsonElement? =
    tokens.fold<String, JsonElement?>(this) { node, token ->
        when (node) {
            is JsonObject -> node[token]
            is JsonArray -> token.toIntOrNull()?.let { node.getOrNull(it) }
            else -> null
        }
    }

/** A copy with [value] at [tokens]; an array index past the end (or `-`) appends. */
private fun JsonElement?.with(tokens: List<String>, value: JsonElement): JsonElement {
    // Example: {"a":1} with tokens [a, b] and value 2 gives {"a":{"b":2}}, because a primitive on
    // the way is replaced by a fresh object.
    val token = tokens.firstOrNull() ?: return value
    val rest = tokens.drop(1)
    if (this is JsonArray) {
        // An index outside the array, including "-" or a negative one, appends instead. Writing
        // /list/5 into a two-element list therefore adds a third element.
        val index = token.toIntOrNull()?.takeIf { it in indices } ?: return JsonArray(this + null.with(rest, value))
        return JsonArray(toMutableList().also { it[index] = it[index].with(rest, value) })
    }
    val node = this as? JsonObject ?: JsonObject(emptyMap())
    return JsonObject(node + (token to node[token].with(rest, value)))
}
