package com.zalvatra.familymap.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zalvatra.familymap.data.upload.PhotoClusterDraft

/**
 * Button that applies the current device location to this one cluster. The permission launcher,
 * message and pending-cluster states are handed on to useCurrentLocation unchanged.
 */
private class UploadScreenLocationButton(
    private val context: Context,
    private val actions: UploadScreenActions,
    private val currentLocationPermission: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    private val cluster: PhotoClusterDraft,
    private val confirmCurrentLocationCluster: MutableState<PhotoClusterDraft?>,
    private val localMessage: MutableState<String?>,
    private val pendingLocationCluster: MutableState<PhotoClusterDraft?>,
) {
    @Composable
    operator fun invoke() {
        // The confirmation is cleared before the call, so it is already dismissed whatever path
        // useCurrentLocation then takes.
        Button(
            onClick = {
                // Dismiss the confirmation before asking for the current location.
                confirmCurrentLocationCluster.value = null
                useCurrentLocation(
                    context = context,
                    actions = actions,
                    currentLocationPermission = currentLocationPermission,
                    localMessage = localMessage,
                    pendingLocationCluster = pendingLocationCluster,
                    cluster = cluster,
                )
            },
        ) {
            UploadScreenLocationButtonLabel()
        }
    }
}
