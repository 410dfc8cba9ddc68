package com.zalvatra.familymap.ui.screens

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.zalvatra.familymap.FamilyMapApplication
import com.zalvatra.familymap.MainViewModel
import com.zalvatra.familymap.TestHost
import com.zalvatra.familymap.awaitMain
import com.zalvatra.familymap.data.upload.ImportCommitRequest
import com.zalvatra.familymap.data.upload.ImportPlaceRequest
import com.zalvatra.familymap.data.upload.ImportTripRequest
import com.zalvatra.familymap.data.upload.NativeSourceMetaDto
import com.zalvatra.familymap.data.upload.PhotoUploadMetaDto
import com.zalvatra.familymap.data.upload.PhotoUploadRequest
import java.io.File
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The gallery, trips and stats screens as FamilyMapAppContent wires them to MainViewModel, on
 * data the stub server holds: a Jeju trip (two nature places, three photos) and a Busan trip
 * (one restaurant, one photo).
 */
@RunWith(RobolectricTestRunner::class)
class GalleryTripsStatsScreensTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: FamilyMapApplication get() = ApplicationProvider.getApplicationContext()
    private val repository get() = app.dataContainer.repository
    private lateinit var viewModel: MainViewModel

    @Before
    fun seedServerAndSignIn() {
        TestHost.resetServerData()
        repository.login(TestHost.PASSCODE)
        commitTrip("제주 바다 여행", "제주", "2024-05-01", "NATURE", "성산일출봉" to 2, "협재해수욕장" to 1)
        commitTrip("부산 시장 여행", "부산", "2023-07-10", "RESTAURANT", "자갈치시장" to 1)
        // The stored cookie lets the view model restore the session and load the snapshot.
        viewModel = MainViewModel(app)
        awaitMain { viewModel.state.value.trips.size == 2 && !viewModel.state.value.isLoading }
    }

    @Test
    fun galleryGroupsByTripAndViewerStepsToNextPhoto() {
        showGallery()

        compose.onNodeWithText("제주 바다 여행").assertExists()
        compose.onNodeWithText("3장 · 2024.5").assertExists()
        compose.onNodeWithText("부산 시장 여행").assertExists()
        compose.onNodeWithText("1장 · 2023.7").assertExists()

        // The newest photo of the Jeju group opens first; the viewer stays within its group.
        compose.onAllNodesWithContentDescription("협재해수욕장")[0].performClick()
        compose.onNodeWithText("1 / 3").assertExists()
        compose.onNodeWithContentDescription("다음 사진").performClick()
        compose.onNodeWithText("2 / 3").assertExists()
        compose.onNodeWithText("성산일출봉").assertExists()
    }

    @Test
    fun deletingAPhotoRemovesItFromServerAndGallery() {
        showGallery()

        compose.onAllNodesWithContentDescription("자갈치시장")[0].performClick()
        compose.onNodeWithContentDescription("사진 삭제").performClick()
        compose.onNodeWithText("삭제").performClick()
        awaitMain { viewModel.state.value.photos.size == 3 }

        assertEquals(3, repository.photos().size)
        compose.waitForIdle()
        compose.onAllNodesWithContentDescription("자갈치시장").assertCountEquals(0)
        // The Busan trip has no photo left, so its group is gone.
        compose.onAllNodesWithText("부산 시장 여행").assertCountEquals(0)
    }

    @Test
    fun tripsListShowsFeaturedTripOnceAndOpensATripsDetail() {
        compose.setContent {
            val state by viewModel.state.collectAsState()
            var selectedTripId by remember { mutableStateOf<String?>(null) }
            val trip = state.trips.firstOrNull { it.id == selectedTripId }
            if (trip != null) {
                TripDetailScreen(trip = trip, imageLoader = viewModel::loadImage, onBack = { selectedTripId = null })
            } else {
                TripsScreen(
                    trips = state.trips,
                    imageLoader = viewModel::loadImage,
                    onTripDetailsRequested = { selectedTripId = it },
                )
            }
        }

        compose.onNodeWithText("2번의 여행 · 3곳의 기억").assertExists()
        compose.onNodeWithText("최근 여행").assertExists()
        compose.onAllNodesWithText("제주 바다 여행").assertCountEquals(1)
        compose.onAllNodesWithText("부산 시장 여행").assertCountEquals(1)

        compose.onNodeWithText("부산 시장 여행").performClick()
        compose.onNodeWithText("자갈치시장").assertExists()
        compose.onNodeWithText("음식점 · 2023.07.10").assertExists()
        compose.onNodeWithContentDescription("뒤로").performClick()
        compose.onNodeWithText("최근 여행").assertExists()
    }

    @Test
    fun statsShowServerCountsAndTopCategoryFirst() {
        compose.setContent {
            val state by viewModel.state.collectAsState()
            StatsScreen(stats = state.stats, imageLoader = viewModel::loadImage)
        }

        assertEquals(listOf("2", "여행", "3", "장소", "4", "사진"), textsBeside("장소").take(6))
        assertEquals(
            listOf("어디를 가장 많이 갔을까?", "자연", "2", "음식점", "1"),
            textsBeside("어디를 가장 많이 갔을까?"),
        )
    }

    private fun showGallery() = compose.setContent {
        val state by viewModel.state.collectAsState()
        MemoriesScreen(
            trips = state.trips,
            photos = state.photos,
            imageLoader = viewModel::loadImage,
            onTripDetailsRequested = {},
            onPhotoDeleteRequested = viewModel::deletePhoto,
        )
    }

    /** The texts of the nodes that share a parent with the node showing [text], in order. */
    private fun textsBeside(text: String): List<String> =
        compose.onNodeWithText(text).onParent().onChildren().fetchSemanticsNodes()
            .mapNotNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.joinToString() }

    private fun commitTrip(title: String, region: String, date: String, category: String, vararg places: Pair<String, Int>) {
        val photo = File("stubs/photos/jeju.jpg")
        var minute = 0
        val requests = places.map { (name, photoCount) ->
            val ids = List(photoCount) {
                repository.uploadPhoto(
                    PhotoUploadRequest(
                        photo.name, "image/jpeg", photo.length(),
                        PhotoUploadMetaDto(UUID.randomUUID().toString(), sourceMeta = NativeSourceMetaDto(takenAt = "${date}T10:${minute++}0:00")),
                        openStream = { photo.inputStream() },
                    ),
                ).id
            }
            ImportPlaceRequest(name, 33.4, 126.5, date, category = category, photoIds = ids)
        }
        repository.commitImport(ImportCommitRequest(UUID.randomUUID().toString(), ImportTripRequest(title, region, date, date), places = requests))
    }
}
