package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.zalvatra.familymap.data.upload.PhotoClusterDraft
import com.zalvatra.familymap.data.upload.UploadUiState

class ClusterItemContent(
    private val items: List<PhotoClusterDraft>,
    private val state: UploadUiState,
    private val editingLocationClusterId: MutableState<String?>,
    private val actions: UploadScreenActions,
    private val confirmCurrentLocationCluster: MutableState<PhotoClusterDraft?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // The caller gave no change info for scope, so the composer is asked: 4 marks it changed,
        // 2 unchanged.
        if (changed and 6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        // Same check for index in the next bit field: 32 changed, 16 unchanged.
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skips only when the composer allows it and the flags report scope and index unchanged,
        // which is 146 under mask 147.
        if (dirty and 147 == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
            )
        }
        val cluster = items[index]
        // Each startReplaceGroup must be closed by its own endReplaceGroup, with nested groups
        // ending in reverse order.
        composer.startReplaceGroup(-2095398960)
        // Rebuilt on every pass; when photos share a clientPhotoId, the last one wins.
        val selectedById = state.photos.associateBy { it.clientPhotoId }
        // Photos of the cluster that are unknown or carry no GPS position
        val missingLocationCount = cluster.photoIds.count { photoId ->
            val selected = selectedById[photoId]
            selected == null || !selected.hasGps
        }
        val isEditingLocation = editingLocationClusterId.value == cluster.id

        composer.startReplaceGroup(2010630011)
        // Rebuilt when the holder or the cluster instance changes, so a reused list slot never
        // writes another cluster's id.
        val editInvalid = composer.changed(editingLocationClusterId) or composer.changedInstance(cluster)
        var rememberedEdit = composer.rememberedValue()
        if (editInvalid || rememberedEdit === Composer.Empty) {
            rememberedEdit = { editing: Boolean ->
                editingLocationClusterId.value = if (editing) cluster.id else null
            }
            composer.updateRememberedValue(rememberedEdit)
        }
        @Suppress("UNCHECKED_CAST")
        val onEditLocation = rememberedEdit as (Boolean) -> Unit
        composer.endReplaceGroup()

        val onClusterChanged: (PhotoClusterDraft) -> Unit = actions.onClusterChanged

        composer.startReplaceGroup(2010638047)
        // Keyed on the cluster instance only, so it always captures the cluster now at this index.
        val confirmInvalid = composer.changedInstance(cluster)
        var rememberedConfirm = composer.rememberedValue()
        if (confirmInvalid || rememberedConfirm === Composer.Empty) {
            rememberedConfirm = {
                confirmCurrentLocationCluster.value = cluster
            }
            composer.updateRememberedValue(rememberedConfirm)
        }
        @Suppress("UNCHECKED_CAST")
        val onConfirmCurrentLocation = rememberedConfirm as () -> Unit
        composer.endReplaceGroup()

        ClusterCard(
            cluster,
            missingLocationCount,
            isEditingLocation,
            onEditLocation,
            onClusterChanged,
            onConfirmCurrentLocation,
            composer,
            0
        )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
