/*
 * Holds the upload screen's state as an immutable snapshot. validationMessage runs its checks in a
 * fixed order and returns the first failure's message, and canSubmit is true only when there is
 * none.
 */
package com.zalvatra.familymap.data.upload

import java.util.UUID

data class UploadUiState(
    val clientImportId: String = UUID.randomUUID().toString(),
    val stage: UploadStage = UploadStage.IDLE,
    val photos: List<SelectedPhoto> = emptyList(),
    val clusters: List<PhotoClusterDraft> = emptyList(),
    val unassignedPhotoIds: List<String> = emptyList(),
    val tripMode: UploadTripMode = UploadTripMode.NEW,
    val tripDraft: TripDraft = TripDraft(),
    val existingTripId: String? = null,
    val readingDone: Int = 0,
    val readingTotal: Int = 0,
    val uploadDone: Int = 0,
    val failedPhotoIds: Set<String> = emptySet(),
    val mediaLocationPermissionDenied: Boolean = false,
    val errorMessage: String? = null,
    val completedTripId: String? = null,
) {
    val totalPhotos: Int get() = photos.size
    fun canSubmit(): Boolean = validationMessage() == null

    /**
     * Returns null when the state is valid. For example, with no photos it returns the photo
     * message even if the trip fields are also blank.
     */
    fun validationMessage(): String? {
        if (photos.isEmpty()) return "저장할 사진을 선택해 주세요."
        if (tripMode == UploadTripMode.EXISTING && existingTripId.isNullOrBlank()) {
            return "사진을 추가할 기존 여행을 선택해 주세요."
        }
        if (tripMode == UploadTripMode.NEW) {
            if (tripDraft.title.isBlank()) return "여행 제목을 입력해 주세요."
            if (tripDraft.region.isBlank()) return "여행 지역을 입력해 주세요."
            if (!tripDraft.startDate.isValidDate() || !tripDraft.endDate.isValidDate()) {
                return "여행 날짜를 YYYY-MM-DD 형식으로 입력해 주세요."
            }
            // This compares strings, which orders dates correctly only when both use the same
            // zero-padded YYYY-MM-DD form.
            if (tripDraft.endDate < tripDraft.startDate) {
                return "종료일은 시작일보다 빠를 수 없습니다."
            }
            tripDraft.reviewValidationMessage()?.let { return it }
        }
        // The cluster check runs in both trip modes, after any new-trip checks.
        validateLocatedClusters(clusters)?.let { return it }
        return null
    }
}
