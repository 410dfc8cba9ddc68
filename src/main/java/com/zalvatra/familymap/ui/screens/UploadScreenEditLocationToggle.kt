package com.zalvatra.familymap.ui.screens

import androidx.compose.runtime.MutableState
import com.zalvatra.familymap.data.upload.PhotoClusterDraft

private class UploadScreenEditLocationToggle(
    private val cluster: PhotoClusterDraft,
    private val editingLocationClusterId: MutableState<String?>,
) : Function1<Boolean, Unit> {
    /**
     * Checking makes this cluster the only one being edited. Unchecking clears editing for all
     * clusters.
     */
    override fun invoke(checked: Boolean) {
        editingLocationClusterId.value = if (checked) cluster.id else null
    }
}
