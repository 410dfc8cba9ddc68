/*
 * Checks UploadUiState.validationMessage(), which returns the first problem as a message for the
 * user or null, together with canSubmit(). Every case also requires canSubmit() to agree with the
 * message. Starting from a valid new-trip state, each case breaks one field with copy().
 */
package com.zalvatra.familymap.data.upload

import android.app.Application
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UploadUiStateTest {
    private val photo = Uri.parse("content://media/external/images/media/1").let { uri ->
        SelectedPhoto("p1", uri, uri, "a.jpg", "image/jpeg", 10L, null, null, null, MetadataAccess.ORIGINAL)
    }
    private val cluster = PhotoClusterDraft(
        id = "c1", photoIds = listOf("p1"), name = "경복궁", visitDate = "2025-06-04", visitTime = "15:40",
        latitude = "37.5796", longitude = "126.977",
    )
    private val ready = UploadUiState(
        photos = listOf(photo),
        clusters = listOf(cluster),
        tripDraft = TripDraft(title = "서울 나들이", region = "서울", startDate = "2025-06-04", endDate = "2025-06-05"),
    )

    /**
     * Each call also asserts that canSubmit() is true exactly when there is no message.
     */
    private fun message(state: UploadUiState): String? = state.validationMessage().also {
        assertEquals(it == null, state.canSubmit())
    }

    @Test
    fun newTripDraftIsChecked() {
        assertNull(message(ready))
        assertEquals("저장할 사진을 선택해 주세요.", message(ready.copy(photos = emptyList())))
        assertEquals("여행 제목을 입력해 주세요.", message(ready.copy(tripDraft = ready.tripDraft.copy(title = " "))))
        assertEquals("여행 지역을 입력해 주세요.", message(ready.copy(tripDraft = ready.tripDraft.copy(region = ""))))
        // A date that does not exist on the calendar fails the format check, just as a malformed
        // date would.
        assertEquals(
            "여행 날짜를 YYYY-MM-DD 형식으로 입력해 주세요.",
            message(ready.copy(tripDraft = ready.tripDraft.copy(endDate = "2025-02-30"))),
        )
        assertEquals(
            "종료일은 시작일보다 빠를 수 없습니다.",
            message(ready.copy(tripDraft = ready.tripDraft.copy(endDate = "2025-06-03"))),
        )
        // 1001 characters is one over the limit.
        assertEquals(
            "여행 후기는 1000자 이내로 입력해 주세요.",
            message(ready.copy(tripDraft = ready.tripDraft.copy(review = "가".repeat(1001)))),
        )
    }

    @Test
    fun existingTripSkipsTheDraftButNotTheClusters() {
        // In EXISTING mode the empty trip draft is not checked, but a trip must be chosen.
        val existing = ready.copy(tripMode = UploadTripMode.EXISTING, tripDraft = TripDraft())
        assertEquals("사진을 추가할 기존 여행을 선택해 주세요.", message(existing))
        assertTrue(existing.copy(existingTripId = "t1").canSubmit())
        // The cluster checks still apply once a trip is chosen, and this name is refused with a
        // request for a place name.
        assertEquals(
            "각 위치 카드에서 지도에 표시할 장소 이름을 입력해 주세요.",
            message(existing.copy(existingTripId = "t1", clusters = listOf(cluster.copy(name = "장소 3")))),
        )
        // 24:00 is out of range, and the message names the cluster by its name.
        assertEquals(
            "경복궁의 방문 날짜 또는 시간을 확인해 주세요.",
            message(ready.copy(clusters = listOf(cluster.copy(visitTime = "24:00")))),
        )
        // A cluster without coordinates is not checked: its photos go unassigned.
        assertNull(message(ready.copy(clusters = listOf(cluster.copy(name = "", latitude = "")))))
    }
}
