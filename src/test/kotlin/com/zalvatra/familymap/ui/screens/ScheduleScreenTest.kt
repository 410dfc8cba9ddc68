package com.zalvatra.familymap.ui.screens

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.zalvatra.familymap.FamilyMapApplication
import com.zalvatra.familymap.TestHost
import com.zalvatra.familymap.data.model.CreateItineraryRequest
import com.zalvatra.familymap.data.model.ItineraryDayWriteDto
import com.zalvatra.familymap.data.model.ItineraryStopWriteDto
import com.zalvatra.familymap.ui.schedule.ScheduleViewModel
import com.zalvatra.familymap.ui.scheduleActions
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The schedule tab as the app wires it: ScheduleScreen on ScheduleViewModel, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ScheduleScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<FamilyMapApplication>()
    private val repository get() = app.dataContainer.repository
    private val today = LocalDate.now(ZoneId.of("Asia/Seoul"))
    private lateinit var model: ScheduleViewModel

    @Before
    fun setUp() {
        TestHost.resetServerData()
        repository.login(TestHost.PASSCODE)
    }

    @Test
    fun editorAsksBeforeDiscardingMakesADayPerDateAddsSearchedPlacesMovesAStopAndSaves() {
        show()
        compose.onNodeWithContentDescription("새 일정").performClick()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("부산 가족여행")
        compose.onNodeWithContentDescription("편집 취소").performClick()
        compose.onNodeWithText("저장하지 않은 변경 사항이 있습니다").assertExists()
        compose.onNodeWithText("계속 편집").performClick()
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("부산")

        // The end date's picker: today + 2 gives three days.
        compose.onAllNodesWithText("${today.monthValue}월 ${today.dayOfMonth}일")[1].performClick()
        val end = today.plusDays(2)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(end.year, end.monthValue - 1, end.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        compose.onNodeWithText("3일차").assertExists()

        compose.onNodeWithText("네이버 검색으로 장소 추가").performClick()
        addSearchedPlace("해운대해수욕장")
        addSearchedPlace("자갈치시장")
        compose.onNodeWithText("자갈치시장").performClick()
        compose.onNodeWithContentDescription("위로").performClick()
        compose.onNodeWithText("저장").performClick()
        await { model.state.value.editor == null && !model.state.value.isSaving }
        compose.onNodeWithContentDescription("일정 목록으로").performClick()

        compose.onNodeWithText("부산 가족여행").assertExists()
        val saved = repository.itineraries().single()
        assertEquals(3, saved.days.size)
        assertEquals(listOf("자갈치시장", "해운대해수욕장"), saved.days.first().stops.map { it.name })
    }

    @Test
    fun completingWithOneVisitedStopMakesATripWithOnePlace() {
        seed()
        show()
        openDetail()
        compose.onNodeWithText("여행 완료하기").performClick()
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.onNodeWithText("완료").performClick()
        await { model.state.value.selected?.isCompleted == true }

        val trip = repository.trips().single()
        assertEquals(listOf("해운대해수욕장"), repository.places().filter { it.tripId == trip.id }.map { it.name })
        assertEquals(1, model.state.value.memoryRefreshSignal)
    }

    @Test
    fun deletingRemovesTheItinerary() {
        seed()
        show()
        openDetail()
        compose.onNodeWithText("일정 삭제").performClick()
        compose.onNodeWithText("삭제").performClick()
        await { model.state.value.selected == null && !model.state.value.isSaving }

        compose.onNodeWithText("부산 가족여행").assertDoesNotExist()
        assertEquals(emptyList<Any>(), repository.itineraries())
    }

    private fun show() {
        model = ScheduleViewModel(app)
        compose.setContent {
            val state by model.state.collectAsState()
            ScheduleScreen(
                scheduleState = state,
                actions = remember { model.scheduleActions() },
                onItineraryMapRequested = {},
                assistantAction = {},
                assistantItineraryAction = {},
                currentTrip = null,
                onTripArchiveRequested = {},
            )
        }
        await { !model.state.value.isLoading }
    }

    /** Runs the main looper between checks, so the view model's requests can post their results. */
    private fun await(condition: () -> Boolean) = compose.waitUntil(5_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun openDetail() {
        compose.onNodeWithText("부산 가족여행").performClick()
        await { model.state.value.selected != null && !model.state.value.isLoading }
    }

    private fun addSearchedPlace(name: String) {
        compose.onNodeWithText("예: 한라수목원 산책로").performTextInput(name)
        compose.onNodeWithContentDescription("장소 검색").performClick()
        await { model.state.value.searchResults.isNotEmpty() }
        compose.onNodeWithText("추가").performClick()
        compose.onNodeWithText("닫기").performClick()
    }

    private fun seed() {
        val stops = listOf("해운대해수욕장", "자갈치시장").mapIndexed { index, name ->
            ItineraryStopWriteDto(name = name, lat = 35.1, lng = 129.1, category = "NATURE", sourceType = "NAVER_LOCAL", position = index)
        }
        val day = ItineraryDayWriteDto(date = today.toString(), position = 0, stops = stops)
        repository.createItinerary(CreateItineraryRequest("seed", "부산 가족여행", "부산", today.toString(), today.toString(), days = listOf(day)))
    }
}
