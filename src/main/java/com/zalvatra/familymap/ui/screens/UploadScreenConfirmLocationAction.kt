package com.zalvatra.familymap.ui.screens

import androidx.compose.runtime.MutableState
import com.zalvatra.familymap.data.upload.PhotoClusterDraft

private class UploadScreenConfirmLocationAction(
    private val cluster: PhotoClusterDraft,
    private val confirmCurrentLocationCluster: MutableState<PhotoClusterDraft?>,
) : Function0<Unit> {
    /**
     * Marks this cluster for confirmation. The location button clears it again when pressed.
     */
    override fun invoke() {
        confirmCurrentLocationCluster.value = cluster
    }
}
