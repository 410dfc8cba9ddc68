package com.zalvatra.familymap.ui.schedule

import androidx.test.core.app.ApplicationProvider
import com.zalvatra.familymap.FamilyMapApplication
import com.zalvatra.familymap.TestHost
import com.zalvatra.familymap.awaitMain
import com.zalvatra.familymap.ui.model.UiNaverPlace
import familymap.stubs.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScheduleViewModelTest {
    private val app: FamilyMapApplication get() = ApplicationProvider.getApplicationContext()
    private val repository get() = app.dataContainer.repository

    @Before
    fun signIn() {
        AndroidKeyStoreStandIn.install()
        TestHost.resetServerData()
        repository.login(TestHost.PASSCODE)
    }

    @Test
    fun newItineraryIsSavedWithItsStopThenDeleted() {
        val viewModel = ScheduleViewModel(app)
        awaitMain { !viewModel.state.value.isLoading }
        viewModel.beginCreate()
        // Without a title nothing is sent.
        viewModel.save()
        assertEquals("일정 제목을 입력해 주세요.", viewModel.state.value.error)

        viewModel.updateEditor(viewModel.state.value.editor!!.copy(title = "제주 가족여행", region = "제주"))
        viewModel.addSearchResult(UiNaverPlace("n-1", "성산일출봉", "ATTRACTION", "제주 서귀포시", "", 33.4581, 126.9425))
        viewModel.save()
        awaitMain { viewModel.state.value.message == "일정을 저장했습니다." }

        val saved = viewModel.state.value.selected!!
        assertNull(viewModel.state.value.editor)
        assertEquals("성산일출봉", saved.days.single().stops.single().name)
        assertEquals(listOf(saved.id), repository.itineraries().map { it.id })
        assertEquals(listOf(saved), viewModel.state.value.upcomingItineraries)

        viewModel.deleteSelected()
        awaitMain { viewModel.state.value.message == "일정을 삭제했습니다." }
        assertTrue(repository.itineraries().isEmpty())
        assertTrue(viewModel.state.value.itineraries.isEmpty())
        assertNull(viewModel.state.value.selected)
    }
}
