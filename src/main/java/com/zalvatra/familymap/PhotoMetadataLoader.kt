package com.zalvatra.familymap

import android.net.Uri

/**
 * Binds the uri so metadata reading runs as a no-argument call.
 */
private class PhotoMetadataLoader(
    private val viewModel: MainViewModel,
    private val uri: Uri,
) {
    suspend operator fun invoke() = viewModel.container.photoMetadataReader.read(uri)
}
