/*
 * Names the two directions a gallery swipe can move through the photos.
 */
package com.zalvatra.familymap.ui.screens

internal enum class GallerySwipeDirection {
    PREVIOUS,
    NEXT,
}
