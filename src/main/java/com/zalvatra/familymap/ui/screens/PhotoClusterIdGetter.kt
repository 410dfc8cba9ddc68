package com.zalvatra.familymap.ui.screens

import com.zalvatra.familymap.data.upload.PhotoClusterDraft

/**
 * A single shared function reference, so every use passes the same key getter.
 */
internal val PhotoClusterIdGetter: (PhotoClusterDraft) -> String = PhotoClusterDraft::id
