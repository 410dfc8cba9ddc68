package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.zalvatra.familymap.data.upload.UploadStage
import com.zalvatra.familymap.data.upload.UploadUiState

private class UploadScreenItemHeader(
    private val sheetPresentation: Boolean,
    private val state: UploadUiState,
    private val onDismissRequest: () -> Unit,
    private val actions: UploadScreenActions,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        // The sheet and full-screen layouts differ. The sheet keeps its own header with a dismiss
        // control. The full screen shows a large title or, in review, a header with reset.
        if (sheetPresentation) {
            // Dismissing is blocked only while uploading, so the sheet cannot be closed
            // mid-upload.
            UploadSheetHeader(
                dismissEnabled = state.stage != UploadStage.UPLOADING,
                onDismissRequest = onDismissRequest,
            )
            // The subtitle is hidden while reviewing.
            if (state.stage != UploadStage.REVIEW) {
                Text(
                    text = "사진 속 위치와 날짜를 자동으로 읽어와요",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            // In review, the title and subtitle give way to the review header, whose reset goes to
            // actions.onReset.
            if (state.stage == UploadStage.REVIEW) {
                ReviewHeader(onReset = actions.onReset)
            } else {
                Text(
                    text = "기억 남기기",
                    style = MaterialTheme.typography.displaySmall,
                )
                Text(
                    text = "사진 속 위치와 날짜를 자동으로 읽어와요",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
