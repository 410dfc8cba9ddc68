/*
 * Offers exactly two image scale choices, with Crop at ordinal 0 and Fit at ordinal 1.
 */
package com.zalvatra.familymap.ui.components

enum class ImageScaleMode {
    Crop,
    Fit,
}
