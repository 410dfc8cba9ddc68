/*
 * Robolectric Compose tests that drive the schedule tab of the signed-in app by tapping and
 * reading visible text, then check both the screen and the repository. Each test seeds itineraries
 * in the block given to launchSignedIn and opens the tab through openScheduleTab or openItinerary.
 * It ends by comparing repository.itineraries(), trips() or places() with what was entered. Every
 * helper waits for a text that proves the next screen is up before it returns.
 * TestHost.unavailable is shared state: a request key added to it keeps failing until the same
 * test removes it.
 */
package com.zalvatra.familymap.ui.screens

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.naver.maps.map.shownMarkers
import com.zalvatra.familymap.TestHost
import com.zalvatra.familymap.awaitFrames
import com.zalvatra.familymap.awaitText
import com.zalvatra.familymap.data.model.ItineraryStopWriteDto
import com.zalvatra.familymap.launchSignedIn
import com.zalvatra.familymap.mapView
import com.zalvatra.familymap.seedItinerary
import com.zalvatra.familymap.testApp
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The schedule jobs (15-20) through MainActivity's bottom bar tab 일정, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ScheduleJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val repository get() = testApp.dataContainer.repository
    /**
     * Taken in the Asia/Seoul zone so seeded start dates and the expected date labels follow the
     * Seoul calendar day, whatever the JVM's default zone; an itinerary starting on it is shown as
     * D-DAY.
     */
    private val today = LocalDate.now(ZoneId.of("Asia/Seoul"))

    @Test
    fun listRetriesAfterALoadErrorShowsUpcomingAndPastAndTheDetailShowsEachDaysTimeline() {
        launchSignedIn {
            // Each list is one day: this itinerary has one stop on day 1 and one on day 2, which
            // the detail view later shows day by day.
            seedItinerary("부산 가족여행", today, listOf("해운대해수욕장"), listOf("자갈치시장"))
            // Starting in 2024, this one lands among past trips, giving the past count of 1
            // checked below.
            seedItinerary("제주 봄 여행", LocalDate.of(2024, 4, 1), listOf("성산일출봉"))
            // Keys are the method and path of a request; while this one is listed, the first list
            // load fails and the error message appears.
            TestHost.unavailable += "GET api/itineraries"
        }.use {
            openScheduleTab()
            compose.awaitText("일정을 불러오지 못했습니다.")
            compose.onNodeWithText("부산 가족여행").assertDoesNotExist()

            TestHost.unavailable -= "GET api/itineraries"
            compose.onNodeWithText("다시 시도").performClick()
            compose.awaitText("부산 가족여행")
            compose.onNodeWithText("일정을 불러오지 못했습니다.").assertDoesNotExist()
            compose.onNodeWithText("D-DAY").assertExists()
            compose.onNodeWithText("지난 여행 1").assertExists()
            compose.onNodeWithText("제주 봄 여행").assertExists()

            // The detail view starts on day 1, so only day 1's stop is present until the day-2 tab
            // is tapped.
            compose.onNodeWithText("부산 가족여행").performClick()
            compose.awaitText("해운대해수욕장")
            compose.onNodeWithText("자갈치시장").assertDoesNotExist()
            compose.onNodeWithText("2일차").performClick()
            compose.awaitText("자갈치시장")
            compose.onNodeWithText("해운대해수욕장").assertDoesNotExist()
        }
    }

    @Test
    fun newItineraryNeedsATitleThenSavesItsDatesDaysAndSearchedPlaces() {
        launchSignedIn().use {
            openScheduleTab()
            compose.onNodeWithContentDescription("새 일정").performClick()
            compose.awaitText("네이버 검색으로 장소 추가")

            // Without a title nothing is sent.
            compose.onNodeWithText("저장").performClick()
            // An empty title stops the save at the form: the validation message shows and the
            // repository stays empty.
            compose.awaitText("일정 제목을 입력해 주세요.")
            assertEquals(emptyList<Any>(), repository.itineraries())

            // Text fields are taken by position: index 0 is the title and index 1 the region, as
            // the saved title and region asserted below show.
            compose.onAllNodes(hasSetTextAction())[0].performTextInput("부산 가족여행")
            compose.onAllNodes(hasSetTextAction())[1].performTextInput("부산")
            // The end date's picker: today + 2 gives three days.
            compose.onAllNodesWithText("${today.monthValue}월 ${today.dayOfMonth}일")[1].performClick()
            // The second node with today's label is the end-date button, both dates starting at
            // today; moving the end to today + 2 gives the days today, +1 and +2.
            val end = today.plusDays(2)
            (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
                // DatePickerDialog counts months from 0, so June is passed as 5.
                updateDate(end.year, end.monthValue - 1, end.dayOfMonth)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            compose.awaitText("3일차")

            compose.onNodeWithText("네이버 검색으로 장소 추가").performClick()
            // The editor opens on day 1, so this place goes there; the day argument only shapes
            // the expected confirmation text.
            addSearchedPlace("해운대해수욕장", day = 1)
            compose.onNodeWithText("2일차").performClick()
            addSearchedPlace("자갈치시장", day = 2)
            compose.onNodeWithText("저장").performClick()
            compose.awaitText("일정을 저장했습니다.")

            val saved = repository.itineraries().single()
            assertEquals(listOf("부산 가족여행", "부산", today.toString(), end.toString()), listOf(saved.title, saved.region, saved.startDate, saved.endDate))
            assertEquals((0..2).map { today.plusDays(it.toLong()).toString() }, saved.days.map { it.date })
            assertEquals(listOf(listOf("해운대해수욕장"), listOf("자갈치시장"), emptyList()), saved.days.map { day -> day.stops.map { it.name } })
            // This latitude comes from the search result picked in addSearchedPlace, not from
            // anything typed here.
            assertEquals(35.1587, saved.days[0].stops.single().lat, 1e-6)

            compose.onNodeWithText("닫기").performClick()
            compose.onNodeWithContentDescription("일정 목록으로").performClick()
            compose.awaitText("다가오는 여행")
            compose.onNodeWithText("부산 가족여행").assertExists()
        }
    }

    @Test
    fun editingAsksBeforeDiscardingThenSavesAnUpdatedMovedAndRemovedStop() {
        launchSignedIn { seedItinerary("부산 가족여행", today, listOf("해운대해수욕장", "자갈치시장", "감천문화마을")) }.use {
            openScheduleTab()
            compose.awaitText("✏ 편집")
            compose.onNodeWithText("✏ 편집").performClick()
            compose.awaitText("일정 수정")

            // A change, then back: the dialog asks, and discarding leaves the itinerary as it was.
            compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("부산 겨울 여행")
            // The same text serves as the back icon's content description here and as the dialog's
            // discard button two lines down.
            compose.onNodeWithContentDescription("편집 취소").performClick()
            compose.awaitText("저장하지 않은 변경 사항이 있습니다")
            compose.onNodeWithText("편집 취소").performClick()
            compose.awaitText("장소 추가")
            compose.onNodeWithText("부산 가족여행").assertExists()
            assertEquals("부산 가족여행", repository.itineraries().single().title)

            compose.onNodeWithText("장소 추가").performClick()
            compose.awaitText("일정 수정")
            compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("부산 겨울 여행")
            // Selecting a stop then tapping up moves it one place earlier, so the order becomes
            // 자갈치시장, 해운대해수욕장, 감천문화마을; then 감천문화마을 is deleted and a memo goes on 해운대해수욕장, giving
            // the pairs asserted at the end.
            compose.onNodeWithText("자갈치시장").performClick()
            compose.onNodeWithContentDescription("위로").performClick()
            compose.onNodeWithText("감천문화마을").performClick()
            compose.onNodeWithText("삭제").performClick()
            compose.onNodeWithText("해운대해수욕장").performClick()
            compose.onNodeWithText("메모").performTextInput("일출 보기")
            // Back again, but this time the editing goes on.
            compose.onNodeWithContentDescription("편집 취소").performClick()
            compose.awaitText("저장하지 않은 변경 사항이 있습니다")
            compose.onNodeWithText("계속 편집").performClick()
            compose.onNodeWithText("저장").performClick()
            compose.awaitText("일정을 저장했습니다.")

            compose.onNodeWithText("부산 겨울 여행").assertExists()
            compose.onNodeWithText("일출 보기").assertExists()
            compose.onNodeWithText("감천문화마을").assertDoesNotExist()
            val saved = repository.itineraries().single()
            assertEquals("부산 겨울 여행", saved.title)
            assertEquals(listOf("자갈치시장" to null, "해운대해수욕장" to "일출 보기"), saved.days.single().stops.map { it.name to it.memo })
        }
    }

    @Test
    fun deletingAnItineraryRemovesItFromTheListAndTheServer() {
        launchSignedIn { seedItinerary("부산 가족여행", today, listOf("해운대해수욕장")) }.use {
            openItinerary("부산 가족여행")
            compose.onNodeWithText("일정 삭제").performClick()
            compose.awaitText("이 일정을 삭제할까요? 삭제한 일정은 되돌릴 수 없습니다.")
            // onNodeWithText matches the whole text by default, so this finds the dialog's confirm
            // button and not the 일정 삭제 button.
            compose.onNodeWithText("삭제").performClick()
            compose.awaitText("일정을 삭제했습니다.")

            compose.onNodeWithText("다가오는 여행").assertExists()
            compose.onNodeWithText("부산 가족여행").assertDoesNotExist()
            assertEquals(emptyList<Any>(), repository.itineraries())
        }
    }

    @Test
    fun completingATripMakesATripOfTheVisitedStopsThatTheScheduleAndTheMapThenShow() {
        launchSignedIn { seedItinerary("부산 가족여행", today, listOf("해운대해수욕장", "자갈치시장")) }.use { scenario ->
            openItinerary("부산 가족여행")
            compose.onNodeWithText("여행 완료하기").performClick()
            compose.awaitText("방문함")
            // Toggle index 1 is the second stop, 자갈치시장, which the content-description check below
            // confirms.
            compose.onAllNodes(isToggleable())[1].performClick()
            compose.awaitText("방문 안 함")
            compose.onNodeWithContentDescription("자갈치시장, 방문 안 함").assertExists()
            compose.onNodeWithText("완료").performClick()
            compose.awaitText("방문한 장소를 추억으로 옮겼습니다.")

            val trip = repository.trips().single()
            assertEquals("부산 가족여행", trip.title)
            // Only stops left as visited become places of the new trip, so 해운대해수욕장 alone is kept.
            assertEquals(listOf("해운대해수욕장"), repository.places().filter { it.tripId == trip.id }.map { it.name })

            // The family's memories are loaded again: the schedule offers the new trip, the map its place.
            compose.onNodeWithText("닫기").performClick()
            compose.onNodeWithContentDescription("일정 목록으로").performClick()
            compose.awaitText("부산 가족여행 기록 정리하기")
            compose.onNodeWithText("지난 여행 1").assertExists()
            compose.onNodeWithText("지도").performClick()
            val map = compose.mapView(scenario)
            compose.awaitFrames { map.shownMarkers().size == 1 }
        }
    }

    private fun openScheduleTab() {
        compose.awaitText("일정")
        compose.onNodeWithText("일정").performClick()
        compose.awaitText("다가오는 여행")
    }

    private fun openItinerary(title: String) {
        openScheduleTab()
        compose.awaitText(title)
        compose.onNodeWithText(title).performClick()
        compose.awaitText("일정 삭제")
    }

    /**
     * Finds the search input by its placeholder and adds the result through its single 추가 button,
     * since onNodeWithText fails when that text is on no node or on several; the result sheet is
     * closed before returning.
     */
    private fun addSearchedPlace(name: String, day: Int) {
        compose.onNodeWithText("예: 한라수목원 산책로").performTextInput(name)
        compose.onNodeWithContentDescription("장소 검색").performClick()
        compose.awaitText("추가")
        compose.onNodeWithText("추가").performClick()
        compose.awaitText("${name}을(를) ${day}일차에 추가했습니다.")
        compose.onNodeWithText("닫기").performClick()
    }

    /** An itinerary of one day per list of stop names, from start on, as the family's server holds it. */
    private fun seedItinerary(title: String, start: LocalDate, vararg days: List<String>) {
        // Latitude grows by 0.05 per position within a day, so stops sit at 35.10, 35.15, 35.20
        // and so on, while longitude stays 129.1; positions restart at 0 each day.
        val stops = days.map { names ->
            names.mapIndexed { position, name ->
                ItineraryStopWriteDto(name = name, lat = 35.1 + position * 0.05, lng = 129.1, category = "NATURE", sourceType = "NAVER_LOCAL", position = position)
            }
        }
        // The region argument makes this resolve to the imported seedItinerary rather than to this
        // member, spreading the days into its vararg.
        seedItinerary(title, "부산", start, *stops.toTypedArray())
    }
}
