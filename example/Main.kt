/**
 * Example app: draws the surface JSON file named on the command line in a desktop window through
 * the Material 3 catalog and prints each dispatched action as one JSON line on stdout.
 */
package dev.brimelor.a2ui.example

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import dev.brimelor.a2ui.compose.A2uiSurface
import dev.brimelor.a2ui.material3.A2uiImageLoader
import dev.brimelor.a2ui.material3.LocalA2uiImageLoader
import dev.brimelor.a2ui.material3.Material3Catalog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import org.jetbrains.skia.Image as SkiaImage
import java.io.File
import java.net.URI

/** The app's part of image loading: reads the URL's bytes and decodes them with Skia. */
private val SkiaImageLoader = A2uiImageLoader { url, contentDescription, contentScale, modifier ->
    val bitmap by produceState<ImageBitmap?>(null, url) {
        // produceState keeps its value when url changes and only restarts the loader, so a new url
        // shows the old bitmap until its bytes decode. The blocking read runs on Dispatchers.IO.
        value = withContext(Dispatchers.IO) {
            // Any failure on the way, such as a malformed URI, an unreachable host or bytes Skia
            // cannot decode, becomes null, so the image stays absent.
            runCatching { SkiaImage.makeFromEncoded(URI(url).toURL().readBytes()).toComposeImageBitmap() }.getOrNull()
        }
    }
    // Until a bitmap exists nothing is drawn, so the slot takes no space rather than showing a
    // placeholder.
    bitmap?.let { Image(it, contentDescription, modifier, contentScale = contentScale) }
}

fun main(args: Array<String>) {
    // The first argument must name a file whose top level is a JSON object. With no argument
    // first() throws, and jsonObject throws on an array or primitive.
    val definition = Json.parseToJsonElement(File(args.first()).readText()).jsonObject
    // Each action prints as one object per line, for example
    // {"name":"send","sourceComponentId":"filled","context":{"who":"Ada"}}.
    val surface = A2uiSurface(definition, Material3Catalog) { name, sourceId, context ->
        println(
            buildJsonObject {
                put("name", JsonPrimitive(name))
                put("sourceComponentId", JsonPrimitive(sourceId))
                put("context", context)
            },
        )
    }
    application {
        Window(onCloseRequest = ::exitApplication, title = "A2UI Material 3 example") {
            MaterialTheme {
                // Providing the Skia loader above the surface lets every renderer that reads
                // LocalA2uiImageLoader fetch images through it.
                CompositionLocalProvider(LocalA2uiImageLoader provides SkiaImageLoader) {
                    Surface(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                        surface.Content()
                    }
                }
            }
        }
    }
}
