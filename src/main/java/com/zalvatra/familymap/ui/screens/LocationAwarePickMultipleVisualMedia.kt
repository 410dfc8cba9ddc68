/*
 * Wraps the multiple visual media picker contract so every launch intent also asks for photo
 * location metadata, leaving the result parsing to the base contract.
 */
package com.zalvatra.familymap.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

class LocationAwarePickMultipleVisualMedia :
    ActivityResultContracts.PickMultipleVisualMedia() {
    /**
     * Builds the base picker intent first, then adds one extra to it.
     */
    override fun createIntent(
        context: Context,
        input: PickVisualMediaRequest,
    ): Intent =
        super.createIntent(context, input).apply {
            putExtra(REQUEST_LOCATION_METADATA_ACCESS, true)
        }
}
