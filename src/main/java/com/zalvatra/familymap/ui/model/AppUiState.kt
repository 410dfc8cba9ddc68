package com.zalvatra.familymap.ui.model

import com.zalvatra.familymap.data.upload.UploadUiState

/**
 * Starts with isCheckingSession true and isLoggedIn false, so the UI can tell "session still
 * being checked" apart from "signed out".
 */
data class AppUiState(
    val isCheckingSession: Boolean = true,
    val isLoggedIn: Boolean = false,
    val isLoading: Boolean = false,
    val authMessage: String? = null,
    val loadError: String? = null,
    val selectedTab: MainTab = MainTab.MAP,
    val trips: List<UiTrip> = emptyList(),
    val places: List<UiPlace> = emptyList(),
    val photos: List<UiPhoto> = emptyList(),
    val stats: UiStats = UiStats(),
    val upload: UploadUiState = UploadUiState()
)
