/*
 * Builds the gallery screen body as a full-size column with a title block on top and a lazy list
 * of photo groups below. The function keeps no state of its own: the section and the lists come
 * from the caller, and the callbacks and image loader are handed straight to the child
 * composables. It is an extension on BoxScope, so it can only be called inside a Box.
 */
package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.zalvatra.familymap.ui.components.PageTitleBlock
import com.zalvatra.familymap.ui.model.MemoriesSection
import com.zalvatra.familymap.ui.model.UiPhoto
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.GalleryScreenV2Tokens
import com.zalvatra.familymap.ui.theme.SharedScreenTokens

/* Gallery body: title block with the section toggle, then the photo groups or an empty state. */
@Composable
internal fun BoxScope.GalleryScreenContent(
    photos: List<UiPhoto>,
    groups: List<GalleryPhotoGroup>,
    selectedSection: MemoriesSection,
    imageLoader: suspend (String) -> ByteArray?,
    onPhotoSelected: (String) -> Unit,
    onTripSelected: (String) -> Unit,
    onSectionSelected: (MemoriesSection) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The subtitle counts the photos list, not the groups; with 12 photos it reads "사진 12장",
        // however the groups split them.
        PageTitleBlock(
            title = "갤러리",
            subtitle = "사진 ${photos.size}장",
            actions = { GalleryModeToggle(selectedSection, onSectionSelected) },
        )

        // Padding set as contentPadding scrolls with the list, so the last group can be scrolled
        // clear of the bottom inset rather than being cut off by it.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = FamilyMapSpacing.screen,
                end = FamilyMapSpacing.screen,
                bottom = SharedScreenTokens.floatingContentBottom,
            ),
            verticalArrangement = Arrangement.spacedBy(GalleryScreenV2Tokens.sectionGap),
        ) {
            // The choice depends only on groups. If photos is not empty but groups is, the empty
            // state still shows while the subtitle reports a nonzero count.
            if (groups.isEmpty()) {
                item {
                    // Only TRIPS gets the trip-specific title; every other section gets the
                    // general one.
                    GalleryEmptyState(
                        title = if (selectedSection == MemoriesSection.TRIPS) "여행에 연결된 사진이 아직 없어요" else "아직 모아 둔 사진이 없어요",
                        message = "사진을 올리면 여행과 장소별로 가족의 순간을 모아 드려요.",
                    )
                }
            } else {
                // Keys must be unique across groups, or LazyColumn throws; stable keys also keep
                // each group's item state and the scroll position when groups are added or
                // reordered. Clicking a photo reports its id to the caller.
                items(items = groups, key = GalleryPhotoGroup::stableKey) { group: GalleryPhotoGroup ->
                    GalleryCollageGroup(
                        group = group,
                        imageLoader = imageLoader,
                        onPhotoSelected = onPhotoSelected,
                        onTripSelected = onTripSelected,
                    )
                }
            }
        }
    }
}
