/*
 * Checks that MapRouteViewModel can route a day with more legs than one route request may carry by
 * splitting the day into chunks and joining the results into one path. The test signs in against
 * TestHost, gives the view model a single-day itinerary of twenty stops, waits on the main thread
 * until loading ends, and then inspects the resulting state.
 */
package com.zalvatra.familymap.map

import androidx.test.core.app.ApplicationProvider
import com.zalvatra.familymap.FamilyMapApplication
import com.zalvatra.familymap.TestHost
import com.zalvatra.familymap.awaitMain
import com.zalvatra.familymap.data.model.CoordinateDto
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.model.UiItineraryDay
import com.zalvatra.familymap.ui.model.UiItineraryStop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapRouteViewModelTest {
    /**
     * Read each time from ApplicationProvider, so it is the application Robolectric set up for the
     * current test.
     */
    private val app: FamilyMapApplication get() = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() {
        // The host must be running before login, because login goes through it.
        TestHost.start()
        app.dataContainer.repository.login(TestHost.PASSCODE)
    }

    @Test
    fun dayOfMoreThanSixteenLegsIsRoutedInChunksAndJoined() {
        // 20 stops a few hundred metres apart: 19 legs, more than one request may carry.
        val points = (0 until 20).map { CoordinateDto(37.55 + it * 0.003, 126.97 + (it % 2) * 0.003) }
        val stops = points.mapIndexed { index, point ->
            UiItineraryStop(name = "장소 $index", lat = point.lat, lng = point.lng, category = "ETC", position = index)
        }
        val itinerary = UiItinerary(
            id = "it-1", title = "서울", region = "서울", startDate = "2026-05-01", endDate = "2026-05-01",
            status = "PLANNED", version = 1, days = listOf(UiItineraryDay(date = "2026-05-01", position = 0, stops = stops)),
        )
        val viewModel = MapRouteViewModel(app)
        viewModel.show(itinerary)
        // awaitMain polls on the main thread until the view model reports loading finished.
        awaitMain { !viewModel.state.value.isLoading }

        val state = viewModel.state.value
        assertNull(state.errorMessage)
        // The second chunk starts where the first ended; that point appears once.
        assertEquals(points, state.path)
        // Only shows that a positive distance came back for the joined route.
        assertTrue(state.distanceMeters > 0.0)
    }
}
