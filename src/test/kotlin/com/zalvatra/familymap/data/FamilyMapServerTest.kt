/*
 * Runs the real repository, cookie jar, image loader and AI stream, as FamilyMapDataFactory builds
 * them, against the stub family server over HTTP. Each test gets a fresh container in setUp, after
 * TestHost.start(), which must come first because the container reads the base URL and needs the
 * keystore. Server data is not reset between tests, so the tests use random UUID titles and ids
 * and find their own records by id instead of counting them.
 */
package com.zalvatra.familymap.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.zalvatra.familymap.TestHost
import com.zalvatra.familymap.data.ai.AiChatMessageDto
import com.zalvatra.familymap.data.ai.AiChatRequest
import com.zalvatra.familymap.data.ai.AiStreamEvent
import com.zalvatra.familymap.data.model.ApiHttpException
import com.zalvatra.familymap.data.model.CreateItineraryRequest
import com.zalvatra.familymap.data.model.ItineraryDayWriteDto
import com.zalvatra.familymap.data.model.ItineraryStopWriteDto
import com.zalvatra.familymap.data.model.PhotoDto
import com.zalvatra.familymap.data.model.UpdateItineraryRequest
import com.zalvatra.familymap.data.upload.ImportCommitRequest
import com.zalvatra.familymap.data.upload.ImportPlaceRequest
import com.zalvatra.familymap.data.upload.ImportTripRequest
import com.zalvatra.familymap.data.upload.PhotoUploadMetaDto
import com.zalvatra.familymap.data.upload.PhotoUploadRequest
import java.io.File
import java.util.UUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The data layer as FamilyMapDataFactory wires it, against the stub family server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FamilyMapServerTest {
    private lateinit var container: FamilyMapDataContainer
    /**
     * A getter, so it always follows the container built in setUp.
     */
    private val repository get() = container.repository
    /**
     * The path is relative to the working directory the tests run in; upload() sends this file,
     * and the image test compares the returned bytes with it.
     */
    private val photoFile = File("stubs/photos/jeju.jpg")

    @Before
    fun setUp() {
        TestHost.start()
        container = FamilyMapDataFactory.create(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun loginStoresTheCookieAndTheSessionIsAuthenticatedAfterARestart() {
        assertFalse(repository.session().authenticated)

        assertTrue(repository.login(TestHost.PASSCODE).ok)

        assertTrue(repository.session().authenticated)
        // A new container reads the stored cookie for the same base URL, as a restart does.
        val restarted = FamilyMapDataFactory.create(ApplicationProvider.getApplicationContext())
        // hasAuthCookie() on the new container shows that the cookie was persisted and not only
        // held in memory by the first container.
        assertTrue(restarted.cookieJar.hasAuthCookie())
        assertTrue(restarted.repository.session().authenticated)
    }

    @Test
    fun wrongPasscodeFailsWithTheServersMessageAndNoSession() {
        // The rejected login surfaces as an ApiHttpException that carries the server's message
        // text.
        val error = assertThrows(ApiHttpException::class.java) { repository.login("wrong") }

        assertEquals("암호가 올바르지 않습니다.", error.message)
        assertNotEquals(401, error.statusCode)
        // A failed login must leave no auth cookie behind.
        assertFalse(container.cookieJar.hasAuthCookie())
    }

    @Test
    fun snapshotReturnsWhatWasCommittedAfterUpload() {
        repository.login(TestHost.PASSCODE)
        val photo = upload()
        // The random suffix keeps the title unique, since trips from earlier tests stay on the
        // server.
        val title = "제주 여행 ${UUID.randomUUID()}"

        // One place holding the uploaded photo; the commit answer gives the new trip id and
        // exactly one place id, which are used below to find them in the snapshot.
        val commit = repository.commitImport(
            ImportCommitRequest(
                clientImportId = UUID.randomUUID().toString(),
                trip = ImportTripRequest(title, "제주", "2024-05-01", "2024-05-02"),
                places = listOf(ImportPlaceRequest("성산일출봉", 33.4581, 126.9425, "2024-05-01", "10:00", "NATURE", listOf(photo.id))),
            ),
        )

        val snapshot = repository.snapshot()
        val trip = snapshot.trips.single { it.id == commit.tripId }
        assertEquals(title, trip.title)
        // The only committed photo becomes the trip's cover.
        assertEquals(photo.id, trip.coverPhoto?.id)
        val place = snapshot.places.single { it.id == commit.placeIds.single() }
        assertEquals(listOf(photo.id), place.photos.map { it.id })
        assertEquals(trip.id, place.trip?.id)
        val committed = snapshot.photos.single { it.id == photo.id }
        // After the commit the photo points at both its place and its trip.
        assertEquals(place.id to trip.id, committed.placeId to committed.tripId)
    }

    @Test
    fun imageUrlReturnsTheUploadedBytes() {
        repository.login(TestHost.PASSCODE)
        val photo = upload()

        // The display image must come back byte for byte as uploaded, while the thumbnail is only
        // checked to be non-empty.
        assertArrayEquals(photoFile.readBytes(), container.imageLoader.loadDisplayImage(photo).bytes)
        assertTrue(container.imageLoader.loadThumbnail(photo).bytes.isNotEmpty())
    }

    @Test
    fun itineraryUpdateWithAStaleVersionFails() {
        repository.login(TestHost.PASSCODE)
        val stop = ItineraryStopWriteDto(name = "해운대해수욕장", lat = 35.1587, lng = 129.1604, category = "NATURE", sourceType = "NAVER_LOCAL", position = 0)
        val created = repository.createItinerary(
            CreateItineraryRequest(UUID.randomUUID().toString(), "부산", "부산", "2024-07-01", "2024-07-01", days = listOf(ItineraryDayWriteDto(date = "2024-07-01", position = 0, stops = listOf(stop)))),
        )
        // Each call gets a fresh UUID as its request id, so the two calls below differ only in the
        // version and the title.
        fun update(version: Int, title: String) = repository.updateItinerary(
            created.id,
            UpdateItineraryRequest(UUID.randomUUID().toString(), version, title, "부산", "2024-07-01", "2024-07-01", days = listOf(ItineraryDayWriteDto(date = "2024-07-01", position = 0))),
        )

        // Worked: if created.version is 1, this update returns version 2.
        assertEquals(created.version + 1, update(created.version, "부산 바다").version)
        // Sending the old version a second time is refused with 409, and the title stays as the
        // first update set it.
        val stale = assertThrows(ApiHttpException::class.java) { update(created.version, "부산 시장") }

        assertEquals(409, stale.statusCode)
        assertEquals("부산 바다", repository.itinerary(created.id).title)
    }

    @Test
    fun aiStreamYieldsItsEventsInOrder() {
        repository.login(TestHost.PASSCODE)
        // The assertions below run after streamChat returns, so every event must have been passed
        // to events::add by then.
        val events = mutableListOf<AiStreamEvent>()

        container.aiRepository.streamChat(
            AiChatRequest(listOf(AiChatMessageDto("user", "제주 2박 3일 일정 짜줘"))),
            events::add,
        )

        // Each kind is the class's simple name, for example TextDelta for AiStreamEvent.TextDelta.
        val kinds = events.map { it::class.simpleName }
        // Runs of one kind collapsed: each kind comes once, in this order.
        assertEquals(
            listOf("Status", "TextDelta", "Sources", "Itinerary", "Done"),
            kinds.filterIndexed { i, kind -> i == 0 || kinds[i - 1] != kind },
        )
        // Joining the deltas in arrival order rebuilds the reply text.
        assertTrue(events.filterIsInstance<AiStreamEvent.TextDelta>().joinToString("") { it.delta }.startsWith("제주 2박 3일"))
        val draft = events.filterIsInstance<AiStreamEvent.Itinerary>().single().draft
        // The single draft's region and its number of days are checked together as one pair.
        assertEquals("제주" to 3, draft.region to draft.days.size)
    }

    /**
     * Uploads photoFile under a fresh client photo id; openStream is passed as a function, so the
     * repository opens the file when it needs the bytes.
     */
    private fun upload(): PhotoDto = repository.uploadPhoto(
        PhotoUploadRequest(
            fileName = photoFile.name,
            mimeType = "image/jpeg",
            contentLength = photoFile.length(),
            meta = PhotoUploadMetaDto(clientPhotoId = UUID.randomUUID().toString()),
            openStream = { photoFile.inputStream() },
        ),
    )
}
