package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.zalvatra.familymap.ui.components.PageTitleBlock
import com.zalvatra.familymap.ui.model.UiTrip
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.SharedScreenTokens
import com.zalvatra.familymap.ui.theme.TripsScreenV2Tokens
import kotlin.collections.drop

// TripsScreen 오케스트레이터 본문 — composition 트리는 4건 hoist composable
// (`featuredTripHeader`/`tripsEmptyHeader`/`tripsItem`/`tripsUploadAction`)로 위임한다.
internal class TripsScreenBody(
    private val trips: List<UiTrip>,
    private val placeTotal: Int,
    private val onUploadRequested: (() -> Unit)?,
    private val featuredTrip: UiTrip?,
    private val imageLoader: suspend (String) -> ByteArray?,
    private val onTripSelected: (String) -> Unit,
) : @Composable BoxScope.() -> Unit {
    @Composable
    override fun invoke(receiver: BoxScope) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The subtitle counts every trip, including the featured one. The upload action is
            // omitted when onUploadRequested is null.
            PageTitleBlock(
                title = "여행",
                subtitle = "${trips.size}번의 여행 · ${placeTotal}곳의 기억",
                actions = onUploadRequested?.let { tripsUploadAction(it) },
            )
            // The list takes the height left below the title block.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = FamilyMapSpacing.screen,
                    end = FamilyMapSpacing.screen,
                    bottom = SharedScreenTokens.floatingContentBottom,
                ),
                verticalArrangement = Arrangement.spacedBy(TripsScreenV2Tokens.contentGap),
            ) {
                // With no featured trip, only the empty header is shown and no trip rows are
                // emitted, even when trips is not empty.
                if (featuredTrip == null) {
                    item { tripsEmptyHeader(onUploadRequested) }
                } else {
                    item {
                        featuredTripHeader(
                            featured = featuredTrip,
                            imageLoader = imageLoader,
                            onTripSelected = onTripSelected,
                        )
                    }
                    // 첫 여행은 헤더로 보였으므로 나머지만 목록으로 표시
                    val rest = trips.drop(1)
                    // rest is trips without its first element, so one trip yields no rows.
                    items(
                        count = rest.size,
                        key = { tripsItemKey(rest, it) },
                    ) { index ->
                        tripsItem(trips = rest, index = index, imageLoader = imageLoader, onTripSelected = onTripSelected)
                    }
                }
            }
        }
    }
}
