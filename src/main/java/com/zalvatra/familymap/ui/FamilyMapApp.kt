/*
 * Builds the signed-in shell of the family map app from an AppUiState snapshot. FamilyMapApp first
 * gates on the session, login, initial load and load error. It then shows either one trip's detail
 * screen or a Scaffold with FamilyMapBottomBar, tab content, a floating AI pill and a modal upload
 * sheet. State flows down from the caller and from ScheduleViewModel, and user actions flow back
 * up through the callback parameters. Saveable flags for the selected trip, the archive view and
 * the upload sheet are handed to the content and sheet composables as MutableState objects, so
 * those composables can change them directly.
 */
package com.zalvatra.familymap.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvatra.familymap.data.upload.UploadStage
import com.zalvatra.familymap.ui.components.AiAssistantPill
import com.zalvatra.familymap.ui.components.FullScreenLoading
import com.zalvatra.familymap.ui.components.ErrorState
import com.zalvatra.familymap.ui.model.AppUiState
import com.zalvatra.familymap.ui.model.MainTab
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.schedule.ScheduleViewModel
import com.zalvatra.familymap.ui.screens.LoginScreen
import com.zalvatra.familymap.ui.screens.TripDetailScreen
import com.zalvatra.familymap.ui.screens.UploadScreenActions
import com.zalvatra.familymap.ui.theme.AppSurfaceType
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.SharedScreenTokens
import com.zalvatra.familymap.ui.theme.UploadScreenV2Tokens
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.mist
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.sheetSurface
import com.zalvatra.familymap.ui.theme.tabBarDivider
import com.zalvatra.familymap.ui.theme.terracotta

/**
 * Optional callbacks default to null. A null assistantAction hides every AI pill, while null
 * itinerary callbacks are swapped for no-op lambdas before they reach the tab content.
 */
@Composable
fun FamilyMapApp(
    state: AppUiState,
    imageLoader: suspend (String) -> ByteArray,
    onLogin: (String) -> Unit,
    onSelectTab: (MainTab) -> Unit,
    onRefresh: () -> Unit,
    onPlaceDeleteRequested: (String) -> Unit,
    onPhotoDeleteRequested: (String) -> Unit,
    uploadActions: UploadScreenActions,
    assistantAction: (() -> Unit)? = null,
    assistantItineraryAction: ((UiItinerary) -> Unit)? = null,
    onItineraryMapRequested: ((UiItinerary) -> Unit)? = null,
    itineraryRefreshKey: String? = null,
    mapItinerary: UiItinerary? = null,
    onMapItineraryDismissed: () -> Unit = {}
) {
    // The gates run in order, so a pending session check hides the login screen, and the login
    // screen hides every loading or error state.
    if (state.isCheckingSession) {
        FullScreenLoading("가족 공간을 확인하는 중")
        return
    }

    if (!state.isLoggedIn) {
        LoginScreen(state.isLoading, state.authMessage, onLogin)
        return
    }

    // The full-screen spinner is shown only for a first load with no trips, places or photos; once
    // any list has data, later loads keep the content on screen.
    if (state.isLoading && state.trips.isEmpty() && state.places.isEmpty() && state.photos.isEmpty()) {
        FullScreenLoading()
        return
    }

    // Photos are not checked here, so a load error with only photos in state still shows the error
    // screen, whose retry calls onRefresh.
    if (state.loadError != null && state.trips.isEmpty() && state.places.isEmpty()) {
        ErrorState(state.loadError, onRetry = onRefresh)
        return
    }

    // viewModel() scopes the schedule view model to the enclosing ViewModelStoreOwner, so the same
    // instance is returned across recompositions; it is first requested only after the gates above
    // pass.
    val scheduleViewModel: ScheduleViewModel = viewModel()
    val scheduleState by scheduleViewModel.state.collectAsStateWithLifecycle()

    // Small insets (button navigation) still reserve the default safe area below the bar.
    val navigationBarInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Worked example with assumed values: if bottomBarSafeArea were 16.dp and the threshold 24.dp,
    // a 20.dp inset would reserve 16.dp, while a 40.dp inset would be used as is.
    val reservedBottomInset =
        if (navigationBarInset <= FamilyMapSize.bottomBarButtonNavigationThreshold) {
            FamilyMapSize.bottomBarSafeArea
        } else {
            navigationBarInset
        }
    // The AI button rises by however much the reserved inset exceeds bottomBarSafeArea; with the
    // 40.dp inset against 16.dp above it moves up 24.dp, and when the two are equal it sits
    // exactly at aiButtonBottom.
    val primaryAiBottom = FamilyMapSize.aiButtonBottom + (reservedBottomInset - FamilyMapSize.bottomBarSafeArea)

    // The effect also runs on first composition, so the greater-than-zero check keeps an initial
    // zero signal from refreshing; each later change of the signal to a positive value calls
    // onRefresh once.
    LaunchedEffect(scheduleState.memoryRefreshSignal) {
        if (scheduleState.memoryRefreshSignal > 0) {
            onRefresh()
        }
    }

    // Each new non-null key reloads the schedule; null skips the reload, and recomposing with the
    // same key does not rerun the effect.
    LaunchedEffect(itineraryRefreshKey) {
        if (itineraryRefreshKey != null) {
            scheduleViewModel.refresh()
        }
    }

    // The holder keeps the rememberSaveable state inside the main scaffold while the trip detail
    // screen replaces it, and restores it under the main-scaffold key when the scaffold returns.
    val holder = rememberSaveableStateHolder()

    // These flags are kept as MutableState objects, not only as delegated vars, because the
    // content and sheet composables receive the state objects and write to them.
    val selectedTripIdState = rememberSaveable { mutableStateOf<String?>(null) }
    var selectedTripId by selectedTripIdState
    val showTripArchiveState = rememberSaveable { mutableStateOf(false) }
    var showTripArchive by showTripArchiveState
    // Only the initial value reads the selected tab; later switches to UPLOAD are handled by the
    // LaunchedEffect below.
    val showUploadSheetState = rememberSaveable {
        mutableStateOf(state.selectedTab == MainTab.UPLOAD) 
    }
    var showUploadSheet by showUploadSheetState

    // Holds the last tab that is not UPLOAD, so the content behind the upload sheet stays on the
    // screen the user came from; it starts at MAP when the app opens on UPLOAD.
    var lastContentTab by rememberSaveable {
        mutableStateOf(state.selectedTab.takeIf { it != MainTab.UPLOAD } ?: MainTab.MAP)
    }

    // Selecting UPLOAD opens the sheet instead of becoming a content tab; any other tab is
    // recorded as the last content tab.
    LaunchedEffect(state.selectedTab) {
        if (state.selectedTab == MainTab.UPLOAD) {
            showUploadSheet = true
        } else {
            lastContentTab = state.selectedTab
        }
    }

    // For example, with selectedTab UPLOAD and lastContentTab SCHEDULE, contentTab is SCHEDULE, so
    // neither the bar nor the content ever treats UPLOAD as the current screen.
    val contentTab = state.selectedTab.takeIf { it != MainTab.UPLOAD } ?: lastContentTab

    // Returning false from confirmValueChange vetoes every sheet state change while the stage is
    // UPLOADING, so a swipe cannot hide the sheet mid-upload; skipPartiallyExpanded opens it
    // straight to full height.
    val uploadSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { state.upload.stage != UploadStage.UPLOADING }
    )

    // When the selected id matches a trip in state.trips, its detail screen replaces the whole
    // scaffold and the function returns; an id with no matching trip falls through to the main
    // screen while selectedTripId stays set.
    selectedTripId?.let { selectedId ->
        val trip = state.trips.firstOrNull { it.id == selectedId }
        if (trip != null) {
            // System back clears the selection just like the screen's own back action, which
            // recomposes into the main scaffold.
            BackHandler {
                selectedTripId = null
            }

            Box(Modifier.fillMaxSize()) {
                TripDetailScreen(
                    trip = trip,
                    imageLoader = imageLoader,
                    onBack = {
                        selectedTripId = null
                    }
                )

                // On the detail screen the AI pill appears whenever an assistant action exists, at
                // the same position used on the main tabs.
                assistantAction?.let {
                    AiAssistantPill(
                        onClick = it,
                        modifier = Modifier.align(Alignment.BottomEnd).padding(
                            end = SharedScreenTokens.aiPillHorizontalInset,
                            bottom = primaryAiBottom
                        )
                    )
                }
            }

            return
        }
    }

    holder.SaveableStateProvider(key = "main-scaffold") {
        Box(Modifier.fillMaxSize()) {
            // While the upload sheet is open, isTabEnabled disables every tab except UPLOAD during
            // the UPLOADING stage; with the sheet closed every tab is enabled. The upload button
            // only sets showUploadSheet and never calls onSelectTab, so the content tab is kept.
            Scaffold(
                bottomBar = {
                    FamilyMapBottomBar(
                        tab = contentTab,
                        bottomInset = reservedBottomInset,
                        isTabEnabled = { tab ->
                            !showUploadSheet || tab == MainTab.UPLOAD || state.upload.stage != UploadStage.UPLOADING
                        },
                        onSelectTab = { nextTab ->
                            // The archive stays open only when switching to the schedule tab from another tab
                            if (nextTab != MainTab.SCHEDULE || contentTab == MainTab.SCHEDULE) showTripArchive = false
                            onSelectTab(nextTab)
                        },
                        onUploadClick = {
                            showUploadSheet = true
                        }
                    )
                },
                containerColor = MaterialTheme.colorScheme.background
            ) {
                // rememberFamilyMapAppContent returns a composable function that is invoked at
                // once with the Scaffold's content padding it; the three flags go in as state
                // objects so the content can write them.
                rememberFamilyMapAppContent(
                    contentTab = contentTab,
                    state = state,
                    imageLoader = imageLoader,
                    selectedTripId = selectedTripIdState,
                    onPlaceDeleteRequested = onPlaceDeleteRequested,
                    mapItinerary = mapItinerary,
                    onMapItineraryDismissed = onMapItineraryDismissed,
                    assistantAction = assistantAction ?: {},
                    showTripArchive = showTripArchiveState,
                    showUploadSheet = showUploadSheetState,
                    scheduleViewModel = scheduleViewModel,
                    onItineraryMapRequested = onItineraryMapRequested ?: {},
                    assistantItineraryAction = assistantItineraryAction ?: {},
                    onPhotoDeleteRequested = onPhotoDeleteRequested,
                    scheduleState = scheduleState,
                    onRefresh = onRefresh,
                )(it)
            }

            // Because contentTab is never UPLOAD, this pill appears on SCHEDULE, MEMORIES and
            // STATS only, and only while the sheet is closed and an assistant action exists.
            if (
                contentTab != MainTab.MAP
                && contentTab != MainTab.UPLOAD
                && !showUploadSheet
                && assistantAction != null
            ) {
                AiAssistantPill(
                    onClick = assistantAction,
                    modifier = Modifier.align(Alignment.BottomEnd).padding(
                        end = SharedScreenTokens.aiPillHorizontalInset,
                        bottom = primaryAiBottom
                    )
                )
            }

            if (showUploadSheet) {
                // Read on each composition, so a stage change updates it; dismiss requests made
                // during UPLOADING leave the sheet open.
                val canDismissSheet = state.upload.stage != UploadStage.UPLOADING
                // In the REVIEW stage with a validation message present, the sheet's AI button
                // uses the separate validation offset; otherwise it uses the standard
                // aiButtonBottom.
                val sheetFabBottom =
                    if (
                        state.upload.stage == UploadStage.REVIEW
                        && state.upload.validationMessage() != null
                    ) {
                        UploadScreenV2Tokens.aiValidationBottom
                    } else {
                        FamilyMapSize.aiButtonBottom
                    }

                // With no drag handle, a guarded onDismissRequest and the vetoing sheet state, the
                // sheet closes only outside the UPLOADING stage.
                ModalBottomSheet(
                    onDismissRequest = {
                        if (canDismissSheet) showUploadSheet = false
                    },
                    sheetState = uploadSheetState,
                    shape = RoundedCornerShape(
                        topStart = FamilyMapRadius.sheet,
                        topEnd = FamilyMapRadius.sheet,
                        bottomEnd = 0.dp,
                        bottomStart = 0.dp
                    ),
                    containerColor = sheetSurface,
                    tonalElevation = FamilyMapSpacing.none,
                    scrimColor = ink.copy(alpha = UploadScreenV2Tokens.scrimAlpha),
                    dragHandle = null
                ) {
                    // The sheet content gets the flag's state object so it can close the sheet
                    // itself, plus the height for its own AI button.
                    UploadSheetContent(
                        state = state,
                        uploadActions = uploadActions,
                        showUploadSheet = showUploadSheetState,
                        assistantAction = assistantAction,
                        uploadAiBottom = sheetFabBottom
                    )
                }
            }
        }
    }
}

/**
 * Draws one equal-width item per MainTab entry in declaration order. The Row is taller than
 * bottomBar by bottomInset and padded by the same amount, so the items keep bottomBar height above
 * the system navigation area.
 */
@Composable
private fun FamilyMapBottomBar(
    tab: MainTab,
    bottomInset: Dp,
    isTabEnabled: (MainTab) -> Boolean,
    onSelectTab: (MainTab) -> Unit,
    onUploadClick: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth().background(paper)
    ) {
        HorizontalDivider(color = tabBarDivider)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(FamilyMapSize.bottomBar + bottomInset)
                .padding(bottom = bottomInset),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            MainTab.entries.forEach { item ->
                val selected = tab == item
                val enabled = isTabEnabled(item)
                // Disabled items are dimmed twice: this colour at 0.45 alpha, then the whole item
                // at 0.55 alpha further down.
                val color = if (enabled) mist else mist.copy(alpha = 0.45f)
                // UPLOAD is a plain button calling onUploadClick, so it never becomes the selected
                // tab; every other entry is a selectable tab that reports its selection to
                // accessibility services.
                val itemClick = if (item == MainTab.UPLOAD) {
                    Modifier.clickable(
                        enabled = enabled,
                        role = Role.Button,
                        onClick = onUploadClick
                    )
                } else {
                    Modifier.selectable(
                        selected = selected,
                        enabled = enabled,
                        role = Role.Tab,
                        onClick = { onSelectTab(item) }
                    )
                }

                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .defaultMinSize(minHeight = FamilyMapSize.bottomBarItem)
                        .then(itemClick)
                        .semantics {
                            // The disabled case is checked first, so a blocked tab announces the
                            // upload-in-progress description even when it is selected.
                            stateDescription = when {
                                !enabled -> "업로드 중에는 사용할 수 없음"
                                item == MainTab.UPLOAD -> "업로드 시트 열기"
                                selected -> "선택됨"
                                else -> "선택 안 됨"
                            }
                        }
                        .alpha(if (enabled) 1f else 0.55f),
                    verticalArrangement = Arrangement.spacedBy(
                        SharedScreenTokens.bottomIconLabelGap,
                        Alignment.CenterVertically
                    ),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    if (item == MainTab.UPLOAD) {
                        // The upload entry is drawn as a round terracotta button lifted by
                        // bottomFabLift, with an unclipped tinted shadow.
                        Box(
                            modifier = Modifier
                                .offset(y = -SharedScreenTokens.bottomFabLift)
                                .size(FamilyMapSize.fab)
                                .shadow(
                                    elevation = FamilyMapElevation.fab,
                                    shape = CircleShape,
                                    clip = false,
                                    ambientColor = terracotta.copy(alpha = 0.40f),
                                    spotColor = terracotta.copy(alpha = 0.40f)
                                )
                                .background(terracotta, CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = LineIcons.plus,
                                contentDescription = null,
                                tint = paper,
                                modifier = Modifier.size(SharedScreenTokens.bottomFabIcon)
                            )
                        }

                        // Returning here skips the shared icon and label, so the upload entry has
                        // no text label.
                        return@Column
                    }

                    // Selected tabs use the theme's primary colour for icon and label and bold
                    // weight for text; others use the enabled or dimmed mist colour and medium
                    // weight.
                    Icon(
                        imageVector = item.icon(),
                        contentDescription = null,
                        tint = if (selected) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            color
                        },
                        modifier = Modifier.size(SharedScreenTokens.bottomIcon)
                    )

                    Text(
                        text = item.label,
                        color = if (selected) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            color
                        },
                        fontWeight = if (selected) {
                            FontWeight.Bold
                        } else {
                            FontWeight.Medium
                        },
                        fontSize = AppSurfaceType.bottomNavigation
                    )
                }
            }
        }
    }
}

/**
 * The when covers all five MainTab entries with no else branch, so a new entry will not compile
 * until it gets an icon; the bar draws UPLOAD with its own button rather than this mapping.
 */
private fun MainTab.icon() = when (this) {
    MainTab.MAP -> LineIcons.map
    MainTab.SCHEDULE -> LineIcons.calendar
    MainTab.UPLOAD -> LineIcons.plus
    MainTab.MEMORIES -> LineIcons.gallery
    MainTab.STATS -> LineIcons.stats
}
