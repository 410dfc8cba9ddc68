/*
 * Lists the upload flow's states, including separate ERROR and COMPLETE outcomes.
 */
package com.zalvatra.familymap.data.upload

enum class UploadStage {
    IDLE,
    READING,
    REVIEW,
    UPLOADING,
    ERROR,
    COMPLETE,
}
