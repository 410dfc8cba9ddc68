package com.zalvatra.familymap.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zalvatra.familymap.data.upload.UploadUiState

/**
 * Lists the selected photos, with callbacks to remove one, add more through the picker, or pick
 * original files.
 */
@Composable
internal fun LazyItemScope.UploadScreenPhotosItem(
    state: UploadUiState,
    actions: UploadScreenActions,
    context: Context,
    mediaLocationPermission: ManagedActivityResultLauncher<String, Boolean>,
    photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    originalFilePicker: ManagedActivityResultLauncher<Array<String>, List<Uri>>
) {
    // The two launch callbacks match UploadScreenPickerItem. Each remember key list must name
    // every captured value, or a recomposed launcher would be missed.
    SelectedPhotosPanel(
        state.photos,
        actions.onPhotoRemoved,
        remember(context, mediaLocationPermission, actions, photoPicker) {
            {
                openPicker(
                    context,
                    mediaLocationPermission,
                    actions,
                    photoPicker
                )
            }
        },
        remember(originalFilePicker) {
            { originalFilePicker.launch(arrayOf("image/*")) }
        }
    )
}
