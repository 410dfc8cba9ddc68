/*
 * Runs the whole upload flow from one lazy list whose items depend on the UploadUiState stage and
 * on whether any photos are held. Every user intent goes out through UploadScreenActions, and the
 * updated state comes back in. The photo path goes from openPicker to the ACCESS_MEDIA_LOCATION
 * request on API 29+, whose callback then launches the picker. The current-location path goes from
 * a ClusterCard, which sets confirmCurrentLocationCluster, to the confirm dialog and then
 * useCurrentLocation. That either applies the last known fix at once or parks the cluster in
 * pendingLocationCluster while the location permission is asked, and the permission callback
 * finishes the job. Four remembered holders keep screen-only state, and the window stays awake
 * during UPLOADING.
 */
package com.zalvatra.familymap.ui.screens

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.ContextCompat
import com.zalvatra.familymap.data.upload.PhotoClusterDraft
import com.zalvatra.familymap.data.upload.UploadStage
import com.zalvatra.familymap.data.upload.UploadUiState
import com.zalvatra.familymap.formatCoordinate
import com.zalvatra.familymap.map.LatestKnownMapLocation
import com.zalvatra.familymap.map.latestKnownMapLocation
import com.zalvatra.familymap.ui.model.UiTrip
import com.zalvatra.familymap.ui.theme.AppSurfaceSpacing
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.UploadScreenV2Tokens
import com.zalvatra.familymap.ui.theme.terracotta
import com.zalvatra.familymap.ui.theme.terracottaSoft

/**
 * The upload flow in one list: pick photos, read their metadata, review the places they form and
 * the trip they join, then upload. In the bottom sheet it keeps its own header with a close
 * control; full screen it shows a page title.
 */
@Composable
fun UploadScreen(
    state: UploadUiState,
    trips: List<UiTrip>,
    actions: UploadScreenActions,
    isBottomSheet: Boolean = false,
    onCloseSheet: () -> Unit = {},
) {
    // One context serves the permission checks, the settings intent, the location lookup and the
    // search for the window's activity.
    val context = LocalContext.current
    // Both pickers hand their URIs to the same onPhotosSelected, so the state holder gets one list
    // whatever the source.
    val photoPicker = rememberLauncherForActivityResult(LocationAwarePickMultipleVisualMedia()) { uris ->
        actions.onPhotosSelected(uris)
    }
    val originalFilePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        actions.onPhotosSelected(uris)
    }
    // The answer is reported, then the picker opens either way: without the permission the photos
    // still upload, only their GPS is redacted.
    val mediaLocationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        actions.onMediaLocationPermission(granted)
        photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
    // Holds the id of the single cluster whose coordinate fields are open, or null when none is
    // open. It is kept here rather than in each card so that opening one card's editor closes
    // every other.
    val editingLocationClusterId = remember { mutableStateOf<String?>(null) }
    // A non-null value shows the "use current location" dialog below the list for that cluster.
    val confirmCurrentLocationCluster = remember { mutableStateOf<PhotoClusterDraft?>(null) }
    // Parks the cluster while the location permission dialog is up, because the permission result
    // carries only the grant map and not which cluster asked.
    val pendingLocationCluster = remember { mutableStateOf<PhotoClusterDraft?>(null) }
    // A screen-local error line shown under the cluster cards; location failures set it and a
    // successful location apply clears it.
    val localMessage = remember { mutableStateOf<String?>(null) }
    // Finishes a current-location request that had to ask for permission first, using the cluster
    // parked in pendingLocationCluster.
    val currentLocationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val cluster = pendingLocationCluster.value
        // Cleared before use so a later, unrelated permission result cannot apply a stale cluster.
        pendingLocationCluster.value = null
        // Proceeds when any one permission is granted. For example, coarse granted and fine denied
        // still applies the location.
        if (cluster != null && result.values.any { it }) {
            applyLastKnownLocation(context, actions, localMessage, cluster)
        } else {
            // The same message is shown whether the permission was denied or no cluster was
            // parked.
            localMessage.value = "위치 권한이 없어 현재 위치를 쓸 수 없어요."
        }
    }

    // The screen stays on while photos upload; leaving the stage or the screen lets it sleep again.
    if (state.stage == UploadStage.UPLOADING) {
        // Walks the context wrappers to reach the activity that owns the window; null when no
        // activity is found.
        val activity = context.findActivity()
        // Keyed on the activity, so a different activity has the flag removed from the old window
        // and added to the new one.
        DisposableEffect(activity) {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Runs when the effect leaves composition; a null activity does nothing.
            onDispose {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    // The fixed string keys and the cluster ids let the list keep each item's state as sections
    // appear and disappear between stages.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = if (isBottomSheet) {
            // The sheet layout uses its own tighter padding tokens.
            PaddingValues(
                start = UploadScreenV2Tokens.sheetHorizontal,
                top = UploadScreenV2Tokens.sheetTop,
                end = UploadScreenV2Tokens.sheetHorizontal,
                bottom = UploadScreenV2Tokens.sheetBottom,
            )
        } else {
            // The full-screen layout pads the bottom by the review inset so the last item can
            // scroll clear of whatever sits over the screen's bottom edge.
            PaddingValues(
                start = FamilyMapSpacing.screen,
                top = FamilyMapSpacing.header,
                end = FamilyMapSpacing.screen,
                bottom = AppSurfaceSpacing.uploadReviewBottomInset,
            )
        },
        verticalArrangement = Arrangement.spacedBy(UploadScreenV2Tokens.sectionTop),
    ) {
        item(key = "header") {
            // The sheet and full-screen layouts differ. The sheet keeps its own header with a dismiss
            // control. The full screen shows a large title or, in review, a header with reset.
            if (isBottomSheet) {
                // Dismissing is blocked only while uploading, so the sheet cannot be closed
                // mid-upload.
                UploadSheetHeader(
                    dismissEnabled = state.stage != UploadStage.UPLOADING,
                    onDismissRequest = onCloseSheet,
                )
                // The subtitle is hidden while reviewing.
                if (state.stage != UploadStage.REVIEW) {
                    Text(
                        text = "사진 속 위치와 날짜를 자동으로 읽어와요",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                // In review, the title and subtitle give way to the review header, whose reset goes to
                // actions.onReset.
                if (state.stage == UploadStage.REVIEW) {
                    ReviewHeader(onReset = actions.onReset)
                } else {
                    Text(
                        text = "기억 남기기",
                        style = MaterialTheme.typography.displaySmall,
                    )
                    Text(
                        text = "사진 속 위치와 날짜를 자동으로 읽어와요",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
    }
        // The start card appears only when nothing is picked and no read is running. While
        // reading, the reading card takes its place, and after a read that kept no photos it comes
        // back with the error text.
        if (state.photos.isEmpty() && state.stage != UploadStage.READING) {
            item(key = "picker") {
                // Keyed on every captured value, so the cached lambda is rebuilt whenever a launcher or the
                // actions change and never calls a stale one.
                val onOpenPicker = remember(
                    context,
                    mediaLocationPermission,
                    actions,
                    photoPicker
                ) {
                    {
                        openPicker(
                            context,
                            mediaLocationPermission,
                            actions,
                            photoPicker
                        )
                    }
                }
                // Opens the document picker for any image type; this path skips openPicker, so the media
                // location permission is not requested here.
                val onPickOriginal = remember(originalFilePicker) {
                    { originalFilePicker.launch(arrayOf("image/*")) }
                }
                StartCard(
                    onOpenPicker,
                    onPickOriginal,
                    // A reading failure leaves no photos and tells why here.
                    state.errorMessage,
                )
            }
        }
        // The notice follows the denied flag alone, so it can show alongside the start card or the
        // photo panel at any stage.
        if (state.mediaLocationPermissionDenied) {
            item(key = "permission") {
                // Remembered per context, so the notice gets the same callback across recompositions until the
                // context changes.
                // Opens this app's system settings page so the user can grant the permission.
                val onOpenSettings = remember(context) {
                    {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            // The "package:" URI picks which app's details page opens.
                            data = Uri.parse("package:${context.packageName}")
                        }
                        context.startActivity(intent)
                    }
                }
                PermissionNotice(
                    "GPS\uac00 \ube60\uc9c0\uc9c0 \uc54a\ub3c4\ub85d \ubbf8\ub514\uc5b4 \uc704\uce58 \uad8c\ud55c\uc744 \ud5c8\uc6a9\ud574 \uc8fc\uc138\uc694. \uad8c\ud55c \uc5c6\uc774\ub3c4 \uc5c5\ub85c\ub4dc\ub294 \uac00\ub2a5\ud569\ub2c8\ub2e4.",
                    onOpenSettings
                )
            }
        }
        // The reading card shows only during READING, driven by readingDone and readingTotal.
        if (state.stage == UploadStage.READING) {
            item(key = "reading") { ReadingCard(state) }
        }
        // The photos, cluster cards, local message and trip section appear only once at least one
        // photo is held.
        if (state.photos.isNotEmpty()) {
            item(key = "photos") {
                // The two launch callbacks match the picker item. Each remember key list must name
                // every captured value, or a recomposed launcher would be missed.
                SelectedPhotosPanel(
                    state.photos,
                    actions.onPhotoRemoved,
                    remember(context, mediaLocationPermission, actions, photoPicker) {
                        {
                            openPicker(
                                context,
                                mediaLocationPermission,
                                actions,
                                photoPicker
                            )
                        }
                    },
                    remember(originalFilePicker) {
                        { originalFilePicker.launch(arrayOf("image/*")) }
                    }
                )
            }
            // Keyed by cluster id, so a card keeps its text-field and remembered state when
            // clusters are added, removed or reordered.
            items(state.clusters, key = { it.id }) { cluster ->
                // Rebuilt on every pass; when photos share a clientPhotoId, the last one wins.
                val selectedById = state.photos.associateBy { it.clientPhotoId }
                // Photos of the cluster that are unknown or carry no GPS position
                val missingLocationCount = cluster.photoIds.count { photoId ->
                    val selected = selectedById[photoId]
                    // Example: photoIds [a, b, c], where a has GPS, b has none and c is no longer
                    // among the photos, gives a count of 2.
                    selected == null || !selected.hasGps
                }
                // Only one id is held at a time, so at most one card shows its coordinate fields.
                val isEditingLocation = editingLocationClusterId.value == cluster.id
                ClusterCard(
                    cluster,
                    missingLocationCount,
                    isEditingLocation,
                    // Rebuilt when the holder or the cluster instance changes, so a reused list slot never
                    // writes another cluster's id. Checking makes this cluster the only one being
                    // edited. Unchecking clears editing for all clusters.
                    remember(editingLocationClusterId, cluster) {
                        { editing: Boolean ->
                            editingLocationClusterId.value = if (editing) cluster.id else null
                        }
                    },
                    actions.onClusterChanged,
                    // Keyed on the cluster instance only, so it always captures the cluster now at this index.
                    // Marks this cluster for confirmation. The location button clears it again when pressed.
                    remember(cluster) {
                        {
                            confirmCurrentLocationCluster.value = cluster
                        }
                    },
                )
            }
            // The message item sits after every cluster card and before the trip section, and it
            // shows only while photos are held.
            localMessage.value?.let { message ->
                item(key = "localMessage") {
                    Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                }
            }
            // The trip section closes the list and carries the submit, progress, retry and reset
            // controls for the upload's stage.
            item(key = "trip") {
                TripSection(
                    state = state,
                    existingTrips = trips,
                    actions = actions,
                )
            }
        }
    }

    // The dialog is drawn outside the list. Dismissing it or pressing cancel only clears the
    // pending confirmation, so no location changes. The text falls back to "이 장소" when the cluster
    // name is blank.
    confirmCurrentLocationCluster.value?.let { cluster ->
        AlertDialog(
            onDismissRequest = { confirmCurrentLocationCluster.value = null },
            title = { Text("현재 위치로 바꿀까요?") },
            text = { Text("${cluster.name.ifBlank { "이 장소" }}의 위치를 지금 있는 곳으로 바꿔요.") },
            // Button that applies the current device location to this one cluster. The permission launcher,
            // message and pending-cluster states are handed on to useCurrentLocation unchanged.
            // The confirmation is cleared before the call, so it is already dismissed whatever path
            // useCurrentLocation then takes.
            confirmButton = {
                Button(
                    onClick = {
                        // Dismiss the confirmation before asking for the current location.
                        confirmCurrentLocationCluster.value = null
                        useCurrentLocation(
                            context = context,
                            actions = actions,
                            currentLocationPermission = currentLocationPermission,
                            localMessage = localMessage,
                            pendingLocationCluster = pendingLocationCluster,
                            cluster = cluster,
                        )
                    },
                ) {
                    // Sits inside the button's content row, so the icon and its label lay out side
                    // by side.
                    UploadScreenLocationButtonLabel()
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmCurrentLocationCluster.value = null }) { Text("취소") }
            },
        )
    }
}

/**
 * The title takes all width left over by the close icon. The icon button greys out and ignores
 * taps when dismissEnabled is false.
 */
@Composable
private fun UploadSheetHeader(dismissEnabled: Boolean, onDismissRequest: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = UploadScreenV2Tokens.titleMarginBottom),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "기억 남기기",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.ExtraBold,
        )
        IconButton(onClick = onDismissRequest, enabled = dismissEnabled) {
            Icon(LineIcons.close, "닫기", Modifier.size(UploadScreenV2Tokens.closeIcon))
        }
    }
}

/**
 * The title and subtitle column takes the remaining width, and the start-over button at the end
 * calls onReset.
 */
@Composable
private fun ReviewHeader(onReset: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("장소와 여행 확인", style = MaterialTheme.typography.displaySmall)
            Text(
                "사진을 장소별로 묶었어요. 이름과 여행 정보를 채워 주세요",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        TextButton(onClick = onReset) { Text("처음부터") }
    }
}

/**
 * Any error text sits between the intro and the buttons. The main button goes through openPicker,
 * with its permission step, and the text button goes straight to the document picker.
 */
@Composable
private fun StartCard(onOpenPicker: () -> Unit, onPickOriginal: () -> Unit, errorMessage: String?) {
    UploadCard {
        Icon(LineIcons.gallery, null, Modifier.size(FamilyMapSize.iconLarge), tint = terracotta)
        Text("여행 사진을 골라 주세요", style = MaterialTheme.typography.titleMedium)
        Text(
            "찍은 날짜와 위치로 다녀온 장소를 나눠 드려요",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
        Button(onClick = onOpenPicker, modifier = Modifier.fillMaxWidth()) { Text("사진 고르기") }
        TextButton(onClick = onPickOriginal, modifier = Modifier.fillMaxWidth()) { Text("원본 파일에서 고르기") }
    }
}

/**
 * The message takes the width left by the icon and the settings button, so long text wraps rather
 * than pushing the button off.
 */
@Composable
private fun PermissionNotice(message: String, onOpenSettings: () -> Unit) {
    Surface(shape = RoundedCornerShape(UploadScreenV2Tokens.gpsRadius), color = terracottaSoft) {
        Row(
            Modifier.padding(UploadScreenV2Tokens.gpsHorizontal, UploadScreenV2Tokens.gpsVertical),
            horizontalArrangement = Arrangement.spacedBy(UploadScreenV2Tokens.gpsGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(LineIcons.alertCircle, null, Modifier.size(UploadScreenV2Tokens.gpsGlyph), tint = terracotta)
            Text(message, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
            TextButton(onClick = onOpenSettings) { Text("설정") }
        }
    }
}

@Composable
private fun ReadingCard(state: UploadUiState) {
    UploadCard {
        Text("사진 정보를 읽고 있어요", style = MaterialTheme.typography.titleMedium)
        // An empty selection never reaches this stage, so the total is at least one.
        LinearProgressIndicator(
            progress = { state.readingDone.toFloat() / state.readingTotal.coerceAtLeast(1) },
            modifier = Modifier.fillMaxWidth(),
        )
        // Shows the same counts as the bar, for example 3 of 12 read reads "3 / 12장" with a
        // quarter-filled bar.
        Text(
            "${state.readingDone} / ${state.readingTotal}장",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** The card every upload step sits on. */
@Composable
internal fun UploadCard(content: @Composable () -> Unit) {
    // Used by both this screen and the section composables, so every card shares one width, shape,
    // colour and spacing.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(FamilyMapRadius.card),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(
            Modifier.padding(FamilyMapSpacing.card),
            verticalArrangement = Arrangement.spacedBy(FamilyMapSpacing.sm),
        ) { content() }
    }
}

/**
 * Emitted inside the confirm Button's content.
 */
@Composable
private fun UploadScreenLocationButtonLabel() {
    Icon(LineIcons.currentLocation, null, Modifier.size(FamilyMapSize.iconSmall))
    Text("현재 위치 사용", Modifier.padding(start = FamilyMapSpacing.xs))
}

/**
 * Opens the photo picker. The picker hands out photos without their GPS unless the app holds
 * ACCESS_MEDIA_LOCATION (API 29+), so it is asked for first; its answer then opens the picker.
 */
private fun openPicker(
    context: Context,
    mediaLocationPermission: ManagedActivityResultLauncher<String, Boolean>,
    actions: UploadScreenActions,
    photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
) {
    // Below API 29 the permission does not exist, so the else branch runs. It also runs when the
    // permission is already held.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED
    ) {
        mediaLocationPermission.launch(Manifest.permission.ACCESS_MEDIA_LOCATION)
    } else {
        // Reports a grant before launching, the same order the permission callback follows when
        // the user answers.
        actions.onMediaLocationPermission(true)
        photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}

/**
 * Fine and coarse location are asked for together, and the checks accept either one.
 */
private val LOCATION_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION,
)

/** Asks for the location permission first when it is missing; its answer finishes the job. */
private fun useCurrentLocation(
    context: Context,
    actions: UploadScreenActions,
    currentLocationPermission: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    localMessage: MutableState<String?>,
    pendingLocationCluster: MutableState<PhotoClusterDraft?>,
    cluster: PhotoClusterDraft,
) {
    // Coarse location alone counts as granted here, matching the any check in the permission
    // callback.
    val granted = LOCATION_PERMISSIONS.any {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
    if (granted) {
        applyLastKnownLocation(context, actions, localMessage, cluster)
    } else {
        // The cluster is parked before the launch so the permission callback can find it.
        pendingLocationCluster.value = cluster
        currentLocationPermission.launch(LOCATION_PERMISSIONS)
    }
}

/** Puts the newest last known fix of any enabled provider on the cluster, as an edited location. */
private fun applyLastKnownLocation(
    context: Context,
    actions: UploadScreenActions,
    localMessage: MutableState<String?>,
    cluster: PhotoClusterDraft,
) {
    // Only an Available result yields a coordinate; every other result of latestKnownMapLocation
    // ends in the not-found message.
    val location = (context.latestKnownMapLocation() as? LatestKnownMapLocation.Available)?.coordinate
    if (location == null) {
        localMessage.value = "현재 위치를 찾지 못했어요. 위치 서비스를 켠 뒤 다시 시도해 주세요."
        return
    }
    // Success clears any earlier failure message.
    localMessage.value = null
    // Writes the coordinates as formatted strings into the same latitude and longitude fields that
    // typing edits, and marks the location edited as typing does.
    actions.onClusterChanged(
        cluster.copy(
            latitude = location.latitude.formatCoordinate(),
            longitude = location.longitude.formatCoordinate(),
            locationEdited = true,
        )
    )
}

/**
 * Tail recursion over baseContext reaches the first Activity. A context that is neither an
 * Activity nor a wrapper ends the search with null.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
