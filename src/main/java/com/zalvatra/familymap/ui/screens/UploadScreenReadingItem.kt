package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zalvatra.familymap.data.upload.UploadUiState

/**
 * Wraps ReadingCard as a lazy-list item, passing it the full upload state.
 */
@Composable
internal fun LazyItemScope.UploadScreenReadingItem(
    state: UploadUiState
) {
    ReadingCard(state)
}
