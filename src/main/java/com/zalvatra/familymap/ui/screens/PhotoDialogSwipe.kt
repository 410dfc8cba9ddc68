/*
 * Adds up the horizontal drag of each gesture and, when the gesture ends, turns the total into a
 * previous or next callback.
 */
package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectPhotoSwipes(
    swipeThresholdPx: Float,
    onPrevious: (() -> Unit)?,
    onNext: (() -> Unit)?,
) {
    // Reset on start, end and cancel, so each gesture's total starts at zero.
    var totalDrag = 0f

    detectHorizontalDragGestures(
        onDragStart = { totalDrag = 0f },
        onDragEnd = {
            when (gallerySwipeDirection(totalDrag, swipeThresholdPx)) {
                // A null callback leaves that swipe with no effect.
                GallerySwipeDirection.PREVIOUS -> onPrevious?.invoke()
                GallerySwipeDirection.NEXT -> onNext?.invoke()
                null -> Unit
            }
            totalDrag = 0f
        },
        onDragCancel = { totalDrag = 0f },
    ) { change, dragAmount ->
        change.consume()
        // Consuming each change keeps other handlers from reacting to the same drag.
        totalDrag += dragAmount
    }
}
