package dev.brimelor.a2ui.compose

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import dev.brimelor.a2ui.material3.Material3Catalog
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

/** The core's rules, through a surface and the real catalog. */
class SurfaceTest {
    @get:Rule
    val rule = createComposeRule()

    private fun show(json: String): A2uiSurface {
        val surface = A2uiSurface(Json.parseToJsonElement(json).jsonObject, Material3Catalog) { _, _, _ -> }
        rule.setContent { MaterialTheme { surface.Content() } }
        return surface
    }

    @Test
    fun pathValueIsReadAndWriteThroughBindingRecomposesReader() {
        val surface = show(
            """{"components": [
                {"id": "root", "component": "Card", "child": ["echo", "field"]},
                {"id": "echo", "component": "Text", "text": {"path": "/user/name"}},
                {"id": "field", "component": "TextField", "label": "Name", "value": {"path": "/user/name"}}],
              "data": {"user": {"name": "Ada"}}}""",
        )
        val reader = { text: String -> hasText(text) and !hasSetTextAction() }
        rule.onNode(reader("Ada")).assertExists()
        rule.onNode(hasSetTextAction()).performTextReplacement("Grace")
        rule.onNode(reader("Grace")).assertExists()
        assertEquals(JsonPrimitive("Grace"), surface.read("/user/name"))
    }

    @Test
    fun failingRequiredCheckCarriesItsSeverity() {
        show(
            """{"components": [
                {"id": "root", "component": "Card", "child": ["error", "warning"]},
                {"id": "error", "component": "Button", "child": "errorLabel", "checks": [
                    {"condition": {"call": "required", "args": {"value": {"path": "/name"}}}, "message": "Enter a name"}]},
                {"id": "errorLabel", "component": "Text", "text": "Blocked"},
                {"id": "warning", "component": "Button", "child": "warningLabel", "checks": [
                    {"condition": {"call": "required", "args": {"value": {"path": "/name"}}}, "severity": "warning"}]},
                {"id": "warningLabel", "component": "Text", "text": "Allowed"}],
              "data": {"name": ""}}""",
        )
        rule.onNodeWithText("Blocked").assertIsNotEnabled()
        rule.onNodeWithText("Allowed").assertIsEnabled()
    }

    @Test
    fun unknownTypeAndMissingIdDrawNothing() {
        show(
            """{"components": [
                {"id": "root", "component": "Card", "child": ["strange", "absent", "known"]},
                {"id": "strange", "component": "Hologram", "text": "Unseen"},
                {"id": "known", "component": "Text", "text": "Seen"}],
              "data": {}}""",
        )
        rule.onNodeWithText("Seen").assertExists()
        rule.onNodeWithText("Unseen").assertDoesNotExist()
    }
}
