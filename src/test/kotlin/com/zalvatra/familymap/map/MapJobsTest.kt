/*
 * Drives MainActivity under Robolectric to check the map tab and the schedule's itinerary map
 * mode. The tab's behaviours covered are clustering, search and category filters, zooming in on a
 * cluster tap, the place sheet with deletion, the trip carousel, the current-location flow with
 * its settings handoffs, and the retry after a failed map authentication. Each test launches a
 * signed-in activity on seeded server data, takes its MapView with mapView, and polls frames until
 * the shown markers, paths or camera match. drivingDistance asks the repository for the same route
 * the screen labels, so the expected text follows whatever the server computes. camera reads the
 * position through getMapAsync and waits for the callback.
 */
package com.zalvatra.familymap.map

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.naver.maps.geometry.LatLng
import com.naver.maps.map.CameraPosition
import com.naver.maps.map.MapView
import com.naver.maps.map.NaverMapSdk
import com.naver.maps.map.shownMarkers
import com.naver.maps.map.shownPaths
import com.naver.maps.map.tap
import com.zalvatra.familymap.SeedPlace
import com.zalvatra.familymap.answerPermissionPrompt
import com.zalvatra.familymap.awaitFrames
import com.zalvatra.familymap.awaitText
import com.zalvatra.familymap.mapView
import com.zalvatra.familymap.data.model.CoordinateDto
import com.zalvatra.familymap.data.model.ItineraryStopWriteDto
import com.zalvatra.familymap.data.model.NaverDrivingRouteRequest
import com.zalvatra.familymap.launchSignedIn
import com.zalvatra.familymap.seedItinerary
import com.zalvatra.familymap.seedTrip
import com.zalvatra.familymap.testApp
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The map tab (jobs 5-9) and the schedule's "show on map" (job 21), through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi") // a phone: the map's content area has room to fit the pins
class MapJobsTest {
    /**
     * Empty, because launchSignedIn starts the activity; the rule only drives the Compose
     * hierarchy that the scenario's activity hosts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each use reads the container testApp holds at that moment rather than one
     * captured when the test object was built.
     */
    private val repository get() = testApp.dataContainer.repository

    // Two places 0.03° apart: one cluster while the whole trip is in view, two pins two zoom levels closer.
    private val restaurant = SeedPlace("바다 식당", 33.5, 126.5, "RESTAURANT")
    /**
     * Same latitude as the restaurant and 0.03° east of it, so the pair's midpoint is (33.5,
     * 126.515), where the cluster marker is expected.
     */
    private val cafe = SeedPlace("바다 카페", 33.5, 126.53, "CAFE")
    /**
     * A quarter degree south and 0.4° east of the other two, so it stays a pin of its own at every
     * zoom the tests use.
     */
    private val walk = SeedPlace("오름 산책", 33.25, 126.9, "NATURE")

    /**
     * Compared as a list with what the prompt was asked, so both the permissions and their order
     * must match.
     */
    private val locationPermissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Seeds one trip that holds all three places, so the whole trip fits the first camera.
     */
    private fun launchWithJejuTrip() = launchSignedIn { seedTrip("제주 가족여행", "제주", "2025-05-02", restaurant, cafe, walk) }

    @Test
    fun pinsClusterSearchAndChipsFilterAClusterTapZoomsInAndThePlaceSheetDeletesThePlace() {
        launchWithJejuTrip().use { scenario ->
            val map = compose.mapView(scenario)
            // Job 5: the café and the restaurant share one cluster marker at their middle.
            compose.awaitFrames { map.shownMarkers().size == 2 }
            // (126.5 + 126.53) / 2 = 126.515; single fails the test unless exactly one marker sits
            // at that point.
            val cluster = map.shownMarkers().single { it.position == LatLng(33.5, 126.515) }
            // Removing the cluster's position from the shown positions must leave exactly the
            // walk's pin.
            assertEquals(listOf(walk.at), map.shownMarkers().map { it.position } - cluster.position)

            compose.onNode(hasContentDescription("장소와 여행 검색")).performTextInput("카페")
            // A query that matches only the café shows it as a plain pin at its own position
            // rather than as part of the cluster.
            compose.awaitFrames { map.shownMarkers().map { it.position } == listOf(cafe.at) }
            compose.onNodeWithContentDescription("검색어 지우기").performClick()
            // Clearing the query brings back the clustered view: the cluster plus the walk.
            compose.awaitFrames { map.shownMarkers().size == 2 }
            // The category chip keeps only RESTAURANT places, and the chip that carries the total
            // of 3 lifts the filter again.
            compose.onNodeWithText("음식점").performClick()
            compose.awaitFrames { map.shownMarkers().map { it.position } == listOf(restaurant.at) }
            compose.onNodeWithText("전체 3").performClick()
            compose.awaitFrames { map.shownMarkers().size == 2 }

            // Recorded before the tap so the zoom change can be checked as exactly two levels.
            val zoom = map.camera().zoom
            map.tap(map.shownMarkers().single { it.position == cluster.position })
            // Two levels closer, the 0.03° gap separates café and restaurant, so three markers
            // show.
            compose.awaitFrames { map.shownMarkers().size == 3 }
            assertEquals(cluster.position, map.camera().target)
            // Zoom is a Double, hence the 1e-9 tolerance.
            assertEquals(zoom + 2, map.camera().zoom, 1e-9)

            map.tap(map.shownMarkers().single { it.position == cafe.at })
            // Waiting for the sheet's link text shows the sheet is open before its name and trip
            // title are checked.
            compose.awaitText("연결된 여행 기록 보기")
            compose.onNodeWithText("바다 카페").assertExists()
            compose.onNodeWithText("제주 가족여행").assertExists()

            // Job 6: the sheet's menu, then the dialog's confirmation.
            compose.onNodeWithText("⋯").performClick()
            compose.onNodeWithText("장소 기록 삭제").assertExists()
            // onNodeWithText matches the whole text by default, so this finds the node reading
            // only the delete word, not the longer menu label checked just above.
            compose.onNodeWithText("삭제").performClick()
            // The first wait confirms the server no longer lists the café; the second waits for
            // the map to redraw without it, still zoomed in, so the remaining two show as separate
            // pins.
            compose.awaitFrames { repository.places().none { it.name == cafe.name } }
            compose.awaitFrames { map.shownMarkers().map { it.position }.toSet() == setOf(restaurant.at, walk.at) }
            compose.onNodeWithText("연결된 여행 기록 보기").assertDoesNotExist()
        }
    }

    @Test
    fun theTripCarouselAndThePlaceSheetOpenTheTripsDetail() {
        launchWithJejuTrip().use { scenario ->
            compose.awaitText("여행별로 둘러보기")
            // The card's subtitle is the place count and the trip's month, derived from the seed
            // date 2025-05-02.
            compose.onNodeWithText("3곳 · 2025.05").assertExists()
            compose.onNodeWithText("제주 가족여행").performClick()
            // TripDetailScreen replaces the tabs: the trip's title and its place count.
            compose.awaitText("3곳")
            compose.onNodeWithText("제주 가족여행").assertExists()
            // The carousel heading is gone, which shows the detail screen covers the tabs rather
            // than sitting beside them.
            compose.onNodeWithText("여행별로 둘러보기").assertDoesNotExist()
            compose.onNodeWithContentDescription("뒤로").performClick()

            compose.awaitText("여행별로 둘러보기")
            // Taken after returning from the detail screen, so it is the map view shown now.
            val map = compose.mapView(scenario)
            compose.awaitFrames { map.shownMarkers().size == 2 }
            // The walk's pin stands alone at the trip zoom, so tapping it opens that place's sheet
            // directly.
            map.tap(map.shownMarkers().single { it.position == walk.at })
            compose.awaitText("연결된 여행 기록 보기")
            compose.onNodeWithText("오름 산책").assertExists()
            compose.onNodeWithText("연결된 여행 기록 보기").performClick()
            compose.awaitText("3곳")
            // The back button and the absence of the sheet's link show the sheet handed over to
            // the detail screen.
            compose.onNodeWithContentDescription("뒤로").assertExists()
            compose.onNodeWithText("연결된 여행 기록 보기").assertDoesNotExist()
        }
    }

    @Test
    fun currentLocationAsksForPermissionThenMovesToTheLastFixAndAFailedMapAuthOffersARetry() {
        launchWithJejuTrip().use { scenario ->
            compose.awaitText("여행별로 둘러보기")
            lateinit var activity: Activity
            // The activity is kept for answering the permission prompt and for reading the intents
            // it starts.
            scenario.onActivity { activity = it }
            // The shadow lets the test switch the device's location on and off and plant a last
            // known fix.
            val locations = shadowOf(testApp.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

            // Denied: the snackbar's action opens the app's settings.
            compose.onNodeWithContentDescription("current location").performClick()
            // answerPermissionPrompt returns the permissions the app requested; the app must ask
            // for fine and coarse together.
            assertEquals(locationPermissions, compose.answerPermissionPrompt(activity, PackageManager.PERMISSION_DENIED))
            compose.awaitText("현재 위치 권한이 필요해요.")
            compose.onNodeWithText("설정 열기").performClick()
            compose.waitForIdle()
            // nextStartedActivity removes the intent it returns, so each check reads the intent
            // started by the click just before it.
            shadowOf(activity).nextStartedActivity.let {
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, it.action)
                // The settings screen is opened for this app, named by a package: URI.
                assertEquals("package:${testApp.packageName}", it.dataString)
            }

            // Granted, with the phone's location off: the action opens the location settings.
            locations.setLocationEnabled(false)
            compose.onNodeWithContentDescription("current location").performClick()
            assertEquals(locationPermissions, compose.answerPermissionPrompt(activity, PackageManager.PERMISSION_GRANTED))
            compose.awaitText("휴대폰의 위치 기능이 꺼져 있어요.")
            compose.onNodeWithText("위치 켜기").performClick()
            compose.waitForIdle()
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)

            // Location on but no fix yet; the retry finds the fix and the camera moves to it.
            locations.setLocationEnabled(true)
            compose.onNodeWithContentDescription("current location").performClick()
            // With location on and no last known location planted yet, the app reports that it
            // found no position.
            compose.awaitText("현재 위치를 찾지 못했어요.")
            val fix = LatLng(33.4996, 126.5312)
            locations.setLastKnownLocation(
                LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = fix.latitude
                    longitude = fix.longitude
                    // A current timestamp, so the planted fix counts as a recent reading when the
                    // retry asks for it.
                    time = System.currentTimeMillis()
                },
            )
            compose.onNodeWithText("다시 시도").performClick()
            val map = compose.mapView(scenario)
            compose.awaitFrames { map.camera().target == fix }
            // A successful fix moves the camera to it at zoom 15.5.
            assertEquals(15.5, map.camera().zoom, 1e-9)

            // The map SDK reports a failed client authentication to the listener the application registered
            // (the stand-in SDK never fails by itself, so the test plays its part).
            val sdk = NaverMapSdk.getInstance(testApp)
            // Reflection reads the listener the app registered on the SDK singleton, so the test
            // can call its failure callback itself.
            val authListener = NaverMapSdk::class.java.getDeclaredField("onAuthFailedListener")
                .apply { isAccessible = true }.get(sdk) as NaverMapSdk.OnAuthFailedListener
            authListener.onAuthFailed(NaverMapSdk.AuthFailedException())
            compose.awaitText("지도 인증을 확인하지 못했어요.")
            compose.onNodeWithText("다시 시도").performClick()
            // The retry must clear the failure message and must not leave the map in its preparing
            // state.
            compose.awaitFrames { compose.onAllNodes(hasText("지도 인증을 확인하지 못했어요.")).fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("지도를 준비하는 중이에요.").assertDoesNotExist()
            // A new map, back at the fix, draws the pins again.
            val remade = compose.mapView(scenario)
            compose.awaitFrames { remade.shownMarkers().map { it.position }.toSet() == setOf(restaurant.at, cafe.at, walk.at) }
            // The new map keeps the camera at the fix found earlier.
            assertEquals(fix, remade.camera().target)
        }
    }

    @Test
    fun theScheduleShowsAnItineraryOnTheMapWithEachDaysDrivingRouteAndWalkAndTransitHandoffs() {
        // Today in Seoul's zone, so the seeded itinerary starts on the day the app considers
        // current.
        val today = LocalDate.now(ZoneId.of("Asia/Seoul"))
        // Every stop shares one category and source; only name, coordinates and position vary.
        val stop = { name: String, lat: Double, lng: Double, position: Int ->
            ItineraryStopWriteDto(name = name, lat = lat, lng = lng, category = "ATTRACTION", sourceType = "NAVER_LOCAL", position = position)
        }
        // Two stops make one leg with no waypoints, and the three stops of the second day make one
        // waypoint.
        val firstDay = listOf(stop("해운대해수욕장", 35.1587, 129.1604, 0), stop("광안리해수욕장", 35.1532, 129.1187, 1))
        val secondDay = listOf(stop("자갈치시장", 35.0966, 129.0306, 0), stop("감천문화마을", 35.0975, 129.0106, 1), stop("태종대", 35.0532, 129.0874, 2))
        launchSignedIn { seedItinerary("부산 가족여행", "부산", today, firstDay, secondDay) }.use { scenario ->
            compose.awaitText("일정")
            compose.onNodeWithText("일정").performClick()
            compose.awaitText("부산 가족여행")
            compose.onNodeWithText("부산 가족여행").performClick()
            compose.awaitText("지도에서 보기")
            compose.onNodeWithText("지도에서 보기").performClick()

            // Job 21: the map tab in itinerary mode, the first day's stops and the route the server computed.
            compose.awaitText(drivingDistance(firstDay), substring = true)
            compose.onNodeWithText("2일차").assertExists()
            // The search field is absent in itinerary mode.
            compose.onNode(hasContentDescription("장소와 여행 검색")).assertDoesNotExist()
            val map = compose.mapView(scenario)
            // Markers must follow stop order, and the day must draw exactly one path.
            compose.awaitFrames { map.shownMarkers().map { it.position } == firstDay.map { LatLng(it.lat, it.lng) } && map.shownPaths().size == 1 }

            // Job 9: another day's chip, its route, and the handoffs to the map app for walking and transit.
            compose.onNodeWithText("2일차").performClick()
            compose.awaitText(drivingDistance(secondDay), substring = true)
            compose.awaitFrames { map.shownMarkers().map { it.position } == secondDay.map { LatLng(it.lat, it.lng) } && map.shownPaths().size == 1 }
            lateinit var activity: Activity
            scenario.onActivity { activity = it }
            // Each button is paired with the route mode its URI must carry.
            for ((button, mode) in listOf("도보" to "walk", "대중교통" to "public")) {
                compose.onNodeWithText(button).performClick()
                compose.waitForIdle()
                val intent = shadowOf(activity).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, intent.action)
                // The intent targets the map app's package directly.
                assertEquals("com.nhn.android.nmap", intent.`package`)
                val uri = intent.data!!
                // Rebuilt from scheme, host and path so the query does not take part in the
                // comparison.
                assertEquals("nmap://route/$mode", "${uri.scheme}://${uri.host}${uri.path}")
                assertEquals("자갈치시장", uri.getQueryParameter("sname"))
                assertEquals("태종대", uri.getQueryParameter("dname"))
                // The start is the day's first stop and the destination its last; the latitude is
                // written with seven decimals, so 35.0532 becomes "35.0532000".
                assertEquals("35.0532000", uri.getQueryParameter("dlat"))
            }

            compose.onNodeWithText("×").performClick()
            // Closing itinerary mode brings the search field back and removes the day chips.
            compose.awaitFrames { compose.onAllNodes(hasContentDescription("장소와 여행 검색")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("2일차").assertDoesNotExist()
        }
    }

    /** "차량 3.8km": the day's driving distance as the server computes it for those stops. */
    private fun drivingDistance(stops: List<ItineraryStopWriteDto>): String {
        // The first stop is the start, the last is the goal, and everything between becomes a
        // waypoint; for two stops, drop(1).dropLast(1) leaves an empty list.
        val route = repository.naverDrivingRoute(
            NaverDrivingRouteRequest(
                start = CoordinateDto(stops.first().lat, stops.first().lng),
                goal = CoordinateDto(stops.last().lat, stops.last().lng),
                waypoints = stops.drop(1).dropLast(1).map { CoordinateDto(it.lat, it.lng) },
            ),
        )
        // The distance has one decimal under the KOREA locale so the decimal point is fixed: 3,812
        // m gives 3.812 and then "차량 3.8km".
        return "차량 %.1fkm".format(Locale.KOREA, route.distanceMeters / 1_000.0)
    }

    /**
     * Lets seeded places be compared with marker positions.
     */
    private val SeedPlace.at get() = LatLng(lat, lng)

    /** Where the map's camera looks, asked of the map as the app asks for it. */
    private fun MapView.camera(): CameraPosition {
        var camera: CameraPosition? = null
        // The callback may run only on a later frame, so the value stays null until awaitFrames
        // sees it set.
        getMapAsync { camera = it.cameraPosition }
        compose.awaitFrames { camera != null }
        return camera!!
    }
}
