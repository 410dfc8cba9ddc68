/*
 * Section composables stacked by the upload screen's list: the picked-photo grid, one editable
 * card per place cluster, and the trip section with its stage-dependent footer. None of them keeps
 * upload state. Each draws the snapshot it is given and reports edits as whole copies of a cluster
 * or trip draft through callbacks, so the fields change only when new state comes back. Thumbnails
 * are decoded off the main thread at reduced size. Whether a cluster's coordinate editor is open
 * is decided by the caller, not by the card.
 */
package com.zalvatra.familymap.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.zalvatra.familymap.data.upload.PhotoClusterDraft
import com.zalvatra.familymap.map.MAP_CATEGORY_ORDER
import com.zalvatra.familymap.data.upload.SelectedPhoto
import com.zalvatra.familymap.data.upload.UploadStage
import com.zalvatra.familymap.data.upload.UploadTripMode
import com.zalvatra.familymap.data.upload.UploadUiState
import com.zalvatra.familymap.ui.model.UiTrip
import com.zalvatra.familymap.ui.model.categoryLabel
import com.zalvatra.familymap.ui.theme.AppSurfaceSize
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.UploadScreenV2Tokens
import com.zalvatra.familymap.ui.theme.categoryColor
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.parchment
import com.zalvatra.familymap.ui.theme.terracotta
import com.zalvatra.familymap.ui.theme.terracottaSoft
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The grid always has four columns, with short rows padded by spacers.
 */
private const val PhotoGridColumns = 4
/**
 * The target longest edge in pixels used to pick the thumbnail sample size.
 */
private const val ThumbnailEdgePx = 256
/**
 * Category chips follow MAP_CATEGORY_ORDER with "ETC" added as the last choice.
 */
private val UploadCategories = MAP_CATEGORY_ORDER + "ETC"

/** The picked photos as a grid with a remove badge each, an add tile, and how many carry GPS. */
@Composable
internal fun SelectedPhotosPanel(
    photos: List<SelectedPhoto>,
    onPhotoRemoved: (String) -> Unit,
    onAddMore: () -> Unit,
    onPickOriginal: () -> Unit,
) {
    UploadCard {
        Text("고른 사진 ${photos.size}장", style = MaterialTheme.typography.titleMedium)
        // The add tile takes the cell after the last photo.
        (photos + null).chunked(PhotoGridColumns).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.uploadGridGap)) {
                // A null cell is the add tile. For example, 5 photos become 6 cells, split into a
                // row of 4 and a row of 2 that is then padded with 2 spacers.
                row.forEach { photo ->
                    val cell = Modifier
                        .weight(1f)
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(FamilyMapRadius.thumbnailSmall))
                    // The remove callback is bound to this photo's clientPhotoId, so the state
                    // holder drops it by id.
                    if (photo != null) {
                        SelectedPhotoTile(photo, { onPhotoRemoved(photo.clientPhotoId) }, cell)
                    } else {
                        Column(
                            cell
                                .background(parchment)
                                .clickable(onClick = onAddMore),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Icon(LineIcons.plus, null, Modifier.size(UploadScreenV2Tokens.addIcon), tint = ink)
                            Text("추가", color = ink, fontSize = UploadScreenV2Tokens.addLabel)
                        }
                    }
                }
                // Empty cells keep the last row's tiles the size of the others.
                repeat(PhotoGridColumns - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        // Counts photos with GPS for the summary line. For example, 10 photos with 7 located reads
        // "10장 중 7장".
        val withGps = photos.count { it.hasGps }
        Row(
            Modifier
                .padding(top = UploadScreenV2Tokens.gpsMarginTop)
                .fillMaxWidth()
                .background(terracottaSoft, RoundedCornerShape(UploadScreenV2Tokens.gpsRadius))
                .padding(UploadScreenV2Tokens.gpsHorizontal, UploadScreenV2Tokens.gpsVertical),
            horizontalArrangement = Arrangement.spacedBy(UploadScreenV2Tokens.gpsGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(UploadScreenV2Tokens.gpsIcon)
                    .background(paper, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(LineIcons.pin, null, Modifier.size(UploadScreenV2Tokens.gpsGlyph), tint = terracotta)
            }
            Column(verticalArrangement = Arrangement.spacedBy(UploadScreenV2Tokens.gpsLineGap)) {
                Text("사진 속 위치", fontSize = UploadScreenV2Tokens.gpsTitle, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text("${photos.size}장 중 ${withGps}장에 GPS가 있어요", fontSize = UploadScreenV2Tokens.gpsDetail, color = ink)
            }
        }
        // Opens the document picker directly; this does not go through the media location
        // permission step.
        TextButton(onClick = onPickOriginal) { Text("원본 파일에서 더 고르기") }
    }
}

@Composable
private fun SelectedPhotoTile(photo: SelectedPhoto, onRemove: () -> Unit, modifier: Modifier) {
    // The context is captured for the content resolver used while decoding.
    val context = LocalContext.current
    // Reads the thumbnail from the photo's selected URI. The result may be null.
    val thumbnail by produceState<Bitmap?>(null, photo.selectedUri) {
        // Keyed on selectedUri, so a new URI restarts the load. The value starts null, which
        // leaves the parchment background showing until decoding ends, and the IO dispatcher keeps
        // the decode off the main thread.
        value = withContext(Dispatchers.IO) { loadLocalThumbnail(context, photo.selectedUri) }
    }
    Box(modifier.background(parchment)) {
        // When the thumbnail is null, only the background shows, whether it is still loading or
        // could not be read.
        thumbnail?.let {
            Image(it.asImageBitmap(), photo.displayName, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        // Only the small circular badge is clickable, not the whole tile.
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .padding(UploadScreenV2Tokens.photoBadgeInset)
                .size(UploadScreenV2Tokens.photoBadge)
                .background(ink, CircleShape)
                .border(UploadScreenV2Tokens.photoBadgeBorder, paper, CircleShape)
                .clickable(onClick = onRemove),
            contentAlignment = Alignment.Center,
        ) {
            // The glyph is padded by twice the border width so it clears the ring drawn around the
            // badge.
            Icon(LineIcons.close, "사진 빼기", Modifier.fillMaxSize().padding(UploadScreenV2Tokens.photoBadgeBorder * 2), tint = paper)
        }
    }
}

/** Decodes a small copy of a picked photo; null when it cannot be read. */
private fun loadLocalThumbnail(context: Context, uri: Uri): Bitmap? = runCatching {
    // The stream is opened twice: once to read the size, once to decode, because the first pass
    // uses up its stream.
    val resolver = context.contentResolver
    // With inJustDecodeBounds set, the first pass fills only outWidth and outHeight and allocates
    // no pixels.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
    val options = BitmapFactory.Options().apply {
        // The longest edge divided by 256. For example, 4032x3024 gives 15, while a 200-pixel
        // image or unread bounds give 0, which is raised to 1 (full size).
        inSampleSize = (maxOf(bounds.outWidth, bounds.outHeight) / ThumbnailEdgePx).coerceAtLeast(1)
    }
    // Null when the resolver gives no stream; any exception is caught by runCatching and also
    // becomes null.
    resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
}.getOrNull()

/** One place the photos formed: its name, category, visit and location. */
@Composable
internal fun ClusterCard(
    cluster: PhotoClusterDraft,
    missingLocationCount: Int,
    isEditingLocation: Boolean,
    onEditLocation: (Boolean) -> Unit,
    onClusterChanged: (PhotoClusterDraft) -> Unit,
    onConfirmCurrentLocation: () -> Unit,
) {
    // Every edit in the card goes out as a full copy of the cluster through onClusterChanged.
    UploadCard {
        // The header shows the visit date, the time and how many photos the cluster holds.
        Text(
            "${cluster.visitDate} ${cluster.visitTime} · 사진 ${cluster.photoIds.size}장",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The field shows only what comes back in cluster.name, so a keystroke appears once the
        // caller stores the copy.
        OutlinedTextField(
            value = cluster.name,
            onValueChange = { onClusterChanged(cluster.copy(name = it)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("장소 이름") },
            singleLine = true,
        )
        Row(
            Modifier
                .padding(top = UploadScreenV2Tokens.categoryTop)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(UploadScreenV2Tokens.categoryGap),
        ) {
            // The selected chip swaps to ink fill and paper text, drops its border and uses its
            // own horizontal padding.
            UploadCategories.forEach { category ->
                val selected = cluster.category == category
                Surface(
                    onClick = { onClusterChanged(cluster.copy(category = category)) },
                    modifier = Modifier.height(UploadScreenV2Tokens.categoryHeight),
                    shape = RoundedCornerShape(FamilyMapRadius.chip),
                    color = if (selected) ink else paper,
                    border = if (selected) null else BorderStroke(AppSurfaceSize.hairline, MaterialTheme.colorScheme.outline),
                ) {
                    Row(
                        Modifier.padding(
                            horizontal = if (selected) UploadScreenV2Tokens.categorySelectedHorizontal else UploadScreenV2Tokens.categoryHorizontal,
                        ),
                        horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.xs),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(Modifier.size(UploadScreenV2Tokens.categoryDot).background(categoryColor(category), CircleShape))
                        Text(categoryLabel(category), fontSize = UploadScreenV2Tokens.categoryLabel, color = if (selected) paper else ink)
                    }
                }
            }
        }
        // Shows the coordinate pair when coordinatesOrNull returns one, otherwise the no-location
        // text.
        Text(
            cluster.coordinatesOrNull()?.let { (lat, lng) -> "위치 $lat, $lng" } ?: "위치 정보 없음",
            style = MaterialTheme.typography.bodyMedium,
        )
        // The warning appears only when at least one photo lacks a position.
        if (missingLocationCount > 0) {
            Text(
                "GPS가 없는 사진 ${missingLocationCount}장",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("위치 직접 고치기", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            // The switch only reports the toggle; the caller decides which card is open and passes
            // it back as isEditingLocation.
            Switch(checked = isEditingLocation, onCheckedChange = onEditLocation)
        }
        if (isEditingLocation) {
            Row(horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.sm)) {
                // Coordinates go back as typed strings, and any change to either one marks the
                // location as edited.
                OutlinedTextField(
                    value = cluster.latitude,
                    onValueChange = { onClusterChanged(cluster.copy(latitude = it, locationEdited = true)) },
                    modifier = Modifier.weight(1f),
                    label = { Text("위도") },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = cluster.longitude,
                    onValueChange = { onClusterChanged(cluster.copy(longitude = it, locationEdited = true)) },
                    modifier = Modifier.weight(1f),
                    label = { Text("경도") },
                    singleLine = true,
                )
            }
            // Does not move the location itself; it asks the caller to show the confirmation
            // first.
            TextButton(onClick = onConfirmCurrentLocation) { Text("현재 위치로 바꾸기") }
        }
    }
}

/** The trip the places join (a new one or one already saved), and the upload's own step. */
@Composable
internal fun TripSection(
    state: UploadUiState,
    existingTrips: List<UiTrip>,
    actions: UploadScreenActions,
) {
    // The draft fields feed the NEW mode inputs, and each edit returns a copy with one property
    // changed.
    val draft = state.tripDraft
    // After a failure the draft can still be mended before the retry.
    val editable = state.stage == UploadStage.REVIEW || state.stage == UploadStage.ERROR
    UploadCard {
        Text("어느 여행의 기억인가요?", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(UploadScreenV2Tokens.categoryGap)) {
            // The mode chips lock with the other inputs outside REVIEW and ERROR, so nothing
            // changes while reading, uploading or after completion.
            FilterChip(
                selected = state.tripMode == UploadTripMode.NEW,
                onClick = { actions.onTripModeChanged(UploadTripMode.NEW) },
                label = { Text("새 여행") },
                enabled = editable,
            )
            FilterChip(
                selected = state.tripMode == UploadTripMode.EXISTING,
                onClick = { actions.onTripModeChanged(UploadTripMode.EXISTING) },
                label = { Text("기존 여행에 추가") },
                enabled = editable,
            )
        }
        // NEW mode edits the draft fields, and EXISTING mode picks a saved trip by id.
        when (state.tripMode) {
            UploadTripMode.NEW -> {
                // Each field sends a copy of the draft with only its own property replaced.
                TripField("여행 제목", draft.title, editable) { actions.onTripDraftChanged(draft.copy(title = it)) }
                TripField("지역", draft.region, editable) { actions.onTripDraftChanged(draft.copy(region = it)) }
                Row(horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.sm)) {
                    TripField("시작일", draft.startDate, editable, Modifier.weight(1f)) {
                        actions.onTripDraftChanged(draft.copy(startDate = it))
                    }
                    TripField("종료일", draft.endDate, editable, Modifier.weight(1f)) {
                        actions.onTripDraftChanged(draft.copy(endDate = it))
                    }
                }
                // The review field is multi-line, unlike TripField, and has a minimum height.
                OutlinedTextField(
                    value = draft.review,
                    onValueChange = { actions.onTripDraftChanged(draft.copy(review = it)) },
                    modifier = Modifier.fillMaxWidth().heightIn(min = UploadScreenV2Tokens.memoMinHeight),
                    enabled = editable,
                    label = { Text("여행 후기 (선택)") },
                )
            }
            UploadTripMode.EXISTING -> ExistingTripPicker(
                trips = existingTrips,
                selectedTripId = state.existingTripId,
                enabled = editable,
                onSelected = actions.onExistingTripChanged,
            )
        }
        // The footer follows the stage: progress while uploading, retry and reset after an error,
        // a done note with reset at the end, and the submit button otherwise.
        when (state.stage) {
            UploadStage.UPLOADING -> {
                // For example, 6 of 24 uploaded shows "6 / 24" with a quarter-filled bar. The
                // coerce step keeps a zero total from being divided by.
                Text("사진을 올리고 있어요 ${state.uploadDone} / ${state.totalPhotos}", style = MaterialTheme.typography.bodyMedium)
                LinearProgressIndicator(
                    progress = { state.uploadDone.toFloat() / state.totalPhotos.coerceAtLeast(1) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            UploadStage.ERROR -> {
                state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
                // Retry reuses the current draft, which the user can still edit in ERROR.
                Button(onClick = actions.onRetry, modifier = Modifier.fillMaxWidth().height(FamilyMapSize.cta)) { Text("다시 시도") }
                TextButton(onClick = actions.onReset, modifier = Modifier.fillMaxWidth()) { Text("처음부터") }
            }
            UploadStage.COMPLETE -> {
                Text("여행에 저장했어요. 갤러리에서 볼 수 있어요.", style = MaterialTheme.typography.bodyMedium)
                // After completion, the only action is a reset for a new upload.
                Button(onClick = actions.onReset, modifier = Modifier.fillMaxWidth().height(FamilyMapSize.cta)) { Text("새 기억 남기기") }
            }
            else -> {
                // The first rule the draft breaks is shown, and the upload waits until none is left.
                state.validationMessage()?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                }
                // Enabled only when canSubmit allows it, independent of the message shown above.
                Button(
                    onClick = actions.onSubmit,
                    modifier = Modifier.fillMaxWidth().height(FamilyMapSize.cta),
                    enabled = state.canSubmit(),
                ) { Text("여행에 저장하기") }
            }
        }
    }
}

/**
 * The default modifier fills the width. The date fields pass a weight instead so they share one
 * row.
 */
@Composable
private fun TripField(
    label: String,
    value: String,
    enabled: Boolean,
    modifier: Modifier = Modifier.fillMaxWidth(),
    onValueChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        label = { Text(label) },
        singleLine = true,
    )
}

@Composable
private fun ExistingTripPicker(
    trips: List<UiTrip>,
    selectedTripId: String?,
    enabled: Boolean,
    onSelected: (String) -> Unit,
) {
    // Whether the menu is open is kept locally, since no caller needs it.
    val expanded = remember { mutableStateOf(false) }
    // Looks the selected trip up by id, so an id missing from the list shows the placeholder
    // label.
    val selected = trips.firstOrNull { it.id == selectedTripId }
    Box {
        OutlinedButton(
            onClick = { expanded.value = true },
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled && trips.isNotEmpty(),
        ) {
            // The label is the selected trip's title when there is one, otherwise a no-trips or
            // choose-a-trip prompt.
            Text(selected?.title ?: if (trips.isEmpty()) "저장된 여행이 아직 없어요" else "여행 고르기")
        }
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // Renders one menu item per trip, in list order, so an empty list leaves the menu with no items. A
            // pick reports only the trip's id.
            trips.forEach { trip ->
                DropdownMenuItem(
                    text = { ExistingTripPickerItemText(trip = trip) },
                    onClick = {
                        onSelected(trip.id)
                        // Close the menu once a trip has been picked.
                        expanded.value = false
                    },
                )
            }
        }
    }
}

/**
 * Two lines: the title in bold, then the date range and region.
 */
@Composable
private fun ExistingTripPickerItemText(trip: UiTrip) {
    Column {
        Text(trip.title, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Bold)
        Text(
            "${trip.startDate} ~ ${trip.endDate} · ${trip.region}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
