/*
 * Exercises each Material 3 renderer end to end. Every test builds surface JSON, draws it through
 * the real catalog, then clicks, types, sets progress or measures pixels and bounds. Assertions go
 * through the semantics tree or through the surface's data model via read, so they check both what
 * a user sees and what a binding writes. The card helper wraps a list of components under a root
 * Card. Colour checks compare captured pixels with the default light colour scheme.
 */
package dev.brimelor.a2ui.material3

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.height
import androidx.compose.ui.unit.width
import dev.brimelor.a2ui.share
import dev.brimelor.a2ui.show
import dev.brimelor.a2ui.surface
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/** Each component's job, drawn through the real catalog and used as a user would. */
class ComponentsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * This matches the default MaterialTheme used by show, so pixel shares can be compared against
     * its colour roles.
     */
    private val colors = lightColorScheme()

    private fun json(text: String): JsonElement = Json.parseToJsonElement(text)

    /** A surface whose root Card holds, in order, those of [components] that no other names, with [data]. */
    private fun card(components: String, data: String = "{}"): String {
        // The capture keeps its quotes, such as "hello". Split on it, the text falls into two
        // parts only when it appears once, in its own id and in no child list. The quotes also
        // keep "filled" from matching "filledLabel".
        val ids = Regex(""""id": ("\w+")""").findAll(components).map { it.groupValues[1] }
            .filter { id -> components.split(id).size == 2 }.joinToString()
        // The kept ids join with ", " into the root's child array, in the order they were
        // declared.
        return """{"components": [{"id": "root", "component": "Card", "child": [$ids]}, $components], "data": $data}"""
    }

    @Test
    fun textRendersMarkdownAndCaption() {
        rule.show(
            card(
                """{"id": "hello", "component": "Text", "text": "Hello **world**"},
                {"id": "note", "component": "Text", "text": "Note", "variant": "caption"}""",
            ),
        )
        // The single Text semantics value carries the markdown with its markers removed, and its
        // one bold span must cover exactly world.
        val hello = rule.onNodeWithText("Hello world").fetchSemanticsNode().config[SemanticsProperties.Text].single()
        val bold = hello.spanStyles.single { it.item.fontWeight == FontWeight.Bold }
        assertEquals("world", hello.text.substring(bold.start, bold.end))
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult exposes the style the caption was laid out with: bodySmall's font
        // size, and CAPTION_ALPHA as the colour's alpha.
        rule.onNodeWithText("Note").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        val style = layouts.single().layoutInput.style
        assertEquals(Typography().bodySmall.fontSize, style.fontSize)
        assertEquals(CAPTION_ALPHA, style.color.alpha, 0.01f)
    }

    @Test
    fun buttonDispatchesResolvedActionAndDrawsItsVariant() {
        val actions = mutableListOf<Triple<String, String, JsonObject>>()
        rule.show(
            card(
                """{"id": "filled", "component": "Button", "variant": "primary", "child": "filledLabel",
                    "action": {"name": "send", "context": {"who": {"path": "/name"}, "kind": "greeting"}}},
                {"id": "filledLabel", "component": "Text", "text": "Filled"},
                {"id": "textButton", "component": "Button", "variant": "borderless", "child": "textLabel"},
                {"id": "textLabel", "component": "Text", "text": "Plain"},
                {"id": "outlined", "component": "Button", "variant": "other", "child": "outlinedLabel"},
                {"id": "outlinedLabel", "component": "Text", "text": "Outlined"}""",
                """{"name": "Ada"}""",
            ),
        ) { name, source, context -> actions += Triple(name, source, context) }
        // The label's merged node is the clickable button, so the capture covers the whole button.
        // A filled button is more than half primary.
        assertTrue(rule.onNodeWithText("Filled").share(colors.primary) > 0.5f)
        assertTrue(rule.onNodeWithText("Outlined").share(colors.outlineVariant) > 0f)
        assertTrue(rule.onNodeWithText("Outlined").share(colors.primary) < 0.2f)
        // The borderless variant draws no outline pixels at all, unlike the outlined one.
        assertEquals(0f, rule.onNodeWithText("Plain").share(colors.outlineVariant))
        assertTrue(rule.onNodeWithText("Plain").share(colors.primary) < 0.2f)
        rule.onNodeWithText("Filled").performClick()
        // The context arrives resolved: the /name path became "Ada", the literal kind passed
        // unchanged, and filled is the source id.
        assertEquals(listOf(Triple("send", "filled", json("""{"who": "Ada", "kind": "greeting"}"""))), actions)
    }

    @Test
    fun cardShowsChildrenInOrderAndAnEmptyBox() {
        // The second surface has no data key, and its root Card has no child, so it draws as an
        // empty box.
        rule.show(
            surface(card("""{"id": "a", "component": "Text", "text": "First"}, {"id": "b", "component": "Text", "text": "Second"}""")),
            surface("""{"components": [{"id": "root", "component": "Card"}]}"""),
        )
        val box = rule.onNodeWithTag("0").getUnclippedBoundsInRoot()
        val first = rule.onNodeWithText("First").getUnclippedBoundsInRoot()
        val second = rule.onNodeWithText("Second").getUnclippedBoundsInRoot()
        // Children stack inside the card from top to bottom in listed order, with room above the
        // first and below the second.
        assertTrue(box.top < first.top && first.bottom <= second.top && second.bottom < box.bottom)
        // 8dp leaf margin and 16dp padding on each side, with the outline drawn.
        rule.onNodeWithTag("1").assertHeightIsEqualTo(48.dp)
        // The outline stays visible even with no content.
        assertTrue(rule.onNodeWithTag("1").share(colors.outlineVariant) > 0f)
    }

    @Test
    fun checkBoxTogglesBindingIsDisabledWhenLiteralAndShowsFirstMessage() {
        val surface = rule.show(
            card(
                """{"id": "agree", "component": "CheckBox", "label": "Agree", "value": {"path": "/agree"}, "checks": [
                    {"condition": {"path": "/agree"}, "message": "Please agree"},
                    {"condition": false, "message": "Second"}]},
                {"id": "fixed", "component": "CheckBox", "label": "Fixed", "value": true}""",
                """{"agree": false}""",
            ),
        )
        // Both checks fail, since /agree is false and the second condition is literally false, yet
        // only the first message is shown.
        rule.onNodeWithText("Please agree").assertExists()
        rule.onNodeWithText("Second").assertDoesNotExist()
        // Clicking the label toggles the bound value, writing true and then false back.
        rule.onNodeWithText("Agree").performClick()
        assertEquals(json("true"), surface.read("/agree"))
        rule.onNodeWithText("Agree").performClick()
        assertEquals(json("false"), surface.read("/agree"))
        // A literal value has no binding to write, so the box is disabled.
        rule.onNodeWithText("Fixed").assertIsNotEnabled()
    }

    @Test
    fun choicePickerSelectsKeepsUndeclaredValuesDrawsChipsAndFilters() {
        // Each option's value is its label in lowercase, so Alpha selects alpha.
        val options = { a: String, b: String ->
            """[{"label": "$a", "value": "${a.lowercase()}"}, {"label": "$b", "value": "${b.lowercase()}"}]"""
        }
        // /single starts with kept, which no option declares; /chips and /filtered start absent.
        val surface = rule.show(
            card(
                """{"id": "single", "component": "ChoicePicker", "value": {"path": "/single"}, "options": ${options("Alpha", "Beta")}},
                {"id": "multi", "component": "ChoicePicker", "variant": "multipleSelection", "value": {"path": "/multi"},
                    "options": ${options("Red", "Green")}},
                {"id": "chipPicker", "component": "ChoicePicker", "displayStyle": "chips", "value": {"path": "/chips"},
                    "options": ${options("Cat", "Dog")}},
                {"id": "filtered", "component": "ChoicePicker", "filterable": true, "value": {"path": "/filtered"},
                    "options": ${options("Apple", "Banana")}}""",
                """{"single": ["kept"], "multi": []}""",
            ),
        )
        // In the single picker the declared options exclude one another while kept stays. Alpha
        // adds alpha, Beta replaces it, and Beta again clears it.
        rule.onNodeWithText("Alpha").performClick()
        assertEquals(json("""["kept", "alpha"]"""), surface.read("/single"))
        rule.onNodeWithText("Beta").performClick()
        assertEquals(json("""["kept", "beta"]"""), surface.read("/single"))
        rule.onNodeWithText("Beta").performClick()
        assertEquals(json("""["kept"]"""), surface.read("/single"))

        // Multiple selection toggles each value on its own: red on, green on, red off leaves
        // [green].
        rule.onNodeWithText("Red").performClick()
        rule.onNodeWithText("Green").performClick()
        rule.onNodeWithText("Red").performClick()
        assertEquals(json("""["green"]"""), surface.read("/multi"))

        val cat = rule.onNodeWithText("Cat").getUnclippedBoundsInRoot()
        val dog = rule.onNodeWithText("Dog").getUnclippedBoundsInRoot()
        // Chips lie in one row: Dog starts to the right of Cat on the same top line.
        assertTrue(dog.left > cat.right && dog.top == cat.top)
        rule.onNodeWithText("Dog").performClick()
        // Selecting writes an array even though /chips was absent, creating it.
        assertEquals(json("""["dog"]"""), surface.read("/chips"))

        // Only the filterable picker has a text field. Typing bAN keeps Banana and drops Apple, so
        // matching ignores case.
        rule.onNode(hasSetTextAction()).performTextInput("bAN")
        rule.onNodeWithText("Banana").assertExists()
        rule.onNodeWithText("Apple").assertDoesNotExist()
    }

    @Test
    fun sliderWritesProgressSnapsToStepsAndNeedsARange() {
        val surface = rule.show(
            card(
                """{"id": "smooth", "component": "Slider", "value": {"path": "/smooth"}, "max": 10},
                {"id": "stepped", "component": "Slider", "value": {"path": "/stepped"}, "max": 10, "steps": 5},
                {"id": "broken", "component": "Slider", "label": "Broken", "min": 5, "max": 5}""",
            ),
        )
        // Only smooth and stepped expose SetProgress. The broken slider, whose min equals its max,
        // is not drawn at all.
        val sliders = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        sliders.assertCountEquals(2)
        // Both receive 3.4. smooth stores it as it is, while stepped, with steps 5 over max 10,
        // stores 4.
        sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { it(3.4f) }
        sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(3.4f) }
        assertEquals(3.4f, surface.read("/smooth")!!.jsonPrimitive.float, 0.01f)
        assertEquals(4f, surface.read("/stepped")!!.jsonPrimitive.float, 0.01f)
        rule.onNodeWithText("Broken").assertDoesNotExist()
    }

    @Test
    fun textFieldWritesEachEditIsReadOnlyUnboundShowsErrorsAndObscures() {
        val surface = rule.show(
            card(
                """{"id": "name", "component": "TextField", "label": "Name", "value": {"path": "/name"}, "checks": [
                    {"condition": {"call": "required", "args": {"value": {"path": "/name"}}}, "message": "Enter a name"}]},
                {"id": "fixed", "component": "TextField", "label": "Fixed", "value": "Locked"},
                {"id": "secret", "component": "TextField", "label": "Secret", "variant": "obscured", "value": {"path": "/secret"}}""",
                """{"name": "", "secret": "hunter2"}""",
            ),
        )
        // The name field is found by its empty text. With "" the required check fails, so the
        // field carries Error semantics and the message shows.
        val name = rule.onNode(hasSetTextAction() and SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
        name.assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error))
        rule.onNodeWithText("Enter a name").assertExists()
        // Each input is written to /name at once.
        name.performTextInput("A")
        assertEquals(json("\"A\""), surface.read("/name"))
        // The field is now found by its own text A, and a second keystroke makes Al.
        rule.onNodeWithText("A").performTextInput("l")
        assertEquals(json("\"Al\""), surface.read("/name"))
        // Once /name is not empty the required check holds and the message goes.
        rule.onNodeWithText("Enter a name").assertDoesNotExist()
        // A literal value leaves the field read-only.
        rule.onNodeWithText("Locked").assert(SemanticsMatcher.expectValue(SemanticsProperties.IsEditable, false))
        // hunter2 has seven characters, so the obscured field reports seven bullets as its
        // editable text.
        rule.onNodeWithText("Secret").assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("•••••••")))
    }

    @Test
    fun tabsShowTitlesAndOnlyTheSelectedChild() {
        // Tabs is the root here, and each tab entry pairs a title with one child id.
        rule.show(
            """{"components": [
                {"id": "root", "component": "Tabs", "tabs": [{"title": "One", "child": "first"}, {"title": "Two", "child": "second"}]},
                {"id": "first", "component": "Text", "text": "First page"},
                {"id": "second", "component": "Text", "text": "Second page"}]}""",
        )
        rule.onNodeWithText("One").assertExists()
        rule.onNodeWithText("First page").assertExists()
        // Selecting Two swaps the page: only the selected tab's child is in the tree.
        rule.onNodeWithText("Two").performClick()
        rule.onNodeWithText("Second page").assertExists()
        rule.onNodeWithText("First page").assertDoesNotExist()
    }

    @Test
    fun modalOpensOnTriggerAndClosesWithItsButton() {
        // trigger names the component that opens the modal, and content lists what it shows once
        // open.
        rule.show(
            """{"components": [
                {"id": "root", "component": "Modal", "trigger": "open", "content": ["body"]},
                {"id": "open", "component": "Text", "text": "Open"},
                {"id": "body", "component": "Text", "text": "Inside"}]}""",
        )
        // The modal starts closed, so its content is absent from the tree.
        rule.onNodeWithText("Inside").assertDoesNotExist()
        rule.onNodeWithText("Open").performClick()
        rule.onNodeWithText("Inside").assertExists()
        // The close button is found by the default close label from A2uiStrings.
        rule.onNodeWithContentDescription(A2uiStrings().close).performClick()
        rule.onNodeWithText("Inside").assertDoesNotExist()
    }

    @Test
    fun iconDrawsNamedGlyphOrSvgPathAndKeepsSpaceForUnknown() {
        // Tags 0, 1 and 2 hold a built-in glyph, a full-square svgPath and an unknown name.
        rule.show(
            surface("""{"components": [{"id": "root", "component": "Icon", "name": "play"}]}"""),
            surface("""{"components": [{"id": "root", "component": "Icon", "name": {"svgPath": "M0 0H24V24H0Z"}}]}"""),
            surface("""{"components": [{"id": "root", "component": "Icon", "name": "nonesuch"}]}"""),
        )
        // The play triangle needs only a small black share.
        assertTrue(rule.onNodeWithTag("0").share(Color.Black) > 0.02f)
        // The square fills the whole viewport. With 8dp of margin on each side it covers 24×24 of
        // 40×40 dp, 0.36 of the node.
        assertTrue(rule.onNodeWithTag("1").share(Color.Black) > 0.3f)
        // The unknown name still takes an icon-sized slot plus margins, but draws nothing black.
        rule.onNodeWithTag("2").assertHeightIsEqualTo(ICON_SIZE + 16.dp)
        assertEquals(0f, rule.onNodeWithTag("2").share(Color.Black))
    }

    @Test
    fun dividerIsHorizontalUnlessVertical() {
        rule.show(
            surface("""{"components": [{"id": "root", "component": "Divider"}]}"""),
            surface("""{"components": [{"id": "root", "component": "Divider", "axis": "vertical"}]}"""),
        )
        // Bounds settle orientation: the default divider is wider than tall, and the vertical one
        // is taller than wide.
        val horizontal = rule.onNodeWithTag("0").getUnclippedBoundsInRoot()
        val vertical = rule.onNodeWithTag("1").getUnclippedBoundsInRoot()
        assertTrue(horizontal.width > horizontal.height && vertical.height > vertical.width)
        // A vertical rule is 1dp thick plus 16dp of margins across its width.
        rule.onNodeWithTag("1").assertWidthIsEqualTo(1.dp + 16.dp)
    }

    @Test
    fun mediaAsksTheAppLoaderForPostersAndDescribesItself() {
        val asked = mutableListOf<String>()
        // The loader only records each url it is asked for and draws nothing.
        val loader = A2uiImageLoader { url, _, _, _ -> asked += url }
        val video = { url: String -> """{"components": [{"id": "root", "component": "Video", "posterUrl": "$url"}]}""" }
        val loaded = surface(video("https://example.test/poster.png"))
        val bare = surface(video("https://example.test/unseen.png"))
        val audio = surface("""{"components": [{"id": "root", "component": "AudioPlayer", "description": "Intro track"}]}""")
        rule.setContent {
            MaterialTheme {
                Column {
                    // Only the first video sits under this provider.
                    CompositionLocalProvider(LocalA2uiImageLoader provides loader) { loaded.Content() }
                    bare.Content(Modifier.testTag("bare"))
                    audio.Content()
                }
            }
        }
        // distinct absorbs repeated calls across recompositions, and the bare video's url never
        // reaches this loader.
        assertEquals(listOf("https://example.test/poster.png"), asked.distinct())
        // Without the app loader, the bare video still draws something in onSurfaceVariant.
        assertTrue(rule.onNodeWithTag("bare").share(colors.onSurfaceVariant) > 0f)
        // Both videos take the default video label as their content description, while the audio
        // player uses its description text.
        rule.onAllNodesWithContentDescription(A2uiStrings().video).assertCountEquals(2)
        rule.onNodeWithContentDescription("Intro track").assertExists()
    }

    @Test
    fun appStringsReplaceTheDefaultLabels() {
        // An empty filterable picker and a modal with no content are enough to show both labels.
        val surface = surface(
            card(
                """{"id": "pick", "component": "ChoicePicker", "filterable": true, "options": []},
                {"id": "modal", "component": "Modal", "trigger": "open", "content": []},
                {"id": "open", "component": "Text", "text": "Open"}""",
            ),
        )
        rule.setContent {
            MaterialTheme {
                // App strings given through LocalA2uiStrings replace the filter label and the
                // close description.
                CompositionLocalProvider(LocalA2uiStrings provides A2uiStrings(filter = "Suchen", close = "Schliessen")) {
                    surface.Content()
                }
            }
        }
        rule.onNodeWithText("Suchen").assertExists()
        // The modal must be opened before its close button exists.
        rule.onNodeWithText("Open").performClick()
        rule.onNodeWithContentDescription("Schliessen").assertExists()
    }
}
