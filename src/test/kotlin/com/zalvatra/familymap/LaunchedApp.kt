/*
 * Provides shared helpers that start MainActivity under Robolectric against the test server and
 * seed that server through the app's own repository. They also wait for Compose text, frames or
 * the map view by repeatedly advancing the main looper through awaitMain. The launch helper resets
 * server data and signs in before seeding, so the seed calls run authenticated. Seeding finishes
 * before the activity starts, so the first screen load already sees the seeded data. Permission
 * answers go back through the activity's result dispatch, the way a platform prompt returns them.
 */
package com.zalvatra.familymap

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.naver.maps.map.MapView
import com.naver.maps.map.findMapView
import com.zalvatra.familymap.data.model.CreateItineraryRequest
import com.zalvatra.familymap.data.model.ItineraryDayWriteDto
import com.zalvatra.familymap.data.model.ItineraryStopWriteDto
import com.zalvatra.familymap.data.upload.ImportCommitRequest
import com.zalvatra.familymap.data.upload.ImportPlaceRequest
import com.zalvatra.familymap.data.upload.ImportTripRequest
import com.zalvatra.familymap.data.upload.NativeSourceMetaDto
import com.zalvatra.familymap.data.upload.PhotoUploadMetaDto
import com.zalvatra.familymap.data.upload.PhotoUploadRequest
import java.io.File
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The app under test: its application and the data layer that talks to TestHost's server. */
val testApp: FamilyMapApplication get() = ApplicationProvider.getApplicationContext()

/**
 * Starts the app as the host does, with the family already signed in (the stored auth cookie),
 * on a server that holds nothing but what the test seeds with [seed].
 */
fun launchSignedIn(seed: () -> Unit = {}): ActivityScenario<MainActivity> {
    TestHost.resetServerData()
    // Signing in first stores the auth cookie that both the seed calls and the launched activity
    // rely on.
    testApp.dataContainer.repository.login(TestHost.PASSCODE)
    seed()
    return ActivityScenario.launch(MainActivity::class.java)
}

/** Lets the app's clock run (frames, effects, the view models' results) until a node shows the text. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) = awaitMain {
    // Advancing the looper clock by 50 ms on each poll lets delayed posts fire, not only the posts
    // that are already due.
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
    onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
}

/** Lets the app's clock run and its frames draw (the map view and its markers come with frames) until the condition holds. */
fun ComposeTestRule.awaitFrames(condition: () -> Boolean) = awaitMain {
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
    // waitForIdle lets Compose finish pending recomposition and layout before the condition reads
    // the view tree.
    waitForIdle()
    condition()
}

/** The map SDK view of the map tab, once the frames have composed it. */
fun ComposeTestRule.mapView(scenario: ActivityScenario<MainActivity>): MapView {
    var view: MapView? = null
    awaitFrames {
        // The lookup repeats on every poll because the map view appears only once composition has
        // placed it.
        scenario.onActivity { view = it.window.decorView.findMapView() }
        view != null
    }
    // awaitFrames either saw a view or threw at its deadline, so the value is non-null here.
    return view!!
}

/**
 * The person's answer to the permission prompt the app raised, handed back as the platform does
 * (granted ones granted first); returns the permissions the prompt asked for.
 */
fun ComposeTestRule.answerPermissionPrompt(activity: Activity, result: Int): List<String> {
    waitForIdle()
    val request = shadowOf(activity).lastRequestedPermission
    // Granting on the shadow application before dispatch means checks made inside the result
    // callback already see the grant. A denial leaves the permission state unchanged.
    if (result == PackageManager.PERMISSION_GRANTED) shadowOf(testApp).grantPermissions(*request.requestedPermissions)
    val answer = Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { result })
    // The requestPermissions key routes this to the activity's permission-result handling, not to
    // an ordinary activity result.
    shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer)
    return request.requestedPermissions.toList()
}

/** Puts an itinerary on the server, a day per list of stops from start on. */
fun seedItinerary(title: String, region: String, start: LocalDate, vararg days: List<ItineraryStopWriteDto>) {
    // The day index is both the date offset and the position. For example, three stop lists from
    // 2024-05-01 give 05-01, 05-02 and 05-03 at positions 0, 1 and 2.
    val writes = days.mapIndexed { index, stops -> ItineraryDayWriteDto(date = start.plusDays(index.toLong()).toString(), position = index, stops = stops) }
    // With one day the end equals the start; with three days from 05-01 it is 05-03.
    val end = start.plusDays(days.size - 1L).toString()
    testApp.dataContainer.repository.createItinerary(CreateItineraryRequest(UUID.randomUUID().toString(), title, region, start.toString(), end, days = writes))
}

/** A place of a seeded trip, with that many photos uploaded for it. */
data class SeedPlace(val name: String, val lat: Double, val lng: Double, val category: String, val photos: Int = 0)

/** Puts a trip on the server as the app's upload does: the places' photos, then one import commit. */
fun seedTrip(title: String, region: String, date: String, vararg places: SeedPlace) {
    val repository = testApp.dataContainer.repository
    /**
     * The path is relative, so tests must run from a directory that contains stubs/photos. The
     * same file backs every upload.
     */
    val photo = File("stubs/photos/jeju.jpg")
    var minute = 0
    // Taken at 08:x0 in Seoul on the trip's date, sent as the app sends it: a UTC instant and its offset.
    val dayBefore = LocalDate.parse(date).minusDays(1)
    val requests = places.map { place ->
        val ids = List(place.photos) {
            // Uploads run eagerly inside map, one call per photo, so their ids exist before the
            // commit below references them.
            repository.uploadPhoto(
                PhotoUploadRequest(
                    photo.name, "image/jpeg", photo.length(),
                    PhotoUploadMetaDto(UUID.randomUUID().toString(), sourceMeta = NativeSourceMetaDto(takenAt = "${dayBefore}T23:${minute++}0:00Z", takenAtOffset = 540)),
                    openStream = { photo.inputStream() },
                ),
            ).id
        }
        // Every place is dated the trip's single day.
        ImportPlaceRequest(place.name, place.lat, place.lng, date, category = place.category, photoIds = ids)
    }
    /**
     * The trip starts and ends on the same date, and each call sends a fresh random id.
     */
    repository.commitImport(ImportCommitRequest(UUID.randomUUID().toString(), ImportTripRequest(title, region, date, date), places = requests))
}
