package com.zalvatra.familymap

import com.zalvatra.familymap.data.upload.ImportCommitRequest

/**
 * Binds the commit request so the commit runs as a no-argument call.
 */
private class ImportCommitter(
    private val viewModel: MainViewModel,
    private val commitRequest: ImportCommitRequest,
) {
    suspend operator fun invoke() = viewModel.container.repository.commitImport(commitRequest)
}
