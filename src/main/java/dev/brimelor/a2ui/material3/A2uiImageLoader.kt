package dev.brimelor.a2ui.material3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.Stable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

/**
 * Bridges the Image component to a platform's image-loading library, avoiding any dependency on one
 * from this module. Each app/platform provides an implementation.
 */
@Stable
fun interface A2uiImageLoader {
    /**
     * Runs inside composition, so an implementation may use remember and effects; the given
     * modifier carries the caller's layout.
     */
    @Composable
    fun Image(url: String, contentDescription: String?, contentScale: ContentScale, modifier: Modifier)
}

/** The app's [A2uiImageLoader]; null unless the app provides one. */
val LocalA2uiImageLoader: ProvidableCompositionLocal<A2uiImageLoader?> = staticCompositionLocalOf { null }

/** True for an http or https URL, the only kind handed to the image loader. */
fun String.isFetchable(): Boolean = startsWith("https://", ignoreCase = true) || startsWith("http://", ignoreCase = true)
