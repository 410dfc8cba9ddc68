package com.zalvatra.familymap.ui.screens

// Default content type for list items: every item yields null.
internal val UploadScreenNullKey: (Any?) -> Any? = { null }
