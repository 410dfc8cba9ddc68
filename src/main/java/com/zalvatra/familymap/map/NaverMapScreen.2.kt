package com.zalvatra.familymap.map

import android.Manifest
import android.content.Context
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.MapScreenTokens
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.textSub
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun locationPermissionCallback(
    scope: CoroutineScope,
    requestCurrentLocationCameraUpdate: MutableIntState,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    context: Context
): (Map<String, @JvmSuppressWildcards Boolean>) -> Unit {
    return { result ->
        val granted = result[Manifest.permission.ACCESS_FINE_LOCATION] == true || result[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        // Incrementing gives every grant a new value, so repeated grants still change the state,
        // while a denial opens the fallback on the sheet instead.
        if (granted) requestCurrentLocationCameraUpdate.intValue = requestCurrentLocationCameraUpdate.intValue + 1
        else scope.launch { locationPermissionFallback(bottomSheetScaffoldState, context) }
    }
}

@Composable
private fun MapTripCarousel(
    trips: List<MapTripSummary>,
    imageBytes: suspend (String) -> ByteArray?,
    onOpenTrip: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val listState = rememberLazyListState()
    val flingBehavior = rememberSnapFlingBehavior(lazyListState = listState)
    // Key of the item closest to the viewport centre, falling back to the first trip.
    val snappedItemKey by remember(listState, trips) {
        // derivedStateOf only reports a change when the chosen key differs, not on every scroll
        // frame.
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            // Example: a viewport from 0 to 1080 has centre 540, and an item at offset 400 with
            // size 300 has centre 550, which is 10 away.
            val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2
            // Ties go to the first visible item; with no visible items this falls back to the
            // first trip, and to null when trips is empty.
            layoutInfo.visibleItemsInfo
                .minByOrNull { item ->
                    val itemCenter = item.offset + item.size / 2
                    abs(itemCenter - viewportCenter)
                }?.key as? String ?: trips.firstOrNull()?.id
        }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(MapScreenTokens.carouselGap)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = MapScreenTokens.carouselHeaderHorizontal),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "여행별로 둘러보기",
                color = ink,
                fontSize = FamilyMapType.bodyLarge,
                fontWeight = FontWeight.ExtraBold
            )
            Text(
                text = "${trips.size}개",
                color = textSub,
                fontSize = FamilyMapType.metaLarge,
                fontWeight = FontWeight.SemiBold
            )
        }
        LazyRow(
            state = listState,
            contentPadding = PaddingValues(horizontal = MapScreenTokens.carouselListHorizontal),
            horizontalArrangement = Arrangement.spacedBy(MapScreenTokens.carouselListGap),
            flingBehavior = flingBehavior
        ) {
            items(
                count = trips.size,
                key = { index -> trips[index].id }
            ) { index ->
                mapTripCarouselItem(trips, index, onOpenTrip, snappedItemKey, imageBytes)
            }
        }
    }
}

fun mapBackAction(
    hasSelectedPlace: Boolean,
    hasItinerary: Boolean
): MapBackAction = when {
    // The itinerary is checked first, so when both are open one back press only dismisses the
    // itinerary.
    hasItinerary -> MapBackAction.DismissItinerary
    hasSelectedPlace -> MapBackAction.ClosePlace
    else -> MapBackAction.PassThrough
}
