/*
 * Drives the family map app through one StateFlow of AppUiState that the UI observes and that
 * every action below updates. Logging in or restoring a saved cookie leads to refresh, which loads
 * a snapshot on the IO dispatcher and maps it with toUiState. A 401 from loading, deleting,
 * uploading or committing clears the cookies and resets the state to logged out. A photo import
 * runs through stages: selectUploadPhotos takes read grants, reads metadata and clusters photos
 * into place drafts. The user edits the drafts in REVIEW, then submitUpload uploads the photos at
 * most two at a time and commits them by server id through toCommitRequest. The top-level
 * functions turn DTOs into UI models and statistics.
 */
package com.zalvatra.familymap

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvatra.familymap.data.model.ApiHttpException
import com.zalvatra.familymap.data.model.PhotoDto
import com.zalvatra.familymap.data.model.PlaceDto
import com.zalvatra.familymap.data.model.TripDto
import com.zalvatra.familymap.data.network.FamilySessionExpiryMonitor
import com.zalvatra.familymap.data.repository.FamilyMapSnapshot
import com.zalvatra.familymap.data.upload.ClusterPhoto
import com.zalvatra.familymap.data.upload.GpsOverrideDto
import com.zalvatra.familymap.data.upload.ImportCommitRequest
import com.zalvatra.familymap.data.upload.ImportPlaceRequest
import com.zalvatra.familymap.data.upload.ImportTripRequest
import com.zalvatra.familymap.data.upload.PhotoClusterDraft
import com.zalvatra.familymap.data.upload.PhotoClusterer
import com.zalvatra.familymap.data.upload.PhotoUploadMetaDto
import com.zalvatra.familymap.data.upload.PhotoUploadRequest
import com.zalvatra.familymap.data.upload.SelectedPhoto
import com.zalvatra.familymap.data.upload.TripDraft
import com.zalvatra.familymap.data.upload.UploadStage
import com.zalvatra.familymap.data.upload.UploadTripMode
import com.zalvatra.familymap.data.upload.UploadUiState
import com.zalvatra.familymap.data.upload.removePhotoFromSelection
import com.zalvatra.familymap.ui.model.AppUiState
import com.zalvatra.familymap.ui.model.MainTab
import com.zalvatra.familymap.ui.model.UiPhoto
import com.zalvatra.familymap.ui.model.UiPlace
import com.zalvatra.familymap.ui.model.UiStats
import com.zalvatra.familymap.ui.model.UiTrip
import java.io.InputStream
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

/**
 * Every public action either changes _state at once or launches in viewModelScope, so any loading,
 * reading or uploading still running is cancelled when the ViewModel is cleared.
 */
class MainViewModel(
    application: Application
) : AndroidViewModel(application) {
    /**
     * The cast requires the app's Application class to be FamilyMapApplication; any other class
     * fails with a ClassCastException when the ViewModel is built.
     */
    private val container = (application as FamilyMapApplication).dataContainer

    /**
     * Most changes go through update, which applies its lambda to the latest value atomically, so
     * coroutines running at the same time do not lose each other's fields; full resets assign a
     * fresh AppUiState instead.
     */
    private val _state = MutableStateFlow(AppUiState())
    val state: StateFlow<AppUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // Expiry events are collected for the ViewModel's whole life; the isLoggedIn check
            // stops repeated events from overwriting the message of a state that is already logged
            // out.
            FamilySessionExpiryMonitor.events.collect {
                if (_state.value.isLoggedIn) expireSession()
            }
        }

        // Without a stored auth cookie no request is made and the login screen is shown at once;
        // with one, the server decides whether the session is still valid.
        if (container.cookieJar.hasAuthCookie(BuildConfig.API_BASE_URL)) {
            restoreSession()
        } else {
            _state.update { it.copy(isCheckingSession = false, isLoggedIn = false) }
        }
    }

    /**
     * A confirmed session sets isLoading before refresh runs, so the UI shows loading rather than
     * the login screen. A rejected session clears the cookie so the next launch skips the check. A
     * failed request leaves the cookie in place and only shows a message.
     */
    private fun restoreSession() {
        viewModelScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    container.repository.session()
                }
            }.onSuccess { session ->
                if (session.authenticated) {
                    _state.update {
                        it.copy(
                            isCheckingSession = false,
                            isLoggedIn = true,
                            isLoading = true,
                            authMessage = null
                        )
                    }
                    refresh()
                } else {
                    container.cookieJar.clear()
                    _state.update { it.copy(isCheckingSession = false, isLoggedIn = false) }
                }
            }.onFailure { error ->
                _state.update {
                    it.copy(
                        isCheckingSession = false,
                        isLoggedIn = false,
                        authMessage = error.userMessage("저장된 로그인 상태를 확인하지 못했습니다.")
                    )
                }
            }
        }
    }

    /**
     * A blank passcode returns without any state change. On success isLoading stays true, and the
     * refresh that follows clears it.
     */
    fun login(passcode: String) {
        if (passcode.isBlank()) return
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, authMessage = null) }
            runCatching {
                withContext(Dispatchers.IO) {
                    container.repository.login(passcode)
                }
            }.onSuccess {
                _state.update { it.copy(isLoggedIn = true, isLoading = true) }
                refresh()
            }.onFailure { error ->
                _state.update {
                    it.copy(
                        isLoggedIn = false,
                        isLoading = false,
                        authMessage = error.userMessage("패스코드를 확인해 주세요.")
                    )
                }
            }
        }
    }

    /**
     * Assigning a new AppUiState drops loaded trips, the selected tab and any upload in progress,
     * leaving only the expiry message.
     */
    fun expireSession() {
        container.cookieJar.clear()
        _state.value = AppUiState(
            isCheckingSession = false,
            isLoggedIn = false,
            authMessage = "로그인이 만료되었습니다. 패스코드를 다시 입력해 주세요."
        )
    }

    /**
     * On success the snapshot is laid over the previous state, so the tab and upload state survive
     * a reload. A 401 resets everything as expireSession does. Any other failure keeps the data
     * already shown and sets only loadError.
     */
    fun refresh() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, loadError = null) }
            runCatching {
                withContext(Dispatchers.IO) {
                    container.repository.snapshot()
                }
            }.onSuccess { snapshot ->
                _state.update {
                    snapshot.toUiState(it).copy(
                        isCheckingSession = false,
                        isLoggedIn = true,
                        isLoading = false
                    )
                }
            }.onFailure { error ->
                if (error is ApiHttpException && error.statusCode == 401) {
                    container.cookieJar.clear()
                    _state.value = AppUiState(
                        isCheckingSession = false,
                        isLoggedIn = false,
                        authMessage = "로그인이 만료되었습니다. 패스코드를 다시 입력해 주세요."
                    )
                } else {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            loadError = error.userMessage("여행 기록을 불러오지 못했습니다.")
                        )
                    }
                }
            }
        }
    }

    fun selectTab(tab: MainTab) {
        _state.update { it.copy(selectedTab = tab) }
    }

    /**
     * The flag lives inside the upload state, so selectUploadPhotos, removeUploadPhoto and
     * resetUpload each carry it over when they rebuild that state.
     */
    fun setMediaLocationPermissionDenied(denied: Boolean) {
        _state.update {
            it.copy(
                upload = it.upload.copy(mediaLocationPermissionDenied = denied)
            )
        }
    }

    /**
     * URIs are deduplicated by their string form; if nothing is left, the current selection stays
     * as it is.
     */
    fun selectUploadPhotos(uris: List<Uri>) {
        val uniqueUris = uris.distinctBy { it.toString() }
        if (uniqueUris.isEmpty()) return

        // The previous selection's grants are released first; a URI picked again is granted anew.
        releaseUploadPermissions(_state.value.upload.photos)
        uniqueUris.forEach { uri ->
            runCatching {
                // takePersistableUriPermission throws a SecurityException when the URI offers no
                // persistable grant; that failure is ignored and the photo is still read below.
                getApplication<Application>().contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        }

        viewModelScope.launch {
            val permissionDenied = _state.value.upload.mediaLocationPermissionDenied
            _state.update {
                it.copy(
                    upload = it.upload.copy(
                        stage = UploadStage.READING,
                        photos = emptyList(),
                        clusters = emptyList(),
                        unassignedPhotoIds = emptyList(),
                        readingDone = 0,
                        readingTotal = uniqueUris.size,
                        uploadDone = 0,
                        failedPhotoIds = emptySet(),
                        mediaLocationPermissionDenied = permissionDenied,
                        errorMessage = null,
                        completedTripId = null,
                        // A new selection is a new import; retries of this one keep the id.
                        clientImportId = UUID.randomUUID().toString()
                    )
                )
            }

            // photos keeps the picked order minus any that failed; failures keeps one message per
            // failed read.
            val photos = mutableListOf<SelectedPhoto>()
            val failures = mutableListOf<String>()
            // Photos are read one at a time. readingDone goes up after each read, whether it
            // failed or not, so progress reaches readingTotal.
            uniqueUris.forEachIndexed { index, uri ->
                runCatching {
                    withContext(Dispatchers.IO) {
                        container.photoMetadataReader.read(uri)
                    }
                }.onSuccess { photo ->
                    photos += photo
                }.onFailure { error ->
                    failures += error.message ?: "사진을 읽지 못했습니다."
                }
                // With three URIs, readingDone goes to 1, 2 and 3 in turn, even if the second read
                // failed.
                _state.update {
                    it.copy(upload = it.upload.copy(readingDone = index + 1))
                }
            }

            // If every read failed, the first failure's message is shown, or a generic one if
            // there was none.
            if (photos.isEmpty()) {
                _state.update {
                    it.copy(
                        upload = it.upload.copy(
                            stage = UploadStage.ERROR,
                            errorMessage = failures.firstOrNull() ?: "선택한 사진을 읽지 못했습니다."
                        )
                    )
                }
                return@launch
            }

            // The clusterer sees only each photo's id, clustering time and GPS; it returns place
            // clusters, the ids of photos it could not date, and the trip's start and end.
            val clustered = PhotoClusterer.cluster(
                photos.map {
                    ClusterPhoto(
                        id = it.clientPhotoId,
                        takenAt = it.clusterTakenAt,
                        gpsLat = it.gpsLat,
                        gpsLng = it.gpsLng
                    )
                }
            )
            // Today's date in Asia/Seoul, as an ISO yyyy-MM-dd string, is the fallback for a trip
            // with no dated photos.
            val today = LocalDate.now(ZoneId.of("Asia/Seoul")).toString()
            // Each draft gets a fresh random id, which updateUploadCluster uses to find it. The
            // name starts blank, and each coordinate is text with six decimals, or empty when the
            // cluster has no center.
            val drafts = clustered.clusters.map { cluster ->
                PhotoClusterDraft(
                    id = UUID.randomUUID().toString(),
                    photoIds = cluster.photoIds,
                    name = "",
                    visitDate = cluster.visitDate,
                    visitTime = cluster.visitTime,
                    latitude = cluster.centerLat?.formatCoordinate().orEmpty(),
                    longitude = cluster.centerLng?.formatCoordinate().orEmpty()
                )
            }
            val tripStart = clustered.tripStart
            // The end date falls back to the start date and then to today, and the start falls
            // back to today, so the trip draft always has both dates.
            val tripEnd = clustered.tripEnd ?: clustered.tripStart ?: today
            _state.update {
                it.copy(
                    upload = it.upload.copy(
                        stage = UploadStage.REVIEW,
                        photos = photos,
                        clusters = drafts,
                        unassignedPhotoIds = clustered.undatedPhotoIds,
                        tripDraft = TripDraft(startDate = tripStart ?: today, endDate = tripEnd),
                        errorMessage = if (failures.isEmpty()) {
                            // Reads that failed only in part still reach REVIEW; the message gives
                            // the count of photos that were left out.
                            null
                        } else {
                            "${failures.size}장은 읽지 못해 제외했습니다."
                        }
                    )
                )
            }
        }
    }

    fun updateUploadTripMode(mode: UploadTripMode) {
        _state.update { it.copy(upload = it.upload.copy(tripMode = mode)) }
    }

    fun updateUploadTripDraft(draft: TripDraft) {
        _state.update { it.copy(upload = it.upload.copy(tripDraft = draft)) }
    }

    fun updateExistingUploadTrip(tripId: String?) {
        _state.update { it.copy(upload = it.upload.copy(existingTripId = tripId)) }
    }

    /**
     * The draft with the same id is replaced; an unknown id leaves the list unchanged.
     */
    fun updateUploadCluster(cluster: PhotoClusterDraft) {
        _state.update {
            it.copy(
                upload = it.upload.copy(
                    clusters = it.upload.clusters.map { current ->
                        if (current.id == cluster.id) cluster else current
                    }
                )
            )
        }
    }

    /**
     * Removal works only in REVIEW. The first removePhotoFromSelection call finds which
     * SelectedPhoto to release. The same calculation runs again inside update on the latest state,
     * so an edit made in between is not overwritten by a stale result.
     */
    fun removeUploadPhoto(photoId: String) {
        val current = _state.value.upload
        if (current.stage != UploadStage.REVIEW) return

        val removal = removePhotoFromSelection(
            selectedPhotoIds = current.photos.map { it.clientPhotoId },
            clusters = current.clusters,
            unassignedPhotoIds = current.unassignedPhotoIds,
            photoId = photoId
        )
        if (!removal.removed) return

        // removedIndex can index photos directly because selectedPhotoIds was built from photos in
        // the same order.
        val removedPhoto = current.photos[removal.removedIndex]
        _state.update { state ->
            val snapshot = state.upload
            val latestRemoval = removePhotoFromSelection(
                selectedPhotoIds = snapshot.photos.map { it.clientPhotoId },
                clusters = snapshot.clusters,
                unassignedPhotoIds = snapshot.unassignedPhotoIds,
                photoId = photoId
            )
            if (!latestRemoval.removed) {
                state
            } else {
                val remainingPhotos = snapshot.photos.filterIndexed { index, _ ->
                    index != latestRemoval.removedIndex
                }
                // Removing the last photo resets the upload to defaults and keeps only the
                // permission flag.
                if (remainingPhotos.isEmpty()) {
                    state.copy(
                        upload = UploadUiState(
                            mediaLocationPermissionDenied = snapshot.mediaLocationPermissionDenied
                        )
                    )
                } else {
                    state.copy(
                        upload = snapshot.copy(
                            photos = remainingPhotos,
                            clusters = latestRemoval.clusters,
                            unassignedPhotoIds = latestRemoval.unassignedPhotoIds,
                            failedPhotoIds = snapshot.failedPhotoIds - photoId,
                            errorMessage = null
                        )
                    )
                }
            }
        }
        // The grant is released after the state change, using the photo found before the update.
        releaseUploadPermissions(listOf(removedPhoto))
    }

    /**
     * A blank id is ignored. Success reloads everything through refresh. Any failure other than a
     * 401 sets loadError without touching isLoading or the data already shown.
     */
    fun deletePhoto(photoId: String) {
        if (photoId.isBlank()) return
        viewModelScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    container.repository.deletePhoto(photoId)
                }
            }.onSuccess {
                refresh()
            }.onFailure { error ->
                if (error is ApiHttpException && error.statusCode == 401) {
                    expireSession()
                } else {
                    _state.update {
                        it.copy(loadError = "사진을 삭제하지 못했어요. 잠시 후 다시 시도해 주세요.")
                    }
                }
            }
        }
    }

    /**
     * Same flow as deletePhoto, for a place: blank ids are ignored, success reloads, a 401 expires
     * the session and other failures set loadError.
     */
    fun deletePlace(placeId: String) {
        if (placeId.isBlank()) return
        viewModelScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    container.repository.deletePlace(placeId)
                }
            }.onSuccess {
                refresh()
            }.onFailure { error ->
                if (error is ApiHttpException && error.statusCode == 401) {
                    expireSession()
                } else {
                    _state.update {
                        it.copy(loadError = "장소를 삭제하지 못했어요. 잠시 후 다시 시도해 주세요.")
                    }
                }
            }
        }
    }

    /**
     * The stage check stops a second submit while one is running. Everything after it uses the
     * captured upload, so edits made during the upload do not reach the requests.
     */
    fun submitUpload() {
        val upload = _state.value.upload
        if (!upload.canSubmit() || upload.stage == UploadStage.UPLOADING) return

        viewModelScope.launch {
            _state.update {
                it.copy(
                    upload = it.upload.copy(
                        stage = UploadStage.UPLOADING,
                        uploadDone = 0,
                        failedPhotoIds = emptySet(),
                        errorMessage = null
                    )
                )
            }

            // Only clusters the user relocated, and whose coordinates parse, add overrides. Each
            // of their photos maps to the same point, so an edited cluster of three photos adds
            // three entries.
            val locationOverrides = buildMap {
                upload.clusters.forEach { cluster ->
                    if (!cluster.locationEdited) return@forEach
                    val coordinates = cluster.coordinatesOrNull() ?: return@forEach
                    cluster.photoIds.forEach { photoId ->
                        put(photoId, GpsOverrideDto(coordinates.first, coordinates.second))
                    }
                }
            }
            // At most two photos upload at once. Every photo gets its own async, but each waits on
            // the semaphore before its network call.
            val semaphore = Semaphore(2)
            // Each upload's failure is caught by runCatching as a Result, so one failed photo does
            // not cancel the others. All results are collected before deciding what to do.
            // Results keep the order of upload.photos, each paired with its clientPhotoId.
            val uploads = supervisorScope {
                upload.photos.map { photo ->
                    async(Dispatchers.IO) {
                        // The semaphore bounds how many uploads run at once.
                        semaphore.acquire()
                        try {
                            // The request carries a lambda that opens the photo's stream, not a
                            // stream that is already open.
                            val request =
                                photo.toUploadRequest(locationOverrides[photo.clientPhotoId]) {
                                    container.photoMetadataReader.openStream(photo)
                                }
                            val result =
                                runCatching { container.repository.uploadPhoto(request) }
                            // uploadDone counts finished uploads whether they succeeded or failed,
                            // so it reaches the number of photos.
                            _state.update { state ->
                                state.copy(upload = state.upload.copy(uploadDone = state.upload.uploadDone + 1))
                            }
                            photo.clientPhotoId to result
                        } finally {
                            semaphore.release()
                        }
                    }
                }.awaitAll()
            }

            val failures = uploads.filter { it.second.isFailure }
            if (failures.isNotEmpty()) {
                val failedIds = failures.mapTo(mutableSetOf()) { it.first }
                // The first failure's exception supplies the detail text, and userMessage turns it
                // into the fallback text.
                val errorMessage = failures.firstOrNull()?.second?.exceptionOrNull()
                // A 401 on any photo expires the session instead of showing the upload error,
                // which drops the whole upload state.
                val hasUnauthorized = uploads.any {
                    val error = it.second.exceptionOrNull()
                    error is ApiHttpException && error.statusCode == 401
                }
                if (hasUnauthorized) {
                    expireSession()
                    return@launch
                }
                // With two failures out of five photos, failedPhotoIds holds those two ids and the
                // message starts with the count 2.
                _state.update {
                    it.copy(
                        upload = it.upload.copy(
                            stage = UploadStage.ERROR,
                            failedPhotoIds = failedIds,
                            errorMessage = "${failedIds.size}장 업로드에 실패했습니다. ${errorMessage?.userMessage("네트워크를 확인한 뒤 다시 시도해 주세요.") ?: "네트워크를 확인한 뒤 다시 시도해 주세요."}"
                        )
                    )
                }
                return@launch
            }

            // This point is reached only when every result succeeded, so requireNotNull holds. The
            // map turns each client photo id into the id the server returned.
            val photoIdMap = uploads.associate { (localId, result) ->
                localId to requireNotNull(result.getOrNull()).id
            }
            val request = upload.toCommitRequest(photoIdMap)
            runCatching {
                withContext(Dispatchers.IO) {
                    container.repository.commitImport(request)
                }
            }.onSuccess { commitResponse ->
                releaseUploadPermissions(upload.photos)
                // On success the app switches to the MEMORIES tab, records the new trip's id, and
                // reloads so the trip appears.
                _state.update {
                    it.copy(
                        selectedTab = MainTab.MEMORIES,
                        upload = it.upload.copy(
                            stage = UploadStage.COMPLETE,
                            errorMessage = null,
                            completedTripId = commitResponse.tripId
                        )
                    )
                }
                refresh()
            }.onFailure { error ->
                if (error is ApiHttpException && error.statusCode == 401) {
                    expireSession()
                } else {
                    _state.update {
                        it.copy(
                            upload = it.upload.copy(
                                stage = UploadStage.ERROR,
                                errorMessage = error.userMessage("여행 저장에 실패했습니다. 다시 시도해 주세요.")
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * The stage goes back to REVIEW before submitUpload reads the state. The retry uploads every
     * photo again under the same clientImportId.
     */
    fun retryUpload() {
        _state.update {
            it.copy(upload = it.upload.copy(stage = UploadStage.REVIEW))
        }
        submitUpload()
    }

    /**
     * Grants for the current selection are released first, then the upload state is rebuilt with
     * only the permission flag kept.
     */
    fun resetUpload() {
        releaseUploadPermissions(_state.value.upload.photos)
        val permissionDenied = _state.value.upload.mediaLocationPermissionDenied
        _state.update {
            it.copy(
                upload = UploadUiState(
                    mediaLocationPermissionDenied = permissionDenied
                )
            )
        }
    }

    /**
     * Runs the loader on the IO dispatcher and returns the raw bytes; a load failure is thrown to
     * the caller.
     */
    suspend fun loadImage(pathOrUrl: String): ByteArray = withContext(Dispatchers.IO) {
        container.imageLoader.load(pathOrUrl).bytes
    }

    /**
     * releasePersistableUriPermission throws a SecurityException for a grant that is not held, for
     * example when the earlier take failed; each such failure is ignored so the other photos are
     * still released.
     */
    private fun releaseUploadPermissions(photos: List<SelectedPhoto>) {
        photos.forEach { photo ->
            runCatching {
                getApplication<Application>().contentResolver.releasePersistableUriPermission(
                    photo.selectedUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        }
    }
}

// Every error is shown with the caller's fallback text.
internal fun Throwable.userMessage(fallback: String): String = fallback

/**
 * Builds the upload from the photo's display name, MIME type and source metadata; gpsOverride is
 * null unless the photo's cluster was relocated.
 */
internal fun SelectedPhoto.toUploadRequest(
    gpsOverride: GpsOverrideDto?,
    openStream: () -> InputStream,
): PhotoUploadRequest =
    PhotoUploadRequest(
        fileName = displayName,
        mimeType = mimeType,
        contentLength = -1L,
        meta = PhotoUploadMetaDto(
            clientPhotoId = clientPhotoId,
            lastModified = lastModified,
            sourceMeta = sourceMeta,
            gpsOverride = gpsOverride,
        ),
        openStream = openStream,
    )

/**
 * Only photos with a server id reach the request, because mapNotNull drops any id missing from the
 * map. Clusters without valid coordinates send their photos to the unassigned list. If p3 is
 * undated and a cluster without coordinates holds p1 and p2, the unassigned list is the server ids
 * of p3, p1 and p2, in that order.
 */
internal fun UploadUiState.toCommitRequest(serverIdByClientId: Map<String, String>): ImportCommitRequest {
    val unassigned = unassignedPhotoIds.mapNotNull { serverIdByClientId[it] }.toMutableList()
    val places = mutableListOf<ImportPlaceRequest>()
    clusters.forEach { draft ->
        val coordinates = draft.coordinatesOrNull()
        val ids = draft.photoIds.mapNotNull { serverIdByClientId[it] }
        if (coordinates == null) {
            unassigned += ids
        } else {
            // A blank name becomes a fixed default name, and a blank visit time is sent as null.
            places += ImportPlaceRequest(
                name = draft.name.trim().ifEmpty { "이름 없는 장소" },
                lat = coordinates.first,
                lng = coordinates.second,
                visitDate = draft.visitDate,
                visitTime = draft.visitTime.takeIf(String::isNotBlank),
                category = draft.category,
                photoIds = ids,
            )
        }
    }
    // trip is set only in NEW mode and tripId only in EXISTING mode. In any other mode both are
    // null.
    return ImportCommitRequest(
        clientImportId = clientImportId,
        trip = if (tripMode == UploadTripMode.NEW) {
            // Title and region are trimmed; a review that is empty after trimming is sent as null.
            ImportTripRequest(
                title = tripDraft.title.trim(),
                region = tripDraft.region.trim(),
                startDate = tripDraft.startDate,
                endDate = tripDraft.endDate,
                review = tripDraft.review.trim().ifEmpty { null },
            )
        } else {
            null
        },
        tripId = existingTripId.takeIf { tripMode == UploadTripMode.EXISTING },
        places = places,
        unassignedPhotoIds = unassigned.distinct(),
    )
}

/**
 * Locale.US keeps a dot as the decimal separator whatever the device locale, so 37.5 becomes
 * "37.500000".
 */
internal fun Double.formatCoordinate(): String =
    String.format(Locale.US, "%.6f", this)

/**
 * Builds lookup maps first, then the UI lists, then the stats, and lays the result over previous.
 * photosByPlace uses placeId as its key, so photos with no place share the null key.
 */
internal fun FamilyMapSnapshot.toUiState(previous: AppUiState): AppUiState {
    val photosByPlace = photos.groupBy(PhotoDto::placeId)
    val placeNames = places.associate { place -> place.id to place.name }
    val uiPhotos = photos.map { photo -> photo.toUi(placeNames[photo.placeId]) }
    // zip pairs each DTO with the UI photo made from it at the same index, so photos can be
    // grouped by the DTO's tripId.
    val uiPhotosByTrip = photos
        .zip(uiPhotos)
        .groupBy({ it.first.tripId }, { it.second })

    val uiPlaces = places.map { place ->
        place.toUi(photosByPlace[place.id].orEmpty())
    }
    val placesByTrip = uiPlaces.groupBy(UiPlace::tripId)
    val uiTrips = trips.map { trip ->
        trip.toUi(
            places = placesByTrip[trip.id].orEmpty(),
            fallbackPhotos = uiPhotosByTrip[trip.id].orEmpty(),
        )
    }

    // Categories are sorted by count, highest first, with equal counts ordered by name and a null
    // category before named ones; counts cafe 3, food 3, park 1 give cafe, food, park.
    val categories = uiPlaces.groupingBy(UiPlace::category).eachCount()
        .entries
        .sortedWith(compareByDescending<Map.Entry<String?, Int>> { it.value }.thenBy { it.key })
        .map { entry -> entry.key to entry.value }
    val regions = trips.groupingBy(TripDto::region).eachCount()
    // Unrated places are left out. maxByOrNull returns the first place with the top rating, so
    // ties go to the earlier place in the list.
    val bestPlace = uiPlaces
        .filter { place -> place.rating != null }
        .maxByOrNull { place -> place.rating ?: 0 }
    val bestTrip = uiTrips.find { trip -> trip.id == bestPlace?.tripId }
    val zone = ZoneId.of("Asia/Seoul")
    val nowMonth = YearMonth.now(zone)
    // The first seven characters of an ISO start date are its year and month, which match
    // YearMonth's toString form; start dates shorter than seven characters are not counted.
    val tripsByMonth = trips
        .mapNotNull { trip -> trip.startDate.takeIf { it.length >= 7 }?.take(7) }
        .groupingBy { it }
        .eachCount()
    // Gives twelve pairs, oldest first, of month number and trip count, with 0 for empty months;
    // in March the list runs from April of the previous year to March.
    val monthlyCounts = (11 downTo 0).map { offset ->
        val month = nowMonth.minusMonths(offset.toLong())
        month.monthValue to (tripsByMonth[month.toString()] ?: 0)
    }

    // Only trips, places, photos and stats are replaced, so session flags, the tab and the upload
    // state carry over from previous.
    return previous.copy(
        trips = uiTrips,
        places = uiPlaces,
        photos = uiPhotos,
        stats = UiStats(
            tripCount = trips.size,
            placeCount = places.size,
            photoCount = photos.size,
            regionCount = trips.map(TripDto::region).distinct().size,
            topCategory = categories.firstOrNull()?.first,
            topRegion = regions.maxByOrNull { it.value }?.key,
            categoryCounts = categories,
            topPlaceName = bestPlace?.name,
            topPlaceRating = bestPlace?.rating,
            topPlaceTripTitle = bestTrip?.title,
            topPlacePhotoUrl = bestPlace?.photos
                ?.firstOrNull()
                ?.let { photo -> photo.thumbUrl.takeIf(String::isNotBlank) ?: photo.fileUrl }
                ?: bestTrip?.coverUrl,
            firstTripStartDate = trips.minOfOrNull(TripDto::startDate),
            statisticsYear = nowMonth.year,
            monthlyTripCounts = monthlyCounts,
        ),
    )
}

/**
 * The cover prefers full-size files, first the cover photo's and then the first trip photo's,
 * before either thumbnail. A placeCount of zero or less falls back to the number of places. Places
 * are sorted by visit date and then by visit time.
 */
private fun TripDto.toUi(places: List<UiPlace>, fallbackPhotos: List<UiPhoto>): UiTrip {
    return UiTrip(
        id = id,
        title = title,
        startDate = startDate,
        endDate = endDate,
        region = region,
        rating = rating,
        review = review,
        coverUrl = coverPhoto?.fileUrl ?: fallbackPhotos.firstOrNull()?.fileUrl
            ?: coverPhoto?.thumbUrl ?: fallbackPhotos.firstOrNull()?.thumbUrl,
        placeCount = placeCount.takeIf { it > 0 } ?: places.size,
        places = places.sortedWith(compareBy(UiPlace::visitDate, UiPlace::visitTime)),
        photos = fallbackPhotos,
    )
}

/**
 * Photos embedded in the place take precedence; the photos grouped by placeId are used only when
 * that list is empty. Every photo is labelled with the place's name.
 */
private fun PlaceDto.toUi(photos: List<PhotoDto>): UiPlace {
    val source = this.photos.ifEmpty { photos }
    return UiPlace(
        id = id,
        name = name,
        address = address.orEmpty(),
        lat = lat,
        lng = lng,
        visitDate = visitDate,
        visitTime = visitTime,
        category = category,
        rating = rating,
        review = review,
        tripId = tripId,
        photos = source.map { photo -> photo.toUi(name) },
    )
}

private fun PhotoDto.toUi(placeName: String?): UiPhoto =
    UiPhoto(
        id = id,
        thumbUrl = thumbUrl,
        fileUrl = fileUrl,
        // The server keeps takenAt as a UTC instant; it is shown at the photo's own offset (in
        // Asia/Seoul when it has none), so a morning photo keeps its day.
        takenAt = takenAt?.let { value ->
            runCatching {
                // The offset is in minutes, so 540 becomes 32400 seconds, or +09:00. If parsing
                // fails, getOrDefault returns the server's raw string.
                val zone: ZoneId = takenAtOffset?.let { ZoneOffset.ofTotalSeconds(it * 60) } ?: ZoneId.of("Asia/Seoul")
                Instant.parse(value).atZone(zone).toLocalDateTime().toString()
            }.getOrDefault(value)
        },
        placeName = placeName,
        gpsLat = gpsLat,
        gpsLng = gpsLng,
    )
