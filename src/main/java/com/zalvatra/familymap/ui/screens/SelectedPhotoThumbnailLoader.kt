package com.zalvatra.familymap.ui.screens

import android.content.Context
import android.graphics.Bitmap
import com.zalvatra.familymap.data.upload.SelectedPhoto
import kotlinx.coroutines.CoroutineScope

private class SelectedPhotoThumbnailLoader(
    private val context: Context,
    private val photo: SelectedPhoto,
) {
    /**
     * Reads the thumbnail from the photo's selected URI. The result may be null.
     */
    suspend operator fun invoke(coroutineScope: CoroutineScope): Bitmap? {
        return loadLocalThumbnail(context, photo.selectedUri)
    }
}
