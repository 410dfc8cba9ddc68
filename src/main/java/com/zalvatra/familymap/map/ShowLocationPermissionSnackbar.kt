package com.zalvatra.familymap.map

import android.content.Context

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult

/**
 * Suspends until the snackbar is dismissed, times out or its action is tapped.
 */
private suspend fun showLocationPermissionSnackbar(
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    context: Context
) {
    val copy = currentLocationCopy(CurrentLocationIssue.PermissionDenied)
    val snackbarResult =
        bottomSheetScaffoldState.snackbarHostState.showSnackbar(
            message = copy.message,
            actionLabel = copy.actionLabel,
            withDismissAction = true,
            duration = SnackbarDuration.Long
        )
    // Only a tap on the action opens app settings; a dismiss or timeout does nothing.
    if (snackbarResult == SnackbarResult.ActionPerformed) {
        openAppSettings(context)
    }
}
