/*
 * Shows an image whose bytes come from a caller-supplied suspend loader instead of a direct URL
 * fetch, decoding them off the main thread into a bitmap that feeds a painter.
 */
package com.zalvatra.familymap.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads an image's bytes through the app's signed-in client (the session cookie goes along).
typealias PhotoDataLoader = suspend (String) -> ByteArray?

/**
 * Shows the image at fileUrl, loaded through imageLoader and decoded here. Until the bytes arrive,
 * or when there are none, the space stays empty at the size the modifier gives.
 */
@Composable
fun AuthenticatedImage(
    fileUrl: String?,
    imageLoader: PhotoDataLoader,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    // produceState restarts whenever fileUrl or imageLoader changes, starting from null; a null or
    // blank URL yields null without calling the loader.
    val bitmap by produceState<ImageBitmap?>(null, fileUrl, imageLoader) {
        value = fileUrl?.takeIf { it.isNotBlank() }?.let { url ->
            val bytes = try {
                imageLoader(url)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (failed: Exception) {
                null
            }
            bytes?.let {
                // Bytes that do not decode as an image give a null bitmap, which draws the same as
                // having no bytes.
                withContext(Dispatchers.Default) { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
            }
        }
    }
    // A transparent painter stands in until there is a bitmap, and remember rebuilds the painter
    // only when the bitmap changes.
    Image(
        painter = remember(bitmap) { bitmap?.let(::BitmapPainter) ?: ColorPainter(Color.Transparent) },
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
    )
}
