package com.zalvatra.familymap.map

import android.content.pm.PackageManager
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewmodel.compose.viewModel
import com.naver.maps.geometry.LatLng
import com.naver.maps.map.MapView
import com.naver.maps.map.findMapView
import com.naver.maps.map.shownMarkers
import com.naver.maps.map.shownPaths
import com.naver.maps.map.tap
import com.zalvatra.familymap.FamilyMapApplication
import com.zalvatra.familymap.MainViewModel
import com.zalvatra.familymap.TestHost
import com.zalvatra.familymap.data.model.CoordinateDto
import com.zalvatra.familymap.data.model.NaverDrivingRouteRequest
import com.zalvatra.familymap.data.upload.ImportCommitRequest
import com.zalvatra.familymap.data.upload.ImportPlaceRequest
import com.zalvatra.familymap.data.upload.ImportTripRequest
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.model.UiItineraryDay
import com.zalvatra.familymap.ui.model.UiItineraryStop
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The map tab as the app composes it, on the map SDK stand-in, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi") // a phone: the map's content area has room to fit the pins
class MapTabScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<ComponentActivity>()

    private val repository get() = (composeRule.activity.application as FamilyMapApplication).dataContainer.repository
    private val cafe = LatLng(33.25, 126.3)

    @Before
    fun seedServer() {
        TestHost.resetServerData()
        repository.login(TestHost.PASSCODE)
        val place = { name: String, at: LatLng, category: String ->
            ImportPlaceRequest(name, at.latitude, at.longitude, "2025-05-02", category = category, photoIds = emptyList())
        }
        repository.commitImport(
            ImportCommitRequest(
                clientImportId = "map-tab-test",
                trip = ImportTripRequest("제주 가족여행", "제주", "2025-05-01", "2025-05-03"),
                places = listOf(
                    place("바다 식당", LatLng(33.5, 126.5), "RESTAURANT"),
                    place("숲속 카페", cafe, "CAFE"),
                    place("오름 산책", LatLng(33.4, 126.9), "NATURE"),
                ),
            ),
        )
    }

    private fun showMapTab(itinerary: UiItinerary? = null) {
        composeRule.setContent {
            val main: MainViewModel = viewModel()
            val state by main.state.collectAsState()
            MapTabScreen(
                places = state.places,
                imageLoader = { main.loadImage(it) },
                onTripDetailsRequested = {},
                onPlaceDeleteRequested = main::deletePlace,
                mapItinerary = itinerary,
                tripTitles = state.trips.associate { trip -> trip.id to trip.title },
                tripRegions = state.trips.associate { trip -> trip.id to trip.region },
            )
        }
    }

    private val mapView: MapView get() = composeRule.activity.window.decorView.findMapView()!!

    private fun awaitMarkers(count: Int) = composeRule.waitUntil(10_000) { mapView.shownMarkers().size == count }

    private fun awaitText(text: String) =
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun searchTextAndCategoryChipFilterThePins() {
        showMapTab()
        awaitMarkers(3)
        composeRule.onNode(hasContentDescription("장소와 여행 검색")).performTextInput("숲속")
        awaitMarkers(1)
        assertEquals(cafe, mapView.shownMarkers().single().position)
        composeRule.onNodeWithContentDescription("검색어 지우기").performClick()
        awaitMarkers(3)
        composeRule.onNodeWithText("음식점").performClick()
        awaitMarkers(1)
        assertEquals(LatLng(33.5, 126.5), mapView.shownMarkers().single().position)
    }

    @Test
    fun tappedPinOpensTheSheetWhoseMenuDeletesThePlaceOnTheServer() {
        showMapTab()
        awaitMarkers(3)
        mapView.tap(mapView.shownMarkers().single { it.position == cafe })
        awaitText("연결된 여행 기록 보기")
        composeRule.onNodeWithText("⋯").performClick()
        composeRule.onNodeWithText("삭제").performClick()
        composeRule.waitUntil(10_000) { repository.places().none { it.name == "숲속 카페" } }
        awaitMarkers(2)
    }

    @Test
    fun itineraryModeShowsTheSelectedDaysDrivingRoute() {
        val stop = { name: String, lat: Double, lng: Double, position: Int ->
            UiItineraryStop(name = name, lat = lat, lng = lng, category = "ATTRACTION", position = position)
        }
        val secondDay = listOf(stop("성산", 33.46, 126.94, 0), stop("우도", 33.5, 126.95, 1), stop("김녕", 33.55, 126.75, 2))
        showMapTab(
            UiItinerary(
                id = "it-1", title = "제주 일정", region = "제주", startDate = "2025-06-01", endDate = "2025-06-02",
                status = "PLANNED", version = 1,
                days = listOf(
                    UiItineraryDay(date = "2025-06-01", position = 0, stops = listOf(stop("공항", 33.51, 126.49, 0), stop("애월", 33.46, 126.31, 1))),
                    UiItineraryDay(date = "2025-06-02", position = 1, stops = secondDay),
                ),
            ),
        )
        composeRule.onNodeWithText("2일차").performClick()
        val route = repository.naverDrivingRoute(
            NaverDrivingRouteRequest(
                start = CoordinateDto(33.46, 126.94),
                goal = CoordinateDto(33.55, 126.75),
                waypoints = listOf(CoordinateDto(33.5, 126.95)),
            ),
        )
        awaitText("차량 %.1fkm".format(Locale.KOREA, route.distanceMeters / 1_000.0))
        awaitMarkers(3)
        assertEquals(1, mapView.shownPaths().size)
    }

    @Suppress("DEPRECATION")
    @Test
    fun deniedLocationPermissionShowsTheSnackbarThatOpensAppSettings() {
        showMapTab()
        composeRule.onNodeWithContentDescription("current location").performClick()
        composeRule.waitForIdle()
        val activity = composeRule.activity
        // The user's answer to the system dialog, as the platform hands it back.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED },
        )
        awaitText("현재 위치 권한이 필요해요.")
        composeRule.onNodeWithText("설정 열기").performClick()
        composeRule.waitForIdle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
