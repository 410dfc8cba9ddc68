/*
 * Holds the map's route state for the chosen itinerary and day as a StateFlow. show and selectDay
 * set the itinerary or the day, and both hand off to loadSelectedDay. loadSelectedDay fetches the
 * driving route in chunks on the IO dispatcher and writes the path, distance and duration back to
 * the state. Each load cancels the previous fetch held in routeJob, and onCleared cancels the last
 * one.
 */
package com.zalvatra.familymap.map

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvatra.familymap.FamilyMapApplication
import com.zalvatra.familymap.data.model.CoordinateDto
import com.zalvatra.familymap.data.model.NaverDrivingRouteRequest
import com.zalvatra.familymap.ui.model.UiItinerary
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class MapRouteViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The application must be a FamilyMapApplication; any other Application makes this cast throw
     * when the view model is constructed.
     */
    private val repository = (application as FamilyMapApplication).dataContainer.repository
    private val _state = MutableStateFlow(MapRouteUiState())
    val state: StateFlow<MapRouteUiState> = _state.asStateFlow()
    private var routeJob: Job? = null

    fun show(itinerary: UiItinerary?) {
        if (itinerary == null) {
            routeJob?.cancel()
            routeJob = null
            _state.value = MapRouteUiState()
            return
        }

        val previous = _state.value
        // A different id or version, or no previous itinerary, resets everything including the
        // selected day; the same id and version keeps the day and route and only swaps in the new
        // object.
        if (previous.itinerary?.id != itinerary.id || previous.itinerary?.version != itinerary.version) {
            routeJob?.cancel()
            _state.value = MapRouteUiState(itinerary = itinerary)
        } else {
            _state.update { it.copy(itinerary = itinerary) }
        }
        loadSelectedDay()
    }

    fun selectDay(index: Int) {
        val itinerary = _state.value.itinerary ?: return
        // Clamps the index into range, e.g. with 3 days 7 becomes 2 and -1 becomes 0; with no days
        // the bound is raised to 0.
        val safeIndex = index.coerceIn(0, itinerary.days.lastIndex.coerceAtLeast(0))
        _state.update {
            it.copy(
                selectedDayIndex = safeIndex,
                path = emptyList(),
                distanceMeters = 0.0,
                durationMillis = 0.0,
                errorMessage = null,
            )
        }
        routeJob?.cancel()
        loadSelectedDay()
    }

    private fun loadSelectedDay() {
        val state = _state.value
        // A missing itinerary or an out-of-range index yields no day, which is treated the same as
        // a day with no stops.
        val day = state.itinerary?.days?.getOrNull(state.selectedDayIndex)
        val stops = day?.stops.orEmpty()
        // Fewer than two stops give no leg to route: an empty day gets a fixed message, and a
        // single stop gets no error and an empty path.
        if (stops.size < 2) {
            _state.update {
                it.copy(
                    isLoading = false,
                    path = emptyList(),
                    errorMessage = if (stops.isEmpty()) {
                        "이 날짜에 저장된 장소가 없습니다."
                    } else {
                        null
                    },
                )
            }
            return
        }

        routeJob?.cancel()
        routeJob = viewModelScope.launch {
            _state.update { it.copy(isLoading = true, errorMessage = null) }
            try {
                // The state is written only after every chunk has been fetched.
                val route = withContext(Dispatchers.IO) {
                    val path = mutableListOf<CoordinateDto>()
                    var distance = 0.0
                    var duration = 0.0
                    var segmentStart = 0
                    // Route is requested in chunks of at most MAX_ROUTE_LEGS legs; consecutive chunks share an end stop.
                    while (segmentStart < stops.lastIndex) {
                        // For example, 40 stops (lastIndex 39) give the chunks 0–16, 16–32 and
                        // 32–39.
                        val segmentEnd = (segmentStart + MAX_ROUTE_LEGS).coerceAtMost(stops.lastIndex)
                        val segmentStops = stops.subList(segmentStart, segmentEnd + 1)
                        // The chunk's first stop is the start, its last stop is the goal, and the
                        // stops between become waypoints in order.
                        val segment = repository.naverDrivingRoute(
                            NaverDrivingRouteRequest(
                                start = CoordinateDto(
                                    segmentStops.first().lat,
                                    segmentStops.first().lng,
                                ),
                                goal = CoordinateDto(
                                    segmentStops.last().lat,
                                    segmentStops.last().lng,
                                ),
                                waypoints = segmentStops.drop(1).dropLast(1).map {
                                    CoordinateDto(it.lat, it.lng)
                                },
                            ),
                        )
                        // Skip the first point of later chunks, it repeats the previous chunk's last point.
                        path += if (path.isEmpty()) segment.path else segment.path.drop(1)
                        distance += segment.distanceMeters
                        duration += segment.durationMillis
                        // The next chunk starts at this chunk's goal; the loop ends once a chunk
                        // reaches the last stop.
                        segmentStart = segmentEnd
                    }
                    RouteAggregate(path, distance, duration)
                }
                _state.update {
                    it.copy(
                        isLoading = false,
                        path = route.path,
                        distanceMeters = route.distanceMeters,
                        durationMillis = route.durationMillis,
                        errorMessage = null,
                    )
                }
            } catch (caught: Throwable) {
                // Cancellation from a newer load or from onCleared leaves the state as it is; any
                // other failure clears the path and shows a fixed error message.
                if (caught !is CancellationException) {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            path = emptyList(),
                            errorMessage = "차량 동선을 불러오지 못했습니다. 잠시 후 다시 시도해 주세요.",
                        )
                    }
                }
            }
        }
    }

    override fun onCleared() {
        routeJob?.cancel()
        super.onCleared()
    }

    private data class RouteAggregate(
        val path: List<CoordinateDto>,
        val distanceMeters: Double,
        val durationMillis: Double,
    )

    private companion object {
        /**
         * With 16 legs per request, a chunk holds up to 17 stops, so at most 15 waypoints.
         */
        const val MAX_ROUTE_LEGS = 16
    }
}
