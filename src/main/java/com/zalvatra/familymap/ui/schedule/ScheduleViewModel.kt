/*
 * Drives the itinerary schedule screen. It loads itineraries from the repository, sorts them into
 * upcoming and past lists, and runs an editor that creates or changes one itinerary with its days
 * and stops. All screen data lives in one ScheduleUiState held in a MutableStateFlow, and every
 * action writes a new copy through update. Network calls run on Dispatchers.IO inside
 * viewModelScope, then write back either their result or a user message. Editing starts with
 * beginCreate or beginEdit, which fill editor; the day, stop and search methods change only that
 * draft, and save turns it into a create or update request.
 */
package com.zalvatra.familymap.ui.schedule

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvatra.familymap.FamilyMapApplication
import com.zalvatra.familymap.data.model.CompleteItineraryRequest
import com.zalvatra.familymap.data.model.CreateItineraryRequest
import com.zalvatra.familymap.data.model.ItineraryDayWriteDto
import com.zalvatra.familymap.data.model.ItineraryDto
import com.zalvatra.familymap.data.model.ItineraryStopWriteDto
import com.zalvatra.familymap.data.model.NaverPlaceSearchDto
import com.zalvatra.familymap.data.model.UpdateItineraryRequest
import com.zalvatra.familymap.data.repository.FamilyMapRepository
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.model.UiItineraryDay
import com.zalvatra.familymap.ui.model.UiItineraryStop
import com.zalvatra.familymap.ui.model.UiNaverPlace
import com.zalvatra.familymap.userMessage
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ScheduleViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast requires the running Application to be FamilyMapApplication; any other Application
     * type fails with ClassCastException when the view model is built.
     */
    internal val repository: FamilyMapRepository = (application as FamilyMapApplication).dataContainer.repository
    /**
     * Single source of screen state; every method below replaces it through update, so each change
     * is applied to the latest value.
     */
    private val _state = MutableStateFlow(ScheduleUiState())
    val state: StateFlow<ScheduleUiState> = _state.asStateFlow()

    init {
        // The list is loaded once when the view model is created; later reloads need an explicit
        // refresh call.
        refresh()
    }

    /**
     * Reloads every itinerary and rebuilds the upcoming and past sections; editor and search
     * fields are left untouched.
     */
    fun refresh() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            // Exceptions thrown by the repository are caught by runCatching and end up as a user
            // message in error instead of crashing the coroutine.
            runCatching { withContext(Dispatchers.IO) { repository.itineraries() } }
                .onSuccess { dtos ->
                    val itineraries = dtos.map(ItineraryDto::toUi)
                    // selected is updated in the same step as the list, so an open detail never
                    // shows data older than the list it came from.
                    _state.update {
                        it.copy(
                            isLoading = false,
                            selected = retainRefreshedItinerary(it.selected, itineraries),
                        ).withItineraries(itineraries)
                    }
                }
                .onFailure { failure ->
                    _state.update { it.copy(isLoading = false, error = failure.userMessage("일정을 불러오지 못했습니다.")) }
                }
        }
    }

    /**
     * Fetches one itinerary in full and makes it the detail; on failure the previous selection
     * stays in place and only error is set.
     */
    fun selectItinerary(id: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null, message = null) }
            runCatching { withContext(Dispatchers.IO) { repository.itinerary(id) } }
                .onSuccess { dto -> _state.update { it.copy(isLoading = false, selected = dto.toUi()) } }
                .onFailure { failure ->
                    _state.update { it.copy(isLoading = false, error = failure.userMessage("일정 상세를 불러오지 못했습니다.")) }
                }
        }
    }

    /**
     * Leaves detail and editor together and clears both notices; the loaded list is kept.
     */
    fun closeDetail() {
        _state.update {
            it.copy(selected = null, editor = null, editorBaseline = null, error = null, message = null)
        }
    }

    fun beginCreate() {
        // Today is taken in the Seoul zone, not the device zone, so the draft date matches the
        // date used to split upcoming from past.
        val today = LocalDate.now(SCHEDULE_ZONE).toString()
        // A new draft holds one day numbered 0, and its dates match that day; editor and
        // editorBaseline start as the same value.
        val draft = ItineraryEditorDraft(startDate = today, endDate = today, days = listOf(UiItineraryDay(date = today, position = 0)))
        _state.update {
            it.copy(
                editor = draft,
                editorBaseline = draft,
                selectedEditorDay = 0,
                searchQuery = "",
                searchResults = emptyList(),
                error = null,
                message = null,
            )
        }
    }

    /**
     * Does nothing when no detail is open. The draft copies the selected itinerary's id and
     * version, which later sends save down the update path instead of create.
     */
    fun beginEdit() {
        val selected = _state.value.selected ?: return
        val draft = ItineraryEditorDraft(
            id = selected.id,
            version = selected.version,
            title = selected.title,
            region = selected.region,
            startDate = selected.startDate,
            endDate = selected.endDate,
            notes = selected.notes.orEmpty(),
            days = selected.days,
        )
        _state.update {
            it.copy(
                editor = draft,
                editorBaseline = draft,
                selectedEditorDay = 0,
                searchQuery = "",
                searchResults = emptyList(),
                error = null,
                message = null,
            )
        }
    }

    /**
     * Drops the draft and its search state but keeps selected, so the detail view that was open
     * before editing stays open.
     */
    fun cancelEdit() {
        _state.update {
            it.copy(editor = null, editorBaseline = null, searchQuery = "", searchResults = emptyList(), error = null)
        }
    }

    /**
     * Replaces the whole draft; the caller owns all its fields, including days and stops.
     */
    fun updateEditor(draft: ItineraryEditorDraft) {
        _state.update { it.copy(editor = draft, error = null) }
    }

    /**
     * Stores the new date strings even when they are invalid. In that case buildDays returns null
     * and the old days list is kept, so days and dates can disagree until valid dates arrive; save
     * rejects such drafts through validationError.
     */
    fun updateEditorDates(startDate: String, endDate: String) {
        _state.update { current ->
            val editor = current.editor ?: return@update current
            val days = buildDays(startDate, endDate, editor.days) ?: editor.days
            current.copy(
                editor = editor.copy(startDate = startDate, endDate = endDate, days = days),
                selectedEditorDay = current.selectedEditorDay.coerceAtMost(days.lastIndex.coerceAtLeast(0)),
                error = null,
            )
        }
    }

    fun selectEditorDay(index: Int) {
        // With no editor, or with no days, the upper bound falls back to 0, so any index becomes
        // 0.
        val maxIndex = _state.value.editor?.days?.lastIndex?.coerceAtLeast(0) ?: 0
        _state.update { it.copy(selectedEditorDay = index.coerceIn(0, maxIndex)) }
    }

    fun updateSearchQuery(query: String) {
        // Old results are cleared on every keystroke so the list never shows matches for a
        // different query.
        _state.update { it.copy(searchQuery = query, searchResults = emptyList(), error = null) }
    }

    fun searchPlaces() {
        // The query is trimmed and captured before launching, so edits typed while a search runs
        // do not change what is sent.
        val query = _state.value.searchQuery.trim()
        // A blank query sets a message and sends no request.
        if (query.isBlank()) {
            _state.update { it.copy(error = "검색할 장소 이름이나 주소를 입력해 주세요.") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isSearching = true, error = null) }
            runCatching {
                withContext(Dispatchers.IO) { repository.searchNaverPlaces(query) }
            }.onSuccess { places ->
                _state.update {
                    it.copy(
                        isSearching = false,
                        searchResults = places.map(NaverPlaceSearchDto::toUi),
                        error = if (places.isEmpty()) "검색 결과가 없습니다. 주소를 더 구체적으로 입력해 보세요." else null,
                    )
                }
            }.onFailure { failure ->
                _state.update { it.copy(isSearching = false, error = failure.userMessage("장소를 검색하지 못했습니다.")) }
            }
        }
    }

    /**
     * Adds the place as a new stop on the day whose tab is selected. It does nothing when no
     * editor is open, then clears the search so the next lookup starts fresh.
     */
    fun addSearchResult(place: UiNaverPlace) {
        _state.update { current ->
            val editor = current.editor ?: return@update current
            // The tab index is clamped again here because updateEditorDates may have shortened
            // days since the tab was chosen.
            val dayIndex = current.selectedEditorDay.coerceIn(0, editor.days.lastIndex.coerceAtLeast(0))
            val days = editor.days.mapIndexed { index, day ->
                if (index != dayIndex) return@mapIndexed day
                // The new stop goes last, with position equal to the old stop count. Its
                // sourceRef is cut to 300 characters, and only http or https links are kept.
                day.copy(
                    stops = day.stops + UiItineraryStop(
                        name = place.name,
                        address = place.address,
                        roadAddress = place.roadAddress,
                        lat = place.lat,
                        lng = place.lng,
                        category = place.category,
                        sourceType = "NAVER_LOCAL",
                        sourceRef = place.id.take(300),
                        position = day.stops.size,
                        bookingUrl = place.link?.takeIf { it.startsWith("https://") || it.startsWith("http://") },
                        isLodging = place.category == "LODGING",
                    ),
                )
            }
            // The message numbers days from 1, so dayIndex 0 is reported as day 1.
            current.copy(
                editor = editor.copy(days = days),
                searchResults = emptyList(),
                searchQuery = "",
                message = "${place.name}을(를) ${dayIndex + 1}일차에 추가했습니다.",
            )
        }
    }

    fun removeStop(dayIndex: Int, stopIndex: Int) {
        // After removal the positions are renumbered, so removing index 1 from three stops leaves
        // positions 0 and 1. An index out of range removes nothing, but the stops are still
        // renumbered.
        updateStops(dayIndex) { stops -> stops.filterIndexed { index, _ -> index != stopIndex }.reindex() }
    }

    fun updateStop(dayIndex: Int, stopIndex: Int, stop: UiItineraryStop) {
        updateStops(dayIndex) { stops ->
            stops.mapIndexed { index, old -> if (index == stopIndex) stop.copy(position = old.position) else old }
        }
    }

    /**
     * direction is added to stopIndex, so -1 moves a stop one place up and +1 one place down.
     */
    fun moveStop(dayIndex: Int, stopIndex: Int, direction: Int) {
        updateStops(dayIndex) { stops ->
            val target = stopIndex + direction
            // If either index is out of range the list comes back unchanged, so moving the first
            // stop up is a no-op.
            if (stopIndex !in stops.indices || target !in stops.indices) return@updateStops stops
            // Example: stops A, B, C with stopIndex 2 and direction -1 gives target 1. Removing C
            // leaves A, B, and inserting at 1 gives A, C, B, which reindex numbers 0, 1, 2.
            stops.toMutableList().apply {
                val item = removeAt(stopIndex)
                add(target, item)
            }.reindex()
        }
    }

    fun save() {
        // isSaving is read before the coroutine starts, which keeps a second tap from starting a
        // parallel save while one is running.
        if (_state.value.isSaving) return
        val editor = _state.value.editor ?: return
        // Validation runs on the main thread before any request; its first failing message goes to
        // error and nothing is sent.
        validationError(editor)?.let { error ->
            _state.update { it.copy(error = error) }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isSaving = true, error = null, message = null) }
            runCatching {
                withContext(Dispatchers.IO) {
                    // A fresh key is made for each save call and sent as clientRequestId, so a
                    // failed save that the user repeats goes out with a new key.
                    val idempotencyKey = UUID.randomUUID().toString()
                    if (editor.id == null) {
                        repository.createItinerary(editor.toCreateRequest(idempotencyKey))
                    } else {
                        // requireNotNull throws when a draft has an id but no version. runCatching
                        // catches the throw, so it ends in the save error message.
                        repository.updateItinerary(editor.id, editor.toUpdateRequest(idempotencyKey, requireNotNull(editor.version)))
                    }
                }
            }.onSuccess { dto ->
                val saved = dto.toUi()
                // On success the editor closes, the saved itinerary becomes the detail, and the
                // list is upserted and re-sectioned without another fetch.
                _state.update { current ->
                    current.copy(
                        isSaving = false,
                        selected = saved,
                        editor = null,
                        editorBaseline = null,
                        searchQuery = "",
                        searchResults = emptyList(),
                        message = "일정을 저장했습니다.",
                    ).withItineraries(current.itineraries.upsert(saved))
                }
            }.onFailure { failure ->
                _state.update { it.copy(isSaving = false, error = failure.userMessage("일정을 저장하지 못했습니다.")) }
            }
        }
    }

    /**
     * Deletes the open itinerary using the version captured here. On success it is removed from
     * the list and the detail closes; editor is not touched.
     */
    fun deleteSelected() {
        if (_state.value.isSaving) return
        val selected = _state.value.selected ?: return
        viewModelScope.launch {
            _state.update { it.copy(isSaving = true, error = null) }
            // selected was read before launch, so the id and version sent are those of the
            // itinerary open at the moment of the call.
            runCatching { withContext(Dispatchers.IO) { repository.deleteItinerary(selected.id, selected.version) } }
                .onSuccess {
                    _state.update {
                        it.copy(
                            isSaving = false,
                            selected = null,
                            message = "일정을 삭제했습니다.",
                        ).withItineraries(it.itineraries.filterNot { item -> item.id == selected.id })
                    }
                }
                .onFailure { failure ->
                    _state.update { it.copy(isSaving = false, error = failure.userMessage("일정을 삭제하지 못했습니다.")) }
                }
        }
    }

    /**
     * Sends the ids of the stops marked visited, in the Set's iteration order, together with the
     * current version, and takes the itinerary from the response.
     */
    fun completeSelected(visitedStopIds: Set<String>) {
        if (_state.value.isSaving) return
        val selected = _state.value.selected ?: return
        viewModelScope.launch {
            _state.update { it.copy(isSaving = true, error = null) }
            runCatching {
                withContext(Dispatchers.IO) {
                    repository.completeItinerary(
                        id = selected.id,
                        request = CompleteItineraryRequest(
                            version = selected.version,
                            visitedStopIds = visitedStopIds.toList(),
                        ),
                    )
                }
            }.onSuccess { dto ->
                val completed = dto.itinerary.toUi()
                _state.update { current ->
                    current.copy(
                        isSaving = false,
                        selected = completed,
                        message = "방문한 장소를 추억으로 옮겼습니다.",
                        memoryRefreshSignal = current.memoryRefreshSignal + 1,
                    ).withItineraries(current.itineraries.upsert(completed))
                }
            }.onFailure { failure ->
                _state.update { it.copy(isSaving = false, error = failure.userMessage("여행을 완료하지 못했습니다.")) }
            }
        }
    }

    /**
     * Clears both notices at once, for use after one of them has been shown.
     */
    fun clearMessage() {
        _state.update { it.copy(error = null, message = null) }
    }

    /**
     * Shared by the stop edits. It applies transform to one day's stops and returns the state
     * unchanged when no editor is open or dayIndex is out of range.
     */
    private fun updateStops(dayIndex: Int, transform: (List<UiItineraryStop>) -> List<UiItineraryStop>) {
        _state.update { current ->
            val editor = current.editor ?: return@update current
            if (dayIndex !in editor.days.indices) return@update current
            current.copy(
                editor = editor.copy(
                    days = editor.days.mapIndexed { index, day ->
                        if (index == dayIndex) day.copy(stops = transform(day.stops)) else day
                    },
                ),
                error = null,
            )
        }
    }
}

/**
 * Fixed zone for every today calculation in this code, so sections do not depend on the device's
 * time zone.
 */
private val SCHEDULE_ZONE: ZoneId = ZoneId.of("Asia/Seoul")

/**
 * Days and stops are sorted by position before mapping, so the UI order follows position and not
 * the order the server listed them.
 */
private fun ItineraryDto.toUi(): UiItinerary =
    UiItinerary(
        id = id,
        title = title,
        region = region,
        startDate = startDate,
        endDate = endDate,
        status = status,
        version = version,
        notes = notes,
        completedTripId = completedTripId,
        days = days.sortedBy { it.position }.map { day ->
            UiItineraryDay(
                id = day.id,
                date = day.date,
                position = day.position,
                summary = day.summary,
                stops = day.stops.sortedBy { it.position }.map { stop ->
                    UiItineraryStop(
                        id = stop.id,
                        name = stop.name,
                        address = stop.address.orEmpty(),
                        roadAddress = stop.roadAddress.orEmpty(),
                        lat = stop.lat,
                        lng = stop.lng,
                        category = stop.category,
                        sourceType = stop.sourceType,
                        sourceRef = stop.sourceRef,
                        position = stop.position,
                        plannedTime = stop.plannedTime,
                        stayMinutes = stop.stayMinutes,
                        memo = stop.memo,
                        bookingUrl = stop.bookingUrl,
                        isLodging = stop.isLodging,
                    )
                },
            )
        },
    )

/**
 * Copies the search result field by field; the link is kept raw here, and addSearchResult filters
 * it by scheme.
 */
private fun NaverPlaceSearchDto.toUi(): UiNaverPlace =
    UiNaverPlace(
        id = id,
        name = name,
        category = category,
        address = address,
        roadAddress = roadAddress,
        lat = lat,
        lng = lng,
        link = link,
    )

/**
 * The selected itinerary is replaced by its refreshed copy; it is dropped when the list no longer
 * holds it.
 */
private fun retainRefreshedItinerary(selected: UiItinerary?, itineraries: List<UiItinerary>): UiItinerary? =
    selected?.let { current -> itineraries.firstOrNull { it.id == current.id } }

/**
 * Upcoming: not completed and not yet ended in Seoul, soonest first. Past: the rest, latest first.
 */
private fun ScheduleUiState.withItineraries(itineraries: List<UiItinerary>): ScheduleUiState {
    // The split compares ISO date text as strings; for yyyy-MM-dd values, string order matches
    // calendar order.
    val today = LocalDate.now(SCHEDULE_ZONE).toString()
    // endDate >= today keeps an itinerary that ends today in upcoming; a completed itinerary goes
    // to past even if its dates lie ahead.
    val (upcoming, past) = itineraries.partition { !it.isCompleted && it.endDate >= today }
    val sections = ScheduleItinerarySections(
        upcoming = upcoming.sortedBy { it.startDate },
        past = past.sortedByDescending { it.startDate },
    )
    // itineraries keeps the order it was given in, while the two sections hold their own sorted
    // copies.
    return copy(itineraries = itineraries, upcomingItineraries = sections.upcoming, pastItineraries = sections.past)
}

/**
 * A matching id is replaced in place, keeping the list order; a new id is appended at the end.
 */
private fun List<UiItinerary>.upsert(item: UiItinerary): List<UiItinerary> =
    if (any { it.id == item.id }) map { if (it.id == item.id) item else it } else this + item

/**
 * Renumbers positions 0..n-1 in list order, so stored positions always follow the visible order
 * after a remove or move.
 */
private fun List<UiItineraryStop>.reindex(): List<UiItineraryStop> =
    mapIndexed { index, stop -> stop.copy(position = index) }

/**
 * One day per date from startDate to endDate, positions from 0. Existing days keep their id,
 * summary and stops by index. Null when a date does not parse or the range runs backwards.
 */
private fun buildDays(startDate: String, endDate: String, days: List<UiItineraryDay>): List<UiItineraryDay>? {
    val start = runCatching { LocalDate.parse(startDate) }.getOrNull() ?: return null
    val end = runCatching { LocalDate.parse(endDate) }.getOrNull() ?: return null
    if (end < start) return null
    // DAYS.between is exclusive of the end, so the range includes it by starting at 0. Equal start
    // and end give 0..0, one day; a three-day span with two existing days keeps those two and adds
    // a third empty day.
    return (0..ChronoUnit.DAYS.between(start, end).toInt()).map { index ->
        val date = start.plusDays(index.toLong()).toString()
        days.getOrNull(index)?.copy(date = date, position = index) ?: UiItineraryDay(date = date, position = index)
    }
}

/**
 * Returns the first failing rule's message, or null when the draft may be saved. Checks run in
 * order: title, date format, then date order.
 */
private fun validationError(editor: ItineraryEditorDraft): String? {
    if (editor.title.isBlank()) return "일정 제목을 입력해 주세요."
    val start = runCatching { LocalDate.parse(editor.startDate) }.getOrNull()
    val end = runCatching { LocalDate.parse(editor.endDate) }.getOrNull()
    // Both dates must parse as ISO LocalDate text; either failing yields the same message.
    if (start == null || end == null) return "여행 날짜를 YYYY-MM-DD 형식으로 입력해 주세요."
    if (end < start) return "종료일은 시작일보다 빠를 수 없습니다."
    return null
}

/**
 * Title and region are trimmed, and notes that are blank after trimming are sent as null.
 */
private fun ItineraryEditorDraft.toCreateRequest(idempotencyKey: String): CreateItineraryRequest =
    CreateItineraryRequest(
        clientRequestId = idempotencyKey,
        title = title.trim(),
        region = region.trim(),
        startDate = startDate,
        endDate = endDate,
        notes = notes.trim().ifEmpty { null },
        days = days.map(UiItineraryDay::toWriteDto),
    )

/**
 * Same fields as the create request plus the version taken when editing began.
 */
private fun ItineraryEditorDraft.toUpdateRequest(idempotencyKey: String, version: Int): UpdateItineraryRequest =
    UpdateItineraryRequest(
        clientRequestId = idempotencyKey,
        version = version,
        title = title.trim(),
        region = region.trim(),
        startDate = startDate,
        endDate = endDate,
        notes = notes.trim().ifEmpty { null },
        days = days.map(UiItineraryDay::toWriteDto),
    )

/**
 * Copies each day and stop with its current position and id, so stops already on the server keep
 * their ids when sent back.
 */
private fun UiItineraryDay.toWriteDto(): ItineraryDayWriteDto =
    ItineraryDayWriteDto(
        id = id,
        date = date,
        position = position,
        summary = summary,
        stops = stops.map { stop ->
            ItineraryStopWriteDto(
                id = stop.id,
                name = stop.name,
                address = stop.address,
                roadAddress = stop.roadAddress,
                lat = stop.lat,
                lng = stop.lng,
                category = stop.category,
                sourceType = stop.sourceType,
                sourceRef = stop.sourceRef,
                position = stop.position,
                plannedTime = stop.plannedTime,
                stayMinutes = stop.stayMinutes,
                memo = stop.memo,
                bookingUrl = stop.bookingUrl,
                isLodging = stop.isLodging,
            )
        },
    )
