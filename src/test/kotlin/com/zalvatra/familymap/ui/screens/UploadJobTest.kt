/*
 * Robolectric Compose tests of the upload sheet opened from the main screen's bar button. Photos
 * are chosen through PhotoPickerStandIn, edited into places and saved to a new or an existing
 * trip, then checked on screen and in the repository's trips, places and photos.
 * openSheetAndTapPick goes up to the started picker request and hands back the activity that
 * PhotoPickerStandIn.answer needs. The first test holds back one photo's input stream with a latch
 * to see the progress state; the second fails the upload through TestHost.unavailable, retries,
 * and starts a second import.
 */
package com.zalvatra.familymap.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.zalvatra.familymap.MainActivity
import com.zalvatra.familymap.SeedPlace
import com.zalvatra.familymap.TestHost
import com.zalvatra.familymap.answerPermissionPrompt
import com.zalvatra.familymap.awaitText
import com.zalvatra.familymap.launchSignedIn
import com.zalvatra.familymap.seedTrip
import com.zalvatra.familymap.testApp
import familymap.stubs.PhotoPickerStandIn
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 14 and the bar's "+" (job 4): the upload sheet as a person uses it, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class UploadJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Files from PhotoPickerStandIn's photo folder; answering the picker with them hands out their
     * file Uris.
     */
    private val seoul = PhotoPickerStandIn.photo("seoul.jpg")
    private val jeju = PhotoPickerStandIn.photo("jeju.jpg")
    private val busan = PhotoPickerStandIn.photo("busan.jpg")
    private val repository get() = testApp.dataContainer.repository

    /**
     * Waits for a main-screen label, opens the sheet and taps pick; the activity is captured with
     * onActivity, which runs on the main thread before returning, so the lateinit value is set by
     * the time it is returned.
     */
    private fun ActivityScenario<MainActivity>.openSheetAndTapPick(): MainActivity {
        compose.awaitText("통계")
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "업로드 시트 열기")).performClick()
        compose.awaitText("사진 고르기")
        compose.onNodeWithText("사진 고르기").performClick()
        lateinit var activity: MainActivity
        onActivity { activity = it }
        return activity
    }

    /**
     * Picks the index-th editable node carrying the label text, so fields with the same label, one
     * per place, are told apart by position.
     */
    private fun type(label: String, text: String, index: Int = 0) =
        compose.onAllNodes(hasText(label) and hasSetTextAction())[index].performTextInput(text)

    @Test
    fun plusPicksPhotosThatBecomeEditedPlacesOfANewTripShownInTheGallery() {
        launchSignedIn().use { scenario ->
            val activity = scenario.openSheetAndTapPick()
            // The person refuses the media-location request; the picker opens all the same.
            assertEquals(listOf(Manifest.permission.ACCESS_MEDIA_LOCATION), compose.answerPermissionPrompt(activity, PackageManager.PERMISSION_DENIED))
            // Jeju's photo opens only when the test lets it, like a photo still coming from the cloud.
            val jejuArrived = CountDownLatch(1)
            // Reading jeju.jpg blocks on the latch, so the import stalls after the first photo and
            // the progress text 1 / 3장 stays up until the countdown below.
            shadowOf(testApp.contentResolver).registerInputStreamSupplier(Uri.fromFile(jeju.absoluteFile)) {
                jejuArrived.await()
                jeju.inputStream()
            }
            PhotoPickerStandIn.answer(activity, listOf(seoul, jeju, busan))
            compose.awaitText("1 / 3장")
            compose.onNodeWithText("사진 정보를 읽고 있어요").assertExists()
            jejuArrived.countDown()
            compose.awaitText("고른 사진 3장")
            compose.onNodeWithText("미디어 위치 권한을 허용해 주세요", substring = true).assertExists()
            compose.onAllNodes(hasText("장소 이름") and hasSetTextAction()).assertCountEquals(3)

            // Far apart, each photo is its own place; removing Jeju's takes its place with it.
            compose.onAllNodesWithContentDescription("사진 빼기")[1].performClick()
            compose.awaitText("고른 사진 2장")
            compose.onAllNodes(hasText("장소 이름") and hasSetTextAction()).assertCountEquals(2)

            // With Jeju's place gone, index 0 is Seoul's place and index 1 Busan's, matching the
            // names asserted against seoul.jpg and busan.jpg below.
            type("장소 이름", "서울 시청", 0)
            type("장소 이름", "해운대", 1)
            compose.onAllNodesWithText("카페")[0].performClick()
            compose.onAllNodes(isToggleable())[0].performClick()
            // onNode needs exactly one latitude field; the new value is then awaited in the
            // location summary before going on.
            compose.onNode(hasText("위도") and hasSetTextAction()).performTextReplacement("37.57")
            compose.awaitText("위치 37.57, ", substring = true)
            type("여행 제목", "바다와 도시")
            type("지역", "전국")
            compose.onNodeWithText("여행에 저장하기").performClick()
            // The app turns to the gallery, reloaded with the new trip.
            compose.awaitText("2장 · 2025.6")
            compose.onNodeWithText("바다와 도시").assertExists()

            val trip = repository.trips().single()
            assertEquals("바다와 도시" to "전국", trip.title to trip.region)
            val places = repository.places().filter { it.tripId == trip.id }.associateBy { it.name }
            assertEquals(setOf("서울 시청", "해운대"), places.keys)
            assertEquals("CAFE", places.getValue("서울 시청").category)
            assertEquals(37.57, places.getValue("서울 시청").lat, 1e-6)
            val photos = repository.photos().associate { it.originalName to it.placeId }
            // jeju.jpg has no entry: removing it from the sheet kept it from being uploaded.
            assertEquals(mapOf("seoul.jpg" to places.getValue("서울 시청").id, "busan.jpg" to places.getValue("해운대").id), photos)
        }
    }

    @Test
    fun aFailedUploadToAnExistingTripIsRetriedThenTheSheetStartsAgain() {
        launchSignedIn {
            // Allowed before: the app opens the picker without asking.
            shadowOf(testApp).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION)
            // The seeded place carries one photo, the only photo the repository holds until an
            // upload succeeds.
            seedTrip("제주 바다 여행", "제주", "2024-05-01", SeedPlace("성산일출봉", 33.46, 126.94, "NATURE", photos = 1))
        }.use { scenario ->
            PhotoPickerStandIn.answer(scenario.openSheetAndTapPick(), listOf(jeju))
            compose.awaitText("고른 사진 1장")
            type("장소 이름", "제주 시내")
            compose.onNodeWithText("기존 여행에 추가").performClick()
            compose.onNodeWithText("여행 고르기").performClick()
            compose.onNodeWithText("2024-05-01 ~ 2024-05-01 · 제주").performClick()

            TestHost.unavailable += "POST api/photos/upload"
            compose.onNodeWithText("여행에 저장하기").performClick()
            compose.awaitText("1장 업로드에 실패했습니다", substring = true)
            // Still only the seeded photo: the failed upload stored nothing.
            assertEquals(1, repository.photos().size)

            TestHost.unavailable -= "POST api/photos/upload"
            compose.onNodeWithText("다시 시도").performClick()
            compose.awaitText("여행에 저장했어요. 갤러리에서 볼 수 있어요.")
            val trip = repository.trips().single()
            val place = repository.places().single { it.name == "제주 시내" }
            assertEquals(trip.id, place.tripId)
            assertEquals(listOf(jeju.name), repository.photos().filter { it.placeId == place.id }.map { it.originalName })

            // "추가" after saving starts a new import into the same trip, not a replay of the last one.
            compose.onNodeWithText("추가").performClick()
            // Tapping 추가 opened the picker straight away, so the request is answered without going
            // through the sheet's pick button.
            scenario.onActivity { PhotoPickerStandIn.answer(it, listOf(busan)) }
            compose.awaitText("여행에 저장하기")
            type("장소 이름", "해운대")
            compose.onNodeWithText("여행에 저장하기").performClick()
            compose.awaitText("여행에 저장했어요. 갤러리에서 볼 수 있어요.")
            assertEquals(trip.id, repository.places().single { it.name == "해운대" }.tripId)

            // Starting a new memory clears the sheet back to picking, so no count of chosen photos
            // is left.
            compose.onNodeWithText("새 기억 남기기").performClick()
            compose.awaitText("여행 사진을 골라 주세요")
            compose.onNodeWithText("고른 사진", substring = true).assertDoesNotExist()
        }
    }
}
