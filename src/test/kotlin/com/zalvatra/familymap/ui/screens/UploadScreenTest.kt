package com.zalvatra.familymap.ui.screens

import android.Manifest
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.zalvatra.familymap.FamilyMapApplication
import com.zalvatra.familymap.MainViewModel
import com.zalvatra.familymap.TestHost
import com.zalvatra.familymap.data.upload.UploadStage
import com.zalvatra.familymap.ui.theme.FamilyMapTheme
import familymap.stubs.PhotoPickerStandIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The upload flow through UploadScreen wired to MainViewModel, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class UploadScreenTest {
    @get:Rule val composeRule = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val temp = TemporaryFolder()

    private val app get() = composeRule.activity.application as FamilyMapApplication
    private lateinit var viewModel: MainViewModel

    @Before
    fun signInAndShowUpload() {
        TestHost.start()
        TestHost.resetServerData()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION)
        viewModel = MainViewModel(app)
        composeRule.setContent {
            val state by viewModel.state.collectAsState()
            val actions = remember {
                UploadScreenActions(
                    onPhotosSelected = viewModel::selectUploadPhotos,
                    onPhotoRemoved = viewModel::removeUploadPhoto,
                    onMediaLocationPermission = { granted -> viewModel.setMediaLocationPermissionDenied(!granted) },
                    onTripModeChanged = viewModel::updateUploadTripMode,
                    onTripDraftChanged = viewModel::updateUploadTripDraft,
                    onExistingTripChanged = viewModel::updateExistingUploadTrip,
                    onClusterChanged = viewModel::updateUploadCluster,
                    onSubmit = viewModel::submitUpload,
                    onRetry = viewModel::retryUpload,
                    onReset = viewModel::resetUpload,
                )
            }
            FamilyMapTheme { UploadScreen(state.upload, state.trips, actions) }
        }
        viewModel.login(TestHost.PASSCODE)
        awaitMain { viewModel.state.value.isLoggedIn && !viewModel.state.value.isLoading }
    }

    private fun pick(vararg files: File) {
        composeRule.onNodeWithText("사진 고르기").performClick()
        PhotoPickerStandIn.answer(composeRule.activity, files.toList())
        awaitStage(UploadStage.REVIEW)
    }

    private fun awaitStage(stage: UploadStage) = awaitMain { viewModel.state.value.upload.stage == stage }

    /** Runs the main looper, where the view model resumes after its IO calls, until [condition] holds. */
    private fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "not met in time: ${viewModel.state.value.upload}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        composeRule.waitForIdle()
    }

    private fun type(label: String, text: String, index: Int = 0) =
        composeRule.onAllNodes(hasText(label) and hasSetTextAction())[index].performTextInput(text)

    @Test
    fun farApartPhotosBecomePlacesAndTheTitleGatesTheSubmitThatMakesTheTrip() {
        pick(PhotoPickerStandIn.photo("seoul.jpg"), PhotoPickerStandIn.photo("busan.jpg"))
        composeRule.onAllNodes(hasText("장소 이름") and hasSetTextAction()).assertCountEquals(2)
        type("장소 이름", "서울 시청", 0)
        type("장소 이름", "해운대", 1)
        type("지역", "전국")

        // An empty title names what is missing and keeps the upload from starting.
        composeRule.onNodeWithText("여행 제목을 입력해 주세요.").assertExists()
        composeRule.onNodeWithText("여행에 저장하기").assertIsNotEnabled()

        type("여행 제목", "바다와 도시")
        composeRule.onNodeWithText("여행에 저장하기").assertIsEnabled().performClick()
        awaitStage(UploadStage.COMPLETE)

        val repository = app.dataContainer.repository
        val trip = repository.trips().single()
        assertEquals("바다와 도시", trip.title)
        val places = repository.places().filter { it.tripId == trip.id }
        assertEquals(setOf("서울 시청", "해운대"), places.map { it.name }.toSet())
        val photos = repository.photos()
        assertEquals(setOf("seoul.jpg", "busan.jpg"), photos.map { it.originalName }.toSet())
        assertEquals(places.map { it.id }.toSet(), photos.map { it.placeId }.toSet())
    }

    @Test
    fun failedUploadShowsItsErrorAndRetrySucceeds() {
        val photo = PhotoPickerStandIn.photo("jeju.jpg").copyTo(File(temp.root, "jeju.jpg"))
        val bytes = photo.readBytes()
        pick(photo)
        type("장소 이름", "성산일출봉")
        type("여행 제목", "제주")
        type("지역", "제주도")

        // The photo is gone when its upload starts.
        photo.delete()
        composeRule.onNodeWithText("여행에 저장하기").performClick()
        awaitStage(UploadStage.ERROR)
        composeRule.onNodeWithText("1장 업로드에 실패했습니다", substring = true).assertExists()

        photo.writeBytes(bytes)
        composeRule.onNodeWithText("다시 시도").performClick()
        awaitStage(UploadStage.COMPLETE)
        val uploaded = app.dataContainer.repository.photos().single()
        assertEquals("jeju.jpg", uploaded.originalName)
        assertEquals(app.dataContainer.repository.places().single().id, uploaded.placeId)
    }
}
