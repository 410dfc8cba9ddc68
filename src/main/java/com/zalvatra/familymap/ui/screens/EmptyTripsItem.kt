package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The receiver is unused; it only limits calls to lazy list items.
 */
@Composable
private fun LazyItemScope.EmptyTripsItem(onUploadRequested: () -> Unit) {
    EmptyTripsCard(onUploadRequested = onUploadRequested)
}
