/*
 * Gives each renderer read, write and dispatch access to one component, and wraps those reads in
 * remembered derived state. A property is found by splitting its name on slashes through the
 * component's JSON. A value that is an object with a string path is then looked up in the
 * surface's data model; anything else is used as written. The remember helpers run such reads
 * inside derivedStateOf, keyed on the scope and property name, so a surface write reruns them.
 * Checks evaluate their conditions the same way, and RenderChild hands child ids back to the
 * surface to draw.
 */
package dev.brimelor.a2ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import dev.brimelor.a2ui.core.protocol.Severity
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull

/**
 * One rendered component of a [A2uiSurface]: reads its properties, resolves dynamic values
 * against the data model, writes bindings back and dispatches actions. There is one per
 * component, so it stays the same across recompositions. Data-model reads go through snapshot
 * state, so a write recomposes every reader.
 */
class A2uiComponentScope internal constructor(
    internal val surface: A2uiSurface,
    private val id: String,
    private val component: JsonObject,
) {
    /** The component type name looked up in the catalog. */
    internal val type: String? = (component["component"] as? JsonPrimitive)?.contentOrNull

    /** The raw property [name], which may be a slash path (`tabs/2/child`). */
    fun property(name: String): JsonElement? = component.at(name.split("/"))

    /** The property [name] resolved: a `{"path": ...}` reads the data model, anything else is literal. */
    fun value(name: String): JsonElement? = property(name)?.let { resolve(it) }

    /** The text of the dynamic [element], or null when it resolves to no JSON primitive. */
    fun dynamicString(element: JsonElement): String? = (resolve(element) as? JsonPrimitive)?.contentOrNull

    /** The data-model pointer when the property [name] is a `path`, else null. */
    fun binding(name: String): String? = (property(name) as? JsonObject)?.path()

    /** Writes [value] at the data-model [pointer]. */
    fun write(pointer: String, value: JsonElement) {
        // The surface replaces its whole model. Writing the pointer that binding returned keeps a
        // control and every other reader of that path in step.
        surface.write(pointer, value)
    }

    /** Hands the app's callback the [action]'s name, this component's id and its resolved context. */
    fun dispatch(action: JsonObject) {
        // An action without a name dispatches nothing. A numeric name such as 5 is passed on as
        // its text "5".
        val name = (action["name"] as? JsonPrimitive)?.contentOrNull ?: return
        // Context paths are resolved here, at dispatch, so the app gets the data as it is at the
        // click. A path that finds nothing becomes JsonNull, and a missing or non-object context
        // sends {}.
        val context = (action["context"] as? JsonObject).orEmpty().mapValues { resolve(it.value) ?: JsonNull }
        surface.onAction(name, id, JsonObject(context))
    }

    /**
     * Only an object whose path is a string is looked up; any other element, including an object
     * without path, comes back unchanged. Because read goes through snapshot state, a resolve
     * inside derivedStateOf records the model as a dependency.
     */
    internal fun resolve(element: JsonElement): JsonElement? {
        val pointer = (element as? JsonObject)?.path() ?: return element
        return surface.read(pointer)
    }
}

/**
 * A path given as a number or as a nested object does not count, so such an object is treated as a
 * literal.
 */
private fun JsonObject.path(): String? = (this["path"] as? JsonPrimitive)?.takeIf { it.isString }?.content

/** Remembers [read] per scope and [key] and re-runs it when the data it reads changes. */
@Composable
private fun <T> A2uiComponentScope.rememberDerived(key: String, read: () -> T): T =
    remember(this, key) { derivedStateOf(read) }.value

/** The property [name] as text. */
@Composable
fun A2uiComponentScope.rememberString(name: String): String? =
    rememberDerived(name) { property(name)?.let { dynamicString(it) } }

/** The property [name] as a boolean, or null when it is none. */
@Composable
fun A2uiComponentScope.rememberBoolean(name: String): Boolean? =
    rememberDerived(name) { (value(name) as? JsonPrimitive)?.booleanOrNull }

/** The property [name] as a number, or null when it is none. */
@Composable
fun A2uiComponentScope.rememberNumber(name: String): Double? =
    rememberDerived(name) { (value(name) as? JsonPrimitive)?.doubleOrNull }

/** The action object at [name], for [A2uiComponentScope.dispatch]. */
@Composable
fun A2uiComponentScope.rememberAction(name: String): JsonObject? =
    rememberDerived(name) { property(name) as? JsonObject }

/** The child ids at [name]: one id or an array of ids. */
@Composable
fun A2uiComponentScope.rememberChildren(name: String): List<String> =
    rememberDerived(name) {
        // An array keeps its primitive entries in order, so ["a", 2] gives ["a", "2"]. A single id
        // gives one entry; JsonNull, an object or a missing property gives none.
        when (val children = property(name)) {
            is JsonArray -> children.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
            is JsonPrimitive -> listOfNotNull(children.contentOrNull)
            else -> emptyList()
        }
    }

/** The entries of `checks` whose condition resolves to false, in order. */
@Composable
fun A2uiComponentScope.rememberCheckFailures(): List<A2uiCheckFailure> =
    rememberDerived("checks") {
        (property("checks") as? JsonArray).orEmpty().filterIsInstance<JsonObject>()
            .filterNot { check -> check["condition"]?.let { holds(it) } ?: true }
            .map { check ->
                val severity = (check["severity"] as? JsonPrimitive)?.contentOrNull
                // A check without a condition counts as holding and never fails. Any severity
                // other than exactly "warning", including none, counts as an error.
                A2uiCheckFailure(
                    message = check["message"]?.let { dynamicString(it) },
                    severity = if (severity == "warning") Severity.WARNING else Severity.ERROR,
                )
            }
    }

/** A literal or `path` condition holds unless it is false; `required` holds for a present value; an unknown call holds. */
private fun A2uiComponentScope.holds(condition: JsonElement): Boolean {
    // Without call, the condition is a literal or a path, and only a resolved false fails, so a
    // missing path or a number such as 0 holds.
    val call = (condition as? JsonObject)?.get("call")
        ?: return (resolve(condition) as? JsonPrimitive)?.booleanOrNull != false
    // Any call other than required holds, so an unknown call never blocks.
    if ((call as? JsonPrimitive)?.contentOrNull != "required") return true
    val value = (condition["args"] as? JsonObject)?.get("value")?.let { resolve(it) }
    // For example, [] and "" fail, ["x"] and "x" pass, 0 passes as a number and false fails. A
    // missing value fails; JsonNull, itself a primitive, reaches the last branch and fails as
    // neither boolean nor number.
    return when {
        value is JsonArray -> value.isNotEmpty()
        value !is JsonPrimitive -> false
        value.isString -> value.content.isNotEmpty()
        else -> value.booleanOrNull ?: (value.doubleOrNull != null)
    }
}

/** True when any failure has [Severity.ERROR]. */
fun List<A2uiCheckFailure>.hasError(): Boolean = any { it.severity == Severity.ERROR }

/** The first failure that has a message, or null. */
fun List<A2uiCheckFailure>.firstMessage(): A2uiCheckFailure? = firstOrNull { it.message != null }

/** Draws the component with id [child] through the surface's catalog; a missing id or an unknown type draws nothing. */
@Composable
fun RenderChild(scope: A2uiComponentScope, child: String, modifier: Modifier = Modifier) {
    scope.surface.Draw(child, modifier)
}
