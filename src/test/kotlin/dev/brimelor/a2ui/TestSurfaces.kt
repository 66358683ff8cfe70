/*
 * Test helpers that build surfaces with the real Material 3 catalog, draw them in a compose rule
 * and measure how much of a drawn node has a given colour.
 */
package dev.brimelor.a2ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.graphics.toPixelMap
import dev.brimelor.a2ui.compose.A2uiSurface
import dev.brimelor.a2ui.material3.Material3Catalog
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlin.math.abs

/** A surface built from [json] with the real catalog, as an app builds it. */
fun surface(json: String, onAction: (String, String, JsonObject) -> Unit = { _, _, _ -> }): A2uiSurface =
    A2uiSurface(Json.parseToJsonElement(json).jsonObject, Material3Catalog, onAction)

/** Draws [surfaces] one below the other in the default Material theme, each root tagged with its index. */
fun ComposeContentTestRule.show(vararg surfaces: A2uiSurface) {
    setContent {
        MaterialTheme {
            // Each surface's root gets the test tag "0", "1" and so on by its position; tests use
            // the tag to find and measure it.
            Column { surfaces.forEachIndexed { index, surface -> surface.Content(Modifier.testTag("$index")) } }
        }
    }
}

/** Builds the surface from [json] and draws it. */
fun ComposeContentTestRule.show(json: String, onAction: (String, String, JsonObject) -> Unit = { _, _, _ -> }) =
    surface(json, onAction).also { show(it) }

/** The share of the node's pixels that are near [color]. */
fun SemanticsNodeInteraction.share(color: Color): Float {
    val pixels = captureToImage().toPixelMap()
    var near = 0
    for (x in 0 until pixels.width) for (y in 0 until pixels.height) {
        val pixel = pixels[x, y]
        // A pixel counts only if it is nearly opaque and its summed RGB distance is under 0.1. For
        // example, (0.95, 0.02, 0.01) against pure red gives 0.05 + 0.02 + 0.01 = 0.08.
        if (pixel.alpha > 0.9f && abs(pixel.red - color.red) + abs(pixel.green - color.green) + abs(pixel.blue - color.blue) < 0.1f) near++
    }
    // The divisor is every pixel of the capture, transparent ones included, so margins around a
    // component lower the share.
    return near.toFloat() / (pixels.width * pixels.height)
}
