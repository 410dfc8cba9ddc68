package com.zalvatra.familymap.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.UploadScreenPickerItem(
    context: Context,
    mediaLocationPermission: ManagedActivityResultLauncher<String, Boolean>,
    actions: UploadScreenActions,
    photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    originalFilePicker: ManagedActivityResultLauncher<Array<String>, List<Uri>>
) {
    // Keyed on every captured value, so the cached lambda is rebuilt whenever a launcher or the
    // actions change and never calls a stale one.
    val onOpenPicker = remember(
        context,
        mediaLocationPermission,
        actions,
        photoPicker
    ) {
        {
            openPicker(
                context,
                mediaLocationPermission,
                actions,
                photoPicker
            )
        }
    }
    // Opens the document picker for any image type; this path skips openPicker, so the media
    // location permission is not requested here.
    val onPickOriginal = remember(originalFilePicker) {
        { originalFilePicker.launch(arrayOf("image/*")) }
    }
    StartCard(
        onOpenPicker,
        onPickOriginal
    )
}
