package com.zalvatra.familymap.ui.schedule

import androidx.test.core.app.ApplicationProvider
import com.zalvatra.familymap.FamilyMapApplication
import com.zalvatra.familymap.TestHost
import com.zalvatra.familymap.awaitMain
import org.junit.Assert.assertEquals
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
        TestHost.resetServerData()
        repository.login(TestHost.PASSCODE)
    }

    @Test
    fun itineraryWithoutTitleIsNotSaved() {
        val viewModel = ScheduleViewModel(app)
        awaitMain { !viewModel.state.value.isLoading }
        viewModel.beginCreate()
        // Without a title nothing is sent (saving and deleting run through ScheduleScreenTest).
        viewModel.save()
        assertEquals("일정 제목을 입력해 주세요.", viewModel.state.value.error)
        assertTrue(repository.itineraries().isEmpty())
    }
}
