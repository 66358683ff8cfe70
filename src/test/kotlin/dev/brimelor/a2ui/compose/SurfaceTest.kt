/*
 * Tests the core's data binding, check evaluation and handling of unknown components by drawing
 * surfaces through the real catalog and acting on them as a user would.
 */
package dev.brimelor.a2ui.compose

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import dev.brimelor.a2ui.show
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

/** The core's rules, through a surface and the real catalog. */
class SurfaceTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun pathValueIsReadAndWriteThroughBindingRecomposesReader() {
        val surface = rule.show(
            """{"components": [
                {"id": "root", "component": "Card", "child": ["echo", "field"]},
                {"id": "echo", "component": "Text", "text": {"path": "/user/name"}},
                {"id": "field", "component": "TextField", "label": "Name", "value": {"path": "/user/name"}}],
              "data": {"user": {"name": "Ada"}}}""",
        )
        // A node with no SetText action matches the Text reader but not the TextField holding the
        // same string.
        val reader = { text: String -> hasText(text) and !hasSetTextAction() }
        rule.onNode(reader("Ada")).assertExists()
        // Editing the field writes /user/name through its binding, which must recompose the
        // separate Text that reads the same path.
        rule.onNode(hasSetTextAction()).performTextReplacement("Grace")
        rule.onNode(reader("Grace")).assertExists()
        // Reading the model directly confirms the write reached the surface and not only the drawn
        // field.
        assertEquals(JsonPrimitive("Grace"), surface.read("/user/name"))
    }

    /**
     * /empty holds "" and /missing holds nothing, so required fails on both, as it does on [] and
     * false. "x", ["x"], 0 and true count as present, and the unknown call someday holds. The path
     * to false fails, and a literal true holds.
     */
    @Test
    fun failingChecksByConditionAndSeverity() {
        // Each condition with whether its check fails; a CheckBox shows the message "check N" of a failing one.
        val conditions = listOf(
            """{"call": "required", "args": {"value": {"path": "/empty"}}}""" to true,
            """{"call": "required", "args": {"value": {"path": "/missing"}}}""" to true,
            """{"call": "required", "args": {"value": []}}""" to true,
            """{"call": "required", "args": {"value": false}}""" to true,
            """{"call": "required", "args": {"value": "x"}}""" to false,
            """{"call": "required", "args": {"value": ["x"]}}""" to false,
            """{"call": "required", "args": {"value": 0}}""" to false,
            """{"call": "required", "args": {"value": true}}""" to false,
            """{"call": "someday", "args": {}}""" to false,
            """{"path": "/no"}""" to true,
            "true" to false,
        )
        // One CheckBox per condition, ids c0 to c10, each carrying a single check whose message
        // names its index.
        val boxes = conditions.indices.joinToString(",") { i ->
            """{"id": "c$i", "component": "CheckBox", "checks": [{"condition": ${conditions[i].first}, "message": "check $i"}]}"""
        }
        rule.show(
            """{"components": [
                {"id": "root", "component": "Card", "child": ["error", "warning", ${conditions.indices.joinToString { "\"c$it\"" }}]},
                {"id": "error", "component": "Button", "child": "errorLabel", "checks": [
                    {"condition": {"call": "required", "args": {"value": {"path": "/empty"}}}, "message": "Enter a name"}]},
                {"id": "errorLabel", "component": "Text", "text": "Blocked"},
                {"id": "warning", "component": "Button", "child": "warningLabel", "checks": [
                    {"condition": {"call": "required", "args": {"value": {"path": "/empty"}}}, "severity": "warning"}]},
                {"id": "warningLabel", "component": "Text", "text": "Allowed"},
                $boxes],
              "data": {"empty": "", "no": false}}""",
        )
        // Both buttons fail the same required check on /empty, but only the error one is disabled.
        rule.onNodeWithText("Blocked").assertIsNotEnabled()
        rule.onNodeWithText("Allowed").assertIsEnabled()
        // A message text exists exactly when its check fails, so each condition's expected outcome
        // is compared with whether "check i" is found.
        conditions.forEachIndexed { i, (_, fails) ->
            assertEquals("check $i", fails, rule.onAllNodesWithText("check $i").fetchSemanticsNodes().isNotEmpty())
        }
    }

    @Test
    fun unknownTypeAndMissingIdDrawNothing() {
        // absent names no component, and strange has a type the catalog lacks; both are skipped.
        rule.show(
            """{"components": [
                {"id": "root", "component": "Card", "child": ["strange", "absent", "known"]},
                {"id": "strange", "component": "Hologram", "text": "Unseen"},
                {"id": "known", "component": "Text", "text": "Seen"}],
              "data": {}}""",
        )
        // The known sibling listed after them still draws, so skipping a child does not stop the
        // rest.
        rule.onNodeWithText("Seen").assertExists()
        rule.onNodeWithText("Unseen").assertDoesNotExist()
    }
}
