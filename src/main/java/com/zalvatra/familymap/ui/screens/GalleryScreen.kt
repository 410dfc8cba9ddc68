/*
 * Builds the memories gallery: photos are grouped either per trip or by month and place, each
 * group is laid out as a square collage with an overflow tile, and one photo at a time opens in a
 * full-screen viewer. The pure helpers at the top turn raw date strings and place names into
 * display labels, and counts into tile and index decisions; the group builders and composables all
 * rely on them. GalleryScreen holds the saved id of the open photo, which ties the pieces
 * together. Collage taps set it, the viewer's arrows replace it with a neighbour's id, and dismiss
 * or delete clear it.
 */
package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.zalvatra.familymap.ui.components.AuthenticatedImage
import com.zalvatra.familymap.ui.components.PhotoDataLoader
import com.zalvatra.familymap.ui.components.FamilyMapPaperBackground
import com.zalvatra.familymap.ui.model.MemoriesSection
import com.zalvatra.familymap.ui.model.UiPhoto
import com.zalvatra.familymap.ui.model.UiTrip
import com.zalvatra.familymap.ui.model.withoutSampleMarker
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.GalleryDesignTokens
import com.zalvatra.familymap.ui.theme.GalleryScreenV2Tokens
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.bark
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.parchment
import com.zalvatra.familymap.ui.theme.surfaceWhite
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.terracotta

/**
 * Labels containing this pattern anywhere are rejected by gallerySafeLabel, so callers fall back
 * to generic text instead of showing them.
 */
private val InternalIdPattern = Regex("FMQA-[A-Za-z0-9-]+", RegexOption.IGNORE_CASE)
/**
 * Used with matches, not containsMatchIn, so only a label that is entirely this word plus a number
 * is rejected; the same text inside a longer name is kept.
 */
private val NumberedPlacePattern = Regex("""장소\s*\d+""", RegexOption.IGNORE_CASE)

/**
 * Returns a displayable label or null, so callers can chain ?: for a fallback. Trimming and
 * withoutSampleMarker run before the empty check, so a value left empty by those steps also yields
 * null.
 */
fun gallerySafeLabel(value: String?): String? {
    val label = value?.trim()?.withoutSampleMarker() ?: return null
    if (label.isEmpty()) return null
    if (InternalIdPattern.containsMatchIn(label)) return null
    if (NumberedPlacePattern.matches(label)) return null
    return label
}

/**
 * Reads the string by position: the first four chars must be digits and chars 5–6 a month from 1
 * to 12; the separator at index 4 is not checked. The month loses its leading zero, e.g.
 * "2024-03-15" gives "2024.3", and anything shorter than seven chars gives null.
 */
fun galleryYearMonth(value: String?): String? {
    if (value == null || value.length < 7) return null
    val year = value.take(4)
    if (year.any { !it.isDigit() }) return null
    val month = value.substring(5, 7).toIntOrNull() ?: return null
    if (month !in 1..12) return null
    return "$year.$month"
}

/**
 * Only the first four characters are checked, so "2024" alone is enough; galleryPlaceTitle uses it
 * to pair a year with a season.
 */
private fun galleryYear(value: String?): String? {
    if (value == null || value.length < 4) return null
    val year = value.take(4)
    return year.takeIf { parsed -> parsed.all(Char::isDigit) }
}

/**
 * Maps the month at positions 5–6 to one of four season labels, with December, January and
 * February sharing one; "2024-12-01" takes the 12 branch. Unlike galleryYearMonth, the year part
 * is not validated here.
 */
private fun gallerySeasonLabel(value: String?): String? {
    if (value == null || value.length < 7) return null
    val month = value.substring(5, 7).toIntOrNull() ?: return null
    return when (month) {
        in 3..5 -> "봄"
        in 6..8 -> "여름"
        in 9..11 -> "가을"
        12, 1, 2 -> "겨울"
        else -> null
    }
}

/**
 * Keeps the date part with its zero padding, e.g. "2024-03-05T10:00" becomes "2024.03.05"; a value
 * shorter than ten characters is kept whole with its dashes swapped.
 */
private fun formatPhotoDate(value: String): String = value.take(10).replace('-', '.')

/**
 * Number shown on the "+N" tile; clamped at zero so a visible count above the total cannot go
 * negative.
 */
fun galleryExtraCount(totalCount: Int, visibleCount: Int): Int = (totalCount - visibleCount).coerceAtLeast(0)

/**
 * Index of the first photo left out of the collage, or null when nothing is hidden: total 8 with 6
 * visible gives 6, total 3 with 3 visible gives null.
 */
fun galleryOverflowStartIndex(totalCount: Int, visibleCount: Int): Int? =
    visibleCount.takeIf { index -> index >= 0 && totalCount > index }

/**
 * No wrap-around: from index 0 a delta of -1 gives -1, which is out of range, so null;
 * GalleryScreen turns that null into a missing previous or next action.
 */
fun galleryAdjacentIndex(currentIndex: Int, totalCount: Int, delta: Int): Int? {
    val candidate = currentIndex + delta
    return candidate.takeIf { index -> index in 0 until totalCount }
}

/**
 * A leftward drag (negative pixels) at or past the threshold means NEXT, a rightward one PREVIOUS;
 * with a threshold of 48 px, -50 gives NEXT and 30 gives null. NaN or infinite values and a
 * non-positive threshold give null.
 */
internal fun gallerySwipeDirection(horizontalDragPx: Float, thresholdPx: Float): GallerySwipeDirection? {
    if (!horizontalDragPx.isFinite() || !thresholdPx.isFinite() || thresholdPx <= 0f) return null
    return when {
        horizontalDragPx <= -thresholdPx -> GallerySwipeDirection.NEXT
        horizontalDragPx >= thresholdPx -> GallerySwipeDirection.PREVIOUS
        else -> null
    }
}

/**
 * Keeps rows full. One to three photos are shown as they are, 4 or 5 show one full row of 3, and 6
 * or more show two rows of 3.
 */
fun galleryVisibleTileCount(totalCount: Int): Int = when {
    // Zero and negative counts both show no tiles; PhotoCollage returns early on an empty list
    // before this matters.
    totalCount <= 0 -> 0
    totalCount <= 3 -> totalCount
    totalCount < 6 -> 3
    else -> 6
}

/**
 * A usable stored title wins outright; otherwise the title is built from the region and the season
 * of startDate, dropping whichever is missing, down to a generic label when both are.
 */
internal fun galleryTripTitle(trip: UiTrip): String {
    gallerySafeLabel(trip.title)?.let { return it }
    val region = gallerySafeLabel(trip.region)
    val season = gallerySeasonLabel(trip.startDate)
    return when {
        season != null && region != null -> "$season, $region 여행"
        region != null -> "$region 가족 여행"
        season != null -> "$season 가족 여행"
        else -> "소중한 가족 여행"
    }
}

/**
 * Titles a group of loose photos from its first, newest photo. A place alone is enough, but
 * without a place the dated phrase needs both a year and a season, so a takenAt with a readable
 * year and an unreadable month falls through to the generic label.
 */
private fun galleryPlaceTitle(photo: UiPhoto?): String {
    val place = gallerySafeLabel(photo?.placeName)
    val season = gallerySeasonLabel(photo?.takenAt)
    if (season != null && place != null) return "$season, $place"
    if (place != null) return place

    val year = galleryYear(photo?.takenAt)
    if (year != null && season != null) return "${year}년 ${season}의 기록"
    return "소중한 가족 여행"
}

/**
 * The date comes from the first photo whose takenAt is non-null; callers pass lists sorted newest
 * first with missing dates last, so that is the newest dated photo. fallbackDate is used only when
 * no photo has takenAt, not when the found value is malformed; then only the count is shown.
 */
private fun galleryGroupMeta(photos: List<UiPhoto>, fallbackDate: String? = null): String {
    val date = galleryYearMonth(photos.firstNotNullOfOrNull(UiPhoto::takenAt) ?: fallbackDate)
    val count = photos.size
    return if (date == null) "${count}장" else "${count}장 · $date"
}

/**
 * Trips are ordered by startDate, newest first, and photos within a trip by takenAt as text, so
 * the order is chronological only while these strings share one year-month-day format.
 */
private fun buildTripGalleryGroups(trips: List<UiTrip>): List<GalleryPhotoGroup> =
    trips
        .sortedByDescending(UiTrip::startDate)
        .mapNotNull { trip ->
            val photos = trip.photos.sortedByDescending { it.takenAt.orEmpty() }
            // A trip with no photos yields null and is dropped by mapNotNull, so empty trips never
            // become groups. The tripId set here is what makes the group header clickable in
            // GalleryCollageGroup.
            photos.takeIf { collection -> collection.isNotEmpty() }?.let { collection ->
                GalleryPhotoGroup(
                    stableKey = "trip-${trip.id}",
                    title = galleryTripTitle(trip),
                    meta = galleryGroupMeta(collection, trip.startDate),
                    photos = collection,
                    tripId = trip.id
                )
            }
        }

/**
 * Groups by year.month and safe place name, so photos from the same month and place share a group.
 * Unreadable dates collapse to "unknown" and unsafe or missing places to "family"; a photo with
 * neither joins the one "unknown|family" group. Groups are then ordered by their newest takenAt
 * text.
 */
private fun buildAllGalleryGroups(photos: List<UiPhoto>): List<GalleryPhotoGroup> =
    photos
        .groupBy { photo ->
            val time = galleryYearMonth(photo.takenAt) ?: "unknown"
            // The fallback words only build the grouping key; titles are computed separately by
            // galleryPlaceTitle.
            val place = gallerySafeLabel(photo.placeName) ?: "family"
            "$time|$place"
        }
        .map { (key, groupPhotos) ->
            val sorted = groupPhotos.sortedByDescending { it.takenAt.orEmpty() }
            // The key prefixed with "all-" stays the same for a given month and place, whatever
            // photos the group holds. Title and meta both read the sorted list, whose first photo
            // is the newest.
            GalleryPhotoGroup(
                stableKey = "all-$key",
                title = galleryPlaceTitle(sorted.firstOrNull()),
                meta = galleryGroupMeta(sorted),
                photos = sorted
            )
        }
        .sortedByDescending { group -> group.photos.maxOfOrNull { photo -> photo.takenAt.orEmpty() }.orEmpty() }

@Composable
fun GalleryScreen(
    trips: List<UiTrip>,
    photos: List<UiPhoto>,
    imageLoader: PhotoDataLoader,
    selectedSection: MemoriesSection,
    onSectionSelected: (MemoriesSection) -> Unit,
    onTripSelected: (String) -> Unit,
    onPhotoDeleteRequested: (String) -> Unit
) {
    // Saved across recreation, so an open viewer reopens on the same photo; null means no viewer
    // is open.
    var selectedPhotoId by rememberSaveable { mutableStateOf<String?>(null) }
    // Trip photos are appended after the loose photos, and distinctBy keeps the first copy of each
    // id, so a loose photo wins over a trip copy with the same id. This list is the viewer's
    // fallback sequence.
    val allPhotos = remember(trips, photos) {
        (photos + trips.flatMap(UiTrip::photos)).distinctBy(UiPhoto::id)
    }
    // In PHOTOS mode only the loose photos list is grouped; trip photos are grouped only in TRIPS
    // mode.
    val groups = remember(trips, photos, selectedSection) {
        when (selectedSection) {
            MemoriesSection.TRIPS -> buildTripGalleryGroups(trips)
            MemoriesSection.PHOTOS -> buildAllGalleryGroups(photos)
        }
    }
    // The first group holding the id sets the viewer's sequence, so the arrows step through that
    // group in its displayed order.
    val selectedGroup = groups.firstOrNull { group -> group.photos.any { it.id == selectedPhotoId } }
    // If no group holds the id, e.g. after the section changed, the viewer steps through allPhotos
    // instead.
    val viewerPhotos = selectedGroup?.photos?.takeIf { it.isNotEmpty() } ?: allPhotos
    // An id found nowhere, such as a photo no longer in the inputs, gives -1 and getOrNull returns
    // null, so no dialog is drawn while selectedPhotoId keeps its old value.
    val selectedIndex = viewerPhotos.indexOfFirst { photo -> photo.id == selectedPhotoId }
    val selectedPhoto = viewerPhotos.getOrNull(selectedIndex)
    // position is 1-based for the caption. Each arrow is a lambda only when that neighbour exists,
    // otherwise null, which PhotoDialog uses to hide it. Delete clears the selection before
    // passing the request up, so the viewer closes at once.
    if (selectedPhoto != null) {
        PhotoDialog(
            photo = selectedPhoto,
            position = selectedIndex + 1,
            total = viewerPhotos.size,
            imageLoader = imageLoader,
            onDismiss = { selectedPhotoId = null },
            onPrevious = galleryAdjacentIndex(selectedIndex, viewerPhotos.size, -1)
                ?.let { previousIndex -> { selectedPhotoId = viewerPhotos[previousIndex].id } },
            onNext = galleryAdjacentIndex(selectedIndex, viewerPhotos.size, 1)
                ?.let { nextIndex -> { selectedPhotoId = viewerPhotos[nextIndex].id } },
            onDelete = { photoId ->
                selectedPhotoId = null
                onPhotoDeleteRequested(photoId)
            }
        )
    }
    // Collage taps only set the selected id; the dialog above appears on the next recomposition.
    FamilyMapPaperBackground {
        GalleryScreenContent(
            photos = photos,
            groups = groups,
            selectedSection = selectedSection,
            imageLoader = imageLoader,
            onPhotoSelected = { photoId -> selectedPhotoId = photoId },
            onTripSelected = onTripSelected,
            onSectionSelected = onSectionSelected
        )
    }
}

/**
 * A plain card with a title and a message, holding no state or callbacks.
 */
@Composable
internal fun GalleryEmptyState(title: String, message: String) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = FamilyMapSpacing.xxl),
        shape = RoundedCornerShape(FamilyMapRadius.card),
        color = paper,
        shadowElevation = FamilyMapElevation.card
    ) {
        Column(
            modifier = Modifier.padding(FamilyMapSpacing.card),
            verticalArrangement = Arrangement.spacedBy(FamilyMapSpacing.sm)
        ) {
            Text(
                title,
                color = ink,
                fontSize = FamilyMapType.cardTitle,
                fontWeight = FontWeight.ExtraBold
            )
            Text(
                message,
                color = bark,
                fontSize = FamilyMapType.body,
                lineHeight = FamilyMapType.bodyLine
            )
        }
    }
}

/**
 * One segment per MemoriesSection entry, in declaration order; TRIPS gets its own label and every
 * other entry the second label. Tapping the already selected segment still calls
 * onSectionSelected.
 */
@Composable
internal fun GalleryModeToggle(section: MemoriesSection, onSectionSelected: (MemoriesSection) -> Unit) {
    Row(
        modifier = Modifier
            .height(GalleryScreenV2Tokens.segmentHeight)
            .background(parchment, RoundedCornerShape(GalleryScreenV2Tokens.segmentRadius))
            .padding(GalleryScreenV2Tokens.segmentInset),
        verticalAlignment = Alignment.CenterVertically
    ) {
        MemoriesSection.entries.forEach { mode ->
            val selected = mode == section
            // Role.Tab lets accessibility services announce each segment as a tab; the selected
            // one is filled and drawn in light text.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(GalleryScreenV2Tokens.segmentActiveRadius))
                    .background(if (selected) terracotta else Color.Transparent)
                    .clickable(role = Role.Tab) { onSectionSelected(mode) }
                    .padding(horizontal = GalleryScreenV2Tokens.segmentHorizontal),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    if (mode == MemoriesSection.TRIPS) "여행별" else "전체",
                    color = if (selected) paper else taupe,
                    fontSize = FamilyMapType.metaLarge,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                )
            }
        }
    }
}

@Composable
internal fun GalleryCollageGroup(
    group: GalleryPhotoGroup,
    imageLoader: PhotoDataLoader,
    onPhotoSelected: (String) -> Unit,
    onTripSelected: (String) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(GalleryScreenV2Tokens.groupGap)) {
        val tripId = group.tripId
        // The header is clickable only for trip groups, which carry a tripId; groups from
        // buildAllGalleryGroups have none, so their header ignores taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (tripId == null) Modifier else Modifier.clickable { onTripSelected(tripId) })
                .padding(horizontal = GalleryScreenV2Tokens.groupHeaderHorizontal),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) makes the title take the leftover width and ellipsize first, so the count
            // and date text stays whole.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(GalleryScreenV2Tokens.groupHeaderInternalGap)
            ) {
                // A null description keeps the pin decorative for screen readers.
                Icon(
                    LineIcons.pin,
                    null,
                    modifier = Modifier.size(GalleryScreenV2Tokens.groupHeaderIcon),
                    tint = terracotta
                )
                Text(
                    group.title,
                    color = ink,
                    fontSize = FamilyMapType.sectionLarge,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Text(
                group.meta,
                modifier = Modifier.padding(start = FamilyMapSpacing.sm),
                color = taupe,
                fontSize = FamilyMapType.meta,
                maxLines = 1
            )
        }
        PhotoCollage(
            photos = group.photos,
            imageLoader = imageLoader,
            onPhotoSelected = onPhotoSelected
        )
    }
}

@Composable
private fun PhotoCollage(
    photos: List<UiPhoto>,
    imageLoader: PhotoDataLoader,
    onPhotoSelected: (String) -> Unit
) {
    // The early return keeps chunked and the index maths off empty lists. With 8 photos, 6 tiles
    // show, extraCount is 2 and the overflow starts at index 6.
    if (photos.isEmpty()) return
    val visibleCount = galleryVisibleTileCount(photos.size)
    val visiblePhotos = photos.take(visibleCount)
    val extraCount = galleryExtraCount(photos.size, visibleCount)
    val overflowStartIndex = galleryOverflowStartIndex(photos.size, visibleCount)

    Column(verticalArrangement = Arrangement.spacedBy(GalleryScreenV2Tokens.gridGap)) {
        // rowIndex * columns + columnIndex is the flat index into visiblePhotos, and it relies on
        // the chunk size of columns.
        visiblePhotos.chunked(GalleryScreenV2Tokens.columns).forEachIndexed { rowIndex: Int, rowPhotos: List<UiPhoto> ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(GalleryScreenV2Tokens.gridGap),
                verticalAlignment = Alignment.Top
            ) {
                // Only the last visible tile carries the "+N" overlay, and tapping it opens the
                // first hidden photo instead of its own; with 8 photos, tile 5 opens photo 6. If
                // that lookup fails, the tile opens its own photo.
                rowPhotos.forEachIndexed { columnIndex: Int, photo: UiPhoto ->
                    val isLastVisible = extraCount > 0 && rowIndex * GalleryScreenV2Tokens.columns + columnIndex == visibleCount - 1
                    CollagePhoto(
                        photo = photo,
                        imageLoader = imageLoader,
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(GalleryScreenV2Tokens.squareAspectRatio),
                        extraCount = if (isLastVisible) extraCount else 0,
                        onClick = {
                            onPhotoSelected(
                                (if (isLastVisible && overflowStartIndex != null) photos.getOrNull(overflowStartIndex) else null)
                                    ?.id
                                    ?: photo.id
                            )
                        }
                    )
                }
                // Pads a short last row with empty weighted squares so its tiles keep the width of
                // a full row's tiles; 2 photos in 3 columns add one spacer.
                repeat(GalleryScreenV2Tokens.columns - rowPhotos.size) { Spacer(Modifier.weight(1f).aspectRatio(GalleryScreenV2Tokens.squareAspectRatio)) }
            }
        }
    }
}

/**
 * Shows the thumbnail, falling back to the full file when thumbUrl is blank, cropped to fill the
 * square the caller sized.
 */
@Composable
private fun CollagePhoto(
    photo: UiPhoto,
    imageLoader: PhotoDataLoader,
    modifier: Modifier,
    extraCount: Int = 0,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(GalleryScreenV2Tokens.tileRadius))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        AuthenticatedImage(
            fileUrl = photo.thumbUrl.ifBlank { photo.fileUrl },
            imageLoader = imageLoader,
            contentDescription = gallerySafeLabel(photo.placeName) ?: "가족 여행 사진",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Drawn after the image in the Box, so the dimmed layer and count sit on top of the photo.
        if (extraCount > 0) {
            Box(
                modifier = Modifier.fillMaxSize().background(ink.copy(alpha = GalleryScreenV2Tokens.overflowOverlayAlpha)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "+$extraCount",
                    color = surfaceWhite,
                    fontSize = FamilyMapType.bodyLarge,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

@Composable
private fun PhotoDialog(
    photo: UiPhoto,
    position: Int,
    total: Int,
    imageLoader: PhotoDataLoader,
    onDismiss: () -> Unit,
    onPrevious: (() -> Unit)?,
    onNext: (() -> Unit)?,
    onDelete: (String) -> Unit
) {
    // Keyed on photo.id, so a pending delete confirmation is dropped when the viewer moves to
    // another photo.
    var confirmDelete by remember(photo.id) { mutableStateOf(false) }
    val density = LocalDensity.current
    // The threshold is defined in dp and converted to pixels for the current density before it
    // reaches gesture handling.
    val swipeThresholdPx = with(density) { GalleryDesignTokens.viewerSwipeThreshold.toPx() }
    // Shown over the viewer; only the confirm button calls onDelete, and it clears the flag first.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmDelete = false
                        onDelete(photo.id)
                    }
                ) { Text("삭제", maxLines = 1, softWrap = false) }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) {
                    Text("취소", maxLines = 1, softWrap = false)
                }
            },
            title = { Text("사진 삭제", maxLines = 1, softWrap = false) },
            text = { Text("이 작업은 되돌리기 어렵습니다.", maxLines = 1, softWrap = false) }
        )
    }
    // usePlatformDefaultWidth set to false lets the dialog span the full screen width instead of
    // the platform dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(
            modifier = Modifier.fillMaxSize().background(ink),
            contentAlignment = Alignment.TopStart
        ) {
            // Prefers the full file and falls back to the thumbnail, the reverse of CollagePhoto;
            // Fit shows the whole image on the dark background.
            AuthenticatedImage(
                fileUrl = photo.fileUrl.ifBlank { photo.thumbUrl },
                imageLoader = imageLoader,
                contentDescription = gallerySafeLabel(photo.placeName) ?: "가족 여행 사진",
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(photo.id, onPrevious, onNext, swipeThresholdPx) {
                        // The pointerInput keys restart this block when the photo, either callback
                        // or the threshold changes, so the swipe handling never keeps callbacks
                        // from an earlier photo.
                        detectPhotoSwipes(swipeThresholdPx, onPrevious, onNext)
                    },
                contentScale = ContentScale.Fit
            )
            // Later Box children draw above the image, so the action buttons and caption stay
            // visible and tappable over it.
            ViewerAction(
                onClick = { confirmDelete = true },
                modifier = Modifier.align(Alignment.TopStart),
                icon = LineIcons.trash,
                description = "사진 삭제"
            )
            ViewerAction(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.TopEnd),
                icon = LineIcons.close,
                description = "사진 닫기"
            )
            // Arrows exist only when GalleryScreen passed a callback, so the first photo has no
            // back arrow and the last none forward; centred vertically, they skip status bar
            // padding.
            onPrevious?.let {
                ViewerAction(
                    onClick = it,
                    modifier = Modifier.align(Alignment.CenterStart),
                    icon = LineIcons.back,
                    description = "이전 사진",
                    applyStatusBarPadding = false
                )
            }
            onNext?.let {
                ViewerAction(
                    onClick = it,
                    modifier = Modifier.align(Alignment.CenterEnd),
                    icon = LineIcons.chevronRight,
                    description = "다음 사진",
                    applyStatusBarPadding = false
                )
            }
            val place = gallerySafeLabel(photo.placeName)
            // The caption bar appears only when it has something to show: a safe place, a date, or
            // a position in a sequence of more than one.
            if (place != null || photo.takenAt != null || total > 1) {
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .background(ink.copy(alpha = GalleryScreenV2Tokens.viewerCaptionAlpha))
                        .padding(horizontal = FamilyMapSpacing.card, vertical = FamilyMapSpacing.lg),
                    verticalArrangement = Arrangement.spacedBy(FamilyMapSpacing.xxs)
                ) {
                    if (place != null) {
                        Text(
                            place,
                            color = paper,
                            fontSize = FamilyMapType.cardTitle,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    photo.takenAt?.let { date ->
                        Text(
                            formatPhotoDate(date),
                            color = paper.copy(alpha = GalleryScreenV2Tokens.viewerSecondaryTextAlpha),
                            fontSize = FamilyMapType.meta
                        )
                    }
                    // Shows the position as "3 / 8"; hidden for a single photo, where it would add
                    // nothing.
                    if (total > 1) {
                        Text(
                            "$position / $total",
                            color = paper.copy(alpha = GalleryScreenV2Tokens.viewerSecondaryTextAlpha),
                            fontSize = FamilyMapType.meta
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ViewerAction(
    onClick: () -> Unit,
    modifier: Modifier,
    icon: ImageVector,
    description: String,
    applyStatusBarPadding: Boolean = true
) {
    // Modifier order matters: the status bar inset and padding come first and stay transparent,
    // then size fixes the touch target and the translucent background fills exactly that area.
    IconButton(
        onClick = onClick,
        modifier = modifier
            .then(if (applyStatusBarPadding) Modifier.statusBarsPadding() else Modifier)
            .padding(FamilyMapSpacing.md)
            .size(FamilyMapSize.touch)
            .background(ink.copy(alpha = GalleryScreenV2Tokens.viewerChromeAlpha), RoundedCornerShape(FamilyMapRadius.search))
    ) {
        Icon(
            icon,
            description,
            modifier = Modifier.size(FamilyMapSize.icon),
            tint = paper
        )
    }
}
