/*
 * Renders the schedule screens in Jetpack Compose: a list of upcoming and past itineraries, a
 * detail view with day tabs and a stop timeline, and a draft editor with place search.
 * ScheduleScreen shows the editor when a draft exists, else the selected itinerary, else the list,
 * and forwards data changes to ScheduleScreenActions instead of changing state itself. Dialog
 * flags, the detail day index and expanded stop rows live in remember or rememberSaveable keyed on
 * itinerary id or version, so they reset when the data changes. Helpers at the end turn ISO date
 * strings, minutes and raw names into display text.
 */
package com.zalvatra.familymap.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.model.UiTrip
import com.zalvatra.familymap.ui.schedule.ScheduleUiState
import com.zalvatra.familymap.ui.schedule.hasUnsavedScheduleChanges
import java.time.ZoneId
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import com.zalvatra.familymap.ui.components.FamilyMapPaperBackground
import com.zalvatra.familymap.ui.components.PageTitleBlock
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.ScheduleScreenV2Tokens
import com.zalvatra.familymap.ui.theme.SharedScreenTokens
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.terracotta
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.theme.FamilyMapShadows
import com.zalvatra.familymap.ui.theme.FamilyMapTracking
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.MemoryStroke
import com.zalvatra.familymap.ui.theme.ScheduleDesignTokens
import com.zalvatra.familymap.ui.theme.bark
import com.zalvatra.familymap.ui.theme.cardBorder
import com.zalvatra.familymap.ui.theme.cream
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.taupe
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.mapToneDark
import com.zalvatra.familymap.ui.theme.MemoryTypography
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import com.zalvatra.familymap.ui.model.withoutInternalReferences
import androidx.compose.material3.Icon
import androidx.compose.ui.unit.dp
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.ScheduleEditorDetailTokens
import com.zalvatra.familymap.ui.theme.aiGold
import com.zalvatra.familymap.ui.theme.referenceStatusBarCompensation
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import com.zalvatra.familymap.ui.model.UiItineraryDay
import com.zalvatra.familymap.ui.model.UiItineraryStop
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import com.zalvatra.familymap.ui.theme.categoryColor
import androidx.compose.ui.text.TextStyle
import com.zalvatra.familymap.ui.theme.mist
import androidx.compose.ui.graphics.StrokeCap
import com.zalvatra.familymap.ui.model.categoryLabel
import com.zalvatra.familymap.ui.theme.accent
import androidx.compose.ui.draw.clip
import com.zalvatra.familymap.ui.schedule.ItineraryEditorDraft
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.platform.LocalContext
import com.zalvatra.familymap.ui.theme.parchment
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import android.app.DatePickerDialog
import android.content.Context
import java.time.LocalDate
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.ui.text.input.KeyboardType
import com.zalvatra.familymap.ui.theme.flameDeep
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import com.zalvatra.familymap.ui.model.UiNaverPlace
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import com.zalvatra.familymap.R
import com.zalvatra.familymap.ui.theme.success
import com.zalvatra.familymap.ui.theme.successSoft
import androidx.compose.foundation.layout.imePadding
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.zalvatra.familymap.ui.model.withoutSampleMarker
import java.time.temporal.ChronoUnit

/**
 * Fixed zone used for "today" in D-day labels, for the date picker's fallback day and for turning
 * picker bounds into epoch milliseconds, so these follow the calendar day in Seoul rather than
 * whatever zone the device is set to.
 */
private val SCHEDULE_ZONE = ZoneId.of("Asia/Seoul")

/**
 * Chooses one of three screens from state and turns the list's edit request into a two-step flow:
 * the itinerary is selected first, and editing begins only once that selection has arrived in
 * state. Back handling and the discard prompt for the editor also live here, so the system back
 * gesture and the editor's own back icon run through one handler.
 */
@Composable
fun ScheduleScreen(
    state: ScheduleUiState,
    actions: ScheduleScreenActions,
    onItineraryMapRequested: (UiItinerary) -> Unit,
    assistantAction: () -> Unit,
    assistantItineraryAction: (UiItinerary) -> Unit,
    currentTrip: UiTrip?,
    onTripArchiveRequested: () -> Unit,
) {
    // Id of an itinerary picked from the list; the editor opens once it is the selected one.
    var pendingEditId by remember { mutableStateOf<String?>(null) }
    // Keyed on the editor baseline, so whenever a new baseline arrives the prompt starts hidden
    // again instead of carrying an open flag over from an earlier editing session.
    var showDiscardChangesDialog by remember(state.editorBaseline) { mutableStateOf(false) }

    // Reruns whenever the selection, the editor, the loading flag, the error or the pending id
    // changes, which covers both the moment the chosen itinerary lands in state and the moment
    // loading ends with a failure.
    LaunchedEffect(state.selected?.id, state.editor?.id, state.isLoading, state.error, pendingEditId) {
        // Nothing to do unless the list has asked to edit an itinerary.
        val targetId = pendingEditId ?: return@LaunchedEffect
        // The editor == null check keeps onBeginEdit from firing a second time once the editor is
        // open, and clearing the pending id first means later key changes find nothing to act on.
        if (state.selected?.id == targetId && state.editor == null) {
            pendingEditId = null
            actions.onBeginEdit()
        } else if (!state.isLoading && state.error != null) {
            // Loading finished with an error before the selection matched, so the request is
            // dropped; otherwise it would stay armed and open the editor on some later selection
            // of that id.
            pendingEditId = null
        }
    }

    when {
        // Tested before state.selected, so when an itinerary is both selected and being edited the
        // editor is what the user sees.
        state.editor != null -> {
            // Does nothing while a save is running. Otherwise, if hasUnsavedScheduleChanges
            // reports a difference between the draft and the baseline, the confirmation prompt
            // opens; an unchanged draft is cancelled straight away.
            val handleBackRequest: () -> Unit = {
                if (!state.isSaving) {
                    if (hasUnsavedScheduleChanges(state.editor, state.editorBaseline)) showDiscardChangesDialog = true
                    else actions.onCancelEdit()
                }
            }
            // Composed only inside this branch, so the system back gesture is taken over by the
            // editor only while the editor is on screen.
            BackHandler(onBack = handleBackRequest)
            // The header's back icon gets the same handler, so it honours the saving lock and the
            // unsaved-changes check exactly like the system gesture.
            ScheduleEditor(state, actions, onCancelRequested = handleBackRequest, onAssistantRequested = assistantAction)
            if (showDiscardChangesDialog) {
                // Confirming hides the prompt and then cancels the edit; the dismiss button or a
                // tap outside only hides it and leaves the draft untouched.
                AlertDialog(
                    onDismissRequest = { showDiscardChangesDialog = false },
                    confirmButton = { TextButton(onClick = { showDiscardChangesDialog = false; actions.onCancelEdit() }) { Text("편집 취소") } },
                    dismissButton = { TextButton(onClick = { showDiscardChangesDialog = false }) { Text("계속 편집") } },
                    title = { Text("저장하지 않은 변경 사항이 있습니다") },
                    text = { Text("변경 사항을 저장하지 않고 목록으로 돌아가면 수정 중이던 일정 내용이 반영되지 않습니다.") },
                )
            }
        }
        // Detail view: system back goes straight to actions.onBack with no confirmation, since
        // nothing is being edited here.
        state.selected != null -> {
            BackHandler(onBack = actions.onBack)
            ScheduleDetail(state.selected, state, actions, onItineraryMapRequested, assistantItineraryAction)
        }
        else -> {
            // Remembered per actions instance, so list rows receive the same lambda across
            // recompositions. It records the id as pending before asking for the selection, and
            // the effect above later turns that into onBeginEdit.
            val onSelect = remember(actions) {
                { itinerary: UiItinerary ->
                    pendingEditId = itinerary.id
                    // The selection is requested after the pending id is set, so the effect never
                    // sees the new selection without a matching pending id.
                    actions.onSelect(itinerary.id)
                }
            }
            // Only the cards' edit buttons receive onSelect; tapping a card body calls
            // actions.onSelect directly and opens the detail view without editing.
            ScheduleList(state, actions, onSelect, onItineraryMapRequested, assistantAction, currentTrip, onTripArchiveRequested)
        }
    }
}

/**
 * Stacks the title block over a scrolling list of upcoming cards, the AI request card, the
 * suggestion card and past trips, with a spinner and a notice banner layered over the same
 * background box.
 */
@Composable
private fun ScheduleList(
    state: ScheduleUiState,
    actions: ScheduleScreenActions,
    onEditRequested: (UiItinerary) -> Unit,
    onMapRequested: (UiItinerary) -> Unit,
    onAssistantRequested: () -> Unit,
    recentTrip: UiTrip?,
    onTripArchiveRequested: () -> Unit,
) {
    FamilyMapPaperBackground {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title block carries the round "+" action that starts a new itinerary.
            PageTitleBlock(
                title = "다가오는 여행",
                subtitle = "숙소와 장소를 한곳에 모아요",
                actions = {
                    ScheduleHeaderActions(
                        actions = actions,
                    )
                },
            )
            // weight(1f) gives the list all the height left under the title block, and the bottom
            // content padding keeps the last row clear of content that floats over the bottom of
            // the screen.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(bottom = SharedScreenTokens.floatingContentBottom),
                verticalArrangement = Arrangement.spacedBy(ScheduleScreenV2Tokens.contentGap),
            ) {
                // Rows are keyed by itinerary id so each keeps its state when the list changes;
                // upcoming and past rows share this LazyColumn, and Compose rejects a key used
                // twice, so ids must be unique across both lists.
                if (state.upcomingItineraries.isNotEmpty()) {
                    items(
                        state.upcomingItineraries,
                        key = { it.id },
                    ) { itinerary ->
                        UpcomingItem(
                            itinerary = itinerary,
                            actions = actions,
                            onEditRequested = onEditRequested,
                            onMapRequested = onMapRequested,
                        )
                    }
                }
                // While loading, the AI card and the suggestions are left out, leaving the spinner
                // and any upcoming cards already held in state.
                if (!state.isLoading) {
                    item {
                        ScheduleActionsRow(
                            onAssistantRequested = onAssistantRequested,
                        )
                    }
                    // The suggestion card sits between the upcoming and past sections, so it
                    // appears even when there are no upcoming itineraries.
                    item {
                        ScheduleTripCard(
                            state = state,
                            actions = actions,
                            recentTrip = recentTrip,
                            onTripArchiveRequested = onTripArchiveRequested,
                        )
                    }
                }
                // The past section, heading included, appears only when there is at least one past
                // itinerary.
                if (state.pastItineraries.isNotEmpty()) {
                    item { PastHeader(state = state) }
                    items(
                        state.pastItineraries,
                        key = { it.id },
                    ) { itinerary ->
                        PastItem(
                            itinerary = itinerary,
                            actions = actions,
                        )
                    }
                }
                // Trailing space after the last row, added on top of the content padding.
                item { ScheduleFooter() }
            }
        }
        // Drawn after the column, so it sits above the list, centred in the background's box.
        if (state.isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = terracotta)
        }
        // ScheduleNotice composes nothing when both error and message are null; on the list an
        // error offers a retry wired to refresh.
        ScheduleNotice(
            state.error,
            state.message,
            onRetry = actions.onRefresh,
            onDismiss = actions.onMessageDismissed,
            modifier = Modifier.align(Alignment.TopCenter),
        )
    }
}

// Round "+" beside the page title; it opens an empty editor.
@Composable
private fun ScheduleHeaderActions(actions: ScheduleScreenActions) {
    // Surface with onClick handles the click and its ripple within the rounded shape, so no
    // separate clickable modifier is needed.
    Surface(
        onClick = actions.onBeginCreate,
        modifier = Modifier.size(SharedScreenTokens.headerAction),
        shape = RoundedCornerShape(SharedScreenTokens.headerActionRadius),
        color = paper,
        border = BorderStroke(MemoryStroke.hairline, cardBorder),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(LineIcons.plus, contentDescription = "새 일정", tint = ink, modifier = Modifier.size(SharedScreenTokens.headerActionIcon))
        }
    }
}

// The card opens the detail, its edit button the editor, its map button the map.
@Composable
private fun UpcomingItem(
    itinerary: UiItinerary,
    actions: ScheduleScreenActions,
    onEditRequested: (UiItinerary) -> Unit,
    onMapRequested: (UiItinerary) -> Unit,
) {
    // A tap on the card body opens the detail directly, while the edit button goes through
    // onEditRequested, which ScheduleScreen turns into select-then-edit.
    ScheduleContentInset {
        ScheduleCard(
            itinerary = itinerary,
            onOpen = { actions.onSelect(itinerary.id) },
            onEdit = { onEditRequested(itinerary) },
            onMapRequested = onMapRequested,
        )
    }
}

/**
 * Wraps the AI request card in the list's horizontal inset so it lines up with the itinerary
 * cards.
 */
@Composable
private fun ScheduleActionsRow(onAssistantRequested: () -> Unit) {
    ScheduleContentInset {
        AiScheduleRequestCard(onClick = onAssistantRequested)
    }
}

// Suggestions below the upcoming trips: the latest past itinerary or a new trip, and the archive.
@Composable
private fun ScheduleTripCard(
    state: ScheduleUiState,
    actions: ScheduleScreenActions,
    recentTrip: UiTrip?,
    onTripArchiveRequested: () -> Unit,
) {
    // Offers the first entry of pastItineraries in whatever order state supplies; with no past
    // itineraries the card proposes a new trip instead.
    ScheduleContentInset {
        EmptyScheduleSuggestions(
            pastItinerary = state.pastItineraries.firstOrNull(),
            onPastItineraryClick = { actions.onSelect(it.id) },
            onNewTripClick = actions.onBeginCreate,
            recentTrip = recentTrip,
            onRecentTripClick = onTripArchiveRequested,
        )
    }
}

/**
 * Heading for the past section, with the number of past itineraries after the label.
 */
@Composable
private fun PastHeader(state: ScheduleUiState) {
    ScheduleContentInset {
        Text(
            text = "지난 여행 ${state.pastItineraries.size}",
            modifier = Modifier.padding(start = FamilyMapSpacing.xxs, top = FamilyMapSpacing.md),
            color = ink,
            fontSize = FamilyMapType.section,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}

@Composable
private fun PastItem(itinerary: UiItinerary, actions: ScheduleScreenActions) {
    ScheduleContentInset {
        PastScheduleRow(itinerary = itinerary, onClick = { actions.onSelect(itinerary.id) })
    }
}

/**
 * Trailing gap at the end of the list so the last row does not sit flush against the bottom
 * padding.
 */
@Composable
private fun ScheduleFooter() {
    Spacer(modifier = Modifier.height(FamilyMapSpacing.lg))
}

/**
 * The list has no horizontal content padding, so each item wraps itself in this box to get the
 * screen's side margin. It is internal, so other code in the module can use it too.
 */
@Composable
internal fun ScheduleContentInset(
    content: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier.padding(horizontal = FamilyMapSpacing.screen),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}

/**
 * Dark, shadowed, full-width card; the whole surface is clickable and runs onClick.
 */
@Composable
internal fun AiScheduleRequestCard(
    onClick: () -> Unit,
) {
    // One shape is shared by the shadow and the surface so the shadow follows the same rounded
    // corners.
    val shape = RoundedCornerShape(FamilyMapRadius.card)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = FamilyMapElevation.raisedCard,
                shape = shape,
                ambientColor = ScheduleScreenV2Tokens.aiCardShadow,
                spotColor = ScheduleScreenV2Tokens.aiCardShadow,
            )
            .clickable(onClick = onClick),
        shape = shape,
        color = ink,
    ) {
        AiScheduleRequestContent()
    }
}

// The AI card's inside: a gold mark, then what the assistant offers.
@Composable
private fun AiScheduleRequestContent() {
    Row(
        modifier = Modifier.padding(
            horizontal = ScheduleScreenV2Tokens.aiCardHorizontal,
            vertical = ScheduleScreenV2Tokens.aiCardVertical,
        ),
        horizontalArrangement = Arrangement.spacedBy(ScheduleScreenV2Tokens.aiCardGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(ScheduleScreenV2Tokens.aiMark)
                .background(ScheduleScreenV2Tokens.aiMarkBackground, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(LineIcons.sparkles, contentDescription = null, tint = aiGold, modifier = Modifier.size(ScheduleScreenV2Tokens.aiMarkIcon))
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(FamilyMapSpacing.xxs)) {
            Text("AI에게 일정 부탁하기", color = paper, fontSize = FamilyMapType.cardTitle, fontWeight = FontWeight.ExtraBold)
            Text("가고 싶은 곳과 날짜만 말하면 일정을 짜 드려요", color = mist, fontSize = FamilyMapType.meta)
        }
    }
}

// Card for one itinerary: a hero band with a thumbnail, the title and meta line,
// an optional lodging entry and the action buttons.
@Composable
private fun ScheduleCard(
    itinerary: UiItinerary,
    onOpen: () -> Unit,
    onEdit: () -> Unit,
    onMapRequested: ((UiItinerary) -> Unit)?
) {
    // Flattens every day in order, so the lodging shown is the first lodging stop of the whole
    // trip with a real name; stops whose names are placeholders are skipped, which can leave a
    // card with no lodging row at all.
    val stops = itinerary.days.flatMap { it.stops }
    val lodging = stops.firstOrNull { it.isLodging && !isPlaceholderName(it.name) }
    val cardShape = RoundedCornerShape(FamilyMapRadius.card)

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = FamilyMapElevation.raisedCard,
                shape = cardShape,
                ambientColor = FamilyMapShadows.raised.color,
                spotColor = FamilyMapShadows.raised.color
            )
            .clickable(onClick = onOpen),
        shape = cardShape,
        color = paper
    ) {
        Column {
            // Gradient hero band whose only content is the D-day badge pinned to its top-left
            // corner.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ScheduleScreenV2Tokens.heroHeight)
                    .background(
                        Brush.linearGradient(
                            listOf(ScheduleScreenV2Tokens.heroStart, ScheduleScreenV2Tokens.heroEnd)
                        )
                    )
            ) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(ScheduleScreenV2Tokens.badgeInset),
                    shape = RoundedCornerShape(FamilyMapRadius.thumbnail),
                    color = ink
                ) {
                    ScheduleCardDDayBadge(itinerary)
                }
            }

            Column(
                modifier = Modifier.padding(
                    start = ScheduleScreenV2Tokens.bodyHorizontal,
                    top = ScheduleScreenV2Tokens.bodyTop,
                    end = ScheduleScreenV2Tokens.bodyHorizontal,
                    bottom = ScheduleScreenV2Tokens.bodyBottom
                ),
                verticalArrangement = Arrangement.spacedBy(ScheduleScreenV2Tokens.bodyGap)
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(ScheduleDesignTokens.microGap)) {
                    Text(
                        text = displayScheduleTitle(itinerary),
                        color = ink,
                        fontSize = FamilyMapType.cardTitleLarge,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = FamilyMapTracking.cardTitle,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Range, duration and stop count are joined with " · "; for example a trip
                    // from month 7 day 1 to day 3 with five stops reads "7월 1일 – 3일 · 2박 3일 · 5곳".
                    // If the dates cannot be parsed the duration part is empty but both separators
                    // remain.
                    Text(
                        text = formatScheduleDateRange(itinerary.startDate, itinerary.endDate) +
                            " · ${tripDurationLabel(itinerary.startDate, itinerary.endDate)} · ${itinerary.stopCount}곳",
                        color = taupe,
                        fontSize = FamilyMapType.metaLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                // The cream lodging strip appears only when a named lodging stop was found above.
                if (lodging != null) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(ScheduleScreenV2Tokens.lodgingRadius),
                        color = cream
                    ) {
                        ScheduleCardLodging(lodging, itinerary)
                    }
                }

                // The map and edit buttons split the row equally, each taking weight(1f).
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(ScheduleScreenV2Tokens.actionGap),
                    verticalAlignment = Alignment.Top
                ) {
                    Button(
                        // Without a map handler the button opens the itinerary instead.
                        onClick = {
                            if (onMapRequested != null) {
                                onMapRequested(itinerary)
                            } else {
                                onOpen()
                            }
                        },
                        modifier = Modifier
                            .weight(1f)
                            .height(ScheduleScreenV2Tokens.actionHeight),
                        shape = RoundedCornerShape(FamilyMapRadius.smallButton),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = terracotta
                        )
                    ) {
                        // The label text is set to white explicitly rather than taken from the
                        // button's content colour.
                        Text("🧭 지도", color = Color.White, fontWeight = FontWeight.ExtraBold)
                    }
                    // The edit button only calls onEdit; on the list that becomes the pending-edit
                    // flow in ScheduleScreen.
                    OutlinedButton(
                        onClick = onEdit,
                        modifier = Modifier
                            .weight(1f)
                            .height(ScheduleScreenV2Tokens.actionHeight),
                        shape = RoundedCornerShape(FamilyMapRadius.smallButton),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = bark
                        ),
                        border = BorderStroke(MemoryStroke.hairline, cardBorder)
                    ) {
                        Text("✏ 편집", color = bark, fontWeight = FontWeight.ExtraBold)
                    }
                }
            }
        }
    }
}

// The hero badge: days left until the start (D-3, D-DAY) or since it (D+2).
@Composable
private fun ScheduleCardDDayBadge(itinerary: UiItinerary) {
    // When the start date cannot be parsed dDayLabel returns an empty string and the badge falls
    // back to the duration label, which is then empty as well, since it needs the same start date.
    Text(
        text = dDayLabel(itinerary.startDate).ifBlank { tripDurationLabel(itinerary.startDate, itinerary.endDate) },
        modifier = Modifier.padding(
            horizontal = ScheduleScreenV2Tokens.badgeHorizontal,
            vertical = ScheduleScreenV2Tokens.badgeVertical,
        ),
        color = paper,
        fontSize = FamilyMapType.meta,
        fontWeight = FontWeight.ExtraBold,
        maxLines = 1,
    )
}

// The lodging line of a card: icon, the lodging's name and the nights of the trip.
@Composable
private fun ScheduleCardLodging(lodging: UiItineraryStop, itinerary: UiItinerary) {
    // The name takes the free width and is cut with an ellipsis, while the nights label at the end
    // keeps its natural width.
    Row(
        modifier = Modifier.padding(
            horizontal = ScheduleScreenV2Tokens.lodgingHorizontal,
            vertical = ScheduleScreenV2Tokens.lodgingVertical,
        ),
        horizontalArrangement = Arrangement.spacedBy(ScheduleScreenV2Tokens.lodgingGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(LineIcons.lodging, contentDescription = null, tint = bark, modifier = Modifier.size(ScheduleScreenV2Tokens.lodgingIcon))
        Text(
            text = displayScheduleStopName(lodging),
            modifier = Modifier.weight(1f),
            color = ink,
            fontSize = FamilyMapType.body,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Nights are counted from the itinerary's start and end dates, not from anything stored on
        // the lodging stop itself.
        Text(lodgingNightLabel(itinerary.startDate, itinerary.endDate), color = taupe, fontSize = FamilyMapType.meta)
    }
}

// A tappable card for one past itinerary: the trip title and a "view history" link.
@Composable
private fun PastScheduleRow(
    itinerary: UiItinerary,
    onClick: () -> Unit
) {
    // Uses the theme's surface colour and a hairline border instead of the shadow used by upcoming
    // cards.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(FamilyMapRadius.card),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(MemoryStroke.hairline, cardBorder)
    ) {
        Row(
            modifier = Modifier.padding(FamilyMapSpacing.lg),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A plain coloured square where a thumbnail would sit; it draws no image.
            Box(
                modifier = Modifier
                    .size(FamilyMapSize.search)
                    .background(
                        color = mapToneDark,
                        shape = RoundedCornerShape(FamilyMapRadius.thumbnail)
                    )
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = FamilyMapSpacing.md),
                verticalArrangement = Arrangement.spacedBy(FamilyMapSpacing.xxs)
            ) {
                Text(
                    text = "지난 여행",
                    color = taupe,
                    fontSize = MemoryTypography.label
                )
                Text(
                    text = displayScheduleTitle(itinerary),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            // The "view history" text is decoration only; the click belongs to the whole surface.
            Text(
                text = "기록 보기 →",
                color = terracotta,
                fontSize = MemoryTypography.label,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Read-only view of one itinerary: header, action buttons, day tabs, then a list with the chosen
 * day's timeline, the notes card and the complete and delete actions. Completing and deleting both
 * pass through a confirmation dialog before reaching actions, and the spinner and notice banner
 * overlay the page.
 */
@Composable
private fun ScheduleDetail(
    itinerary: UiItinerary,
    state: ScheduleUiState,
    actions: ScheduleScreenActions,
    onMapRequested: (UiItinerary) -> Unit,
    onAssistantRequested: (UiItinerary) -> Unit,
) {
    // Both dialog flags reset when a different itinerary is shown, so a dialog left open for one
    // itinerary cannot reappear on the next.
    var showDeleteDialog by remember(itinerary.id) { mutableStateOf(false) }
    var showCompleteDialog by remember(itinerary.id) { mutableStateOf(false) }
    // Saved across configuration changes, but reset to the first day whenever the id or version
    // changes, because a new version may carry a different set of days.
    var selectedDayIndex by rememberSaveable(itinerary.id, itinerary.version) { mutableIntStateOf(0) }
    // Recomputed only when the notes string changes. The text passes through
    // withoutInternalReferences and withoutReservationStatus, and a result that is blank becomes
    // null so no notes card is shown.
    val notes = remember(itinerary.notes) {
        itinerary.notes?.withoutInternalReferences()?.withoutReservationStatus()?.takeIf { it.isNotBlank() }
    }
    // Keep the selected day inside the current range when days are added or removed.
    LaunchedEffect(itinerary.days.size) {
        // No days resets to zero; otherwise the index is clamped, so index 4 with three days
        // becomes 2, the last day.
        selectedDayIndex = if (itinerary.days.isEmpty()) {
            0
        } else {
            selectedDayIndex.coerceIn(0, itinerary.days.lastIndex)
        }
    }
    // The effect above runs after composition, so the index can briefly point past the end;
    // getOrNull gives null then and for an itinerary with no days.
    val selectedDay = itinerary.days.getOrNull(selectedDayIndex)
    // The background's content scope is a box, which lets the spinner and banner below use align.
    FamilyMapPaperBackground {
        Column(Modifier.fillMaxSize()) {
            ScheduleDetailHeader(
                itinerary = itinerary,
                onBack = actions.onBack,
                onAskAi = onAssistantRequested,
            )
            ScheduleDetailActions(
                itinerary = itinerary,
                onMapRequested = onMapRequested,
                onEditRequested = actions.onBeginEdit,
            )
            // Tabs appear only when there is at least one day; with none, the list shows the
            // empty-day text.
            if (itinerary.days.isNotEmpty()) {
                ScheduleDayTabs(
                    days = itinerary.days,
                    selectedIndex = selectedDayIndex,
                    onSelect = { selectedDayIndex = it },
                    editor = false,
                    itemColor = ink,
                    modifier = Modifier.padding(
                        start = ScheduleEditorDetailTokens.screenHorizontal,
                        end = ScheduleEditorDetailTokens.screenHorizontal,
                        bottom = ScheduleEditorDetailTokens.detailTabsBottom,
                    ),
                )
            }
            // The bottom padding token for the detail screen keeps the last item reachable above
            // floating content.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(
                    start = ScheduleEditorDetailTokens.timelineHorizontal,
                    top = ScheduleEditorDetailTokens.timelineTop,
                    end = ScheduleEditorDetailTokens.timelineHorizontal,
                    bottom = SharedScreenTokens.detailFloatingContentBottom,
                ),
                verticalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.contentGap),
            ) {
                // The item key uses the day id, or the date when the id is null, so switching tabs
                // creates a fresh item instead of reusing the previous day's.
                selectedDay?.let { day ->
                    item(key = "selected-day-${day.id ?: day.date}") {
                        ScheduleSelectedDayItem(day = day, selectedDayIndex = selectedDayIndex)
                    }
                } ?: item { ScheduleEmptyDayItem() }
                // The spacer adds distance above the secondary section only when something will
                // follow it: notes, or the two trip actions shown for unfinished itineraries.
                if (notes != null || itinerary.isCompleted.not()) {
                    item(key = "detail-secondary-gap") { ScheduleDetailSecondaryGap() }
                }
                notes?.let { notes ->
                    item(key = "schedule-notes") { ScheduleNotesItem(notes) }
                }
                // A completed itinerary gets neither the complete nor the delete action.
                if (itinerary.isCompleted.not()) {
                    item(key = "complete-trip") {
                        // The button only opens the dialog; completion itself runs from the
                        // dialog's confirm button.
                        ScheduleCompleteTripItem(state) { showCompleteDialog = true }
                    }
                    item(key = "delete-trip") {
                        ScheduleDeleteTripItem(state) { showDeleteDialog = true }
                    }
                }
            }
        }
        // Shown while state reports either saving or loading, centred above the page.
        if (state.isSaving || state.isLoading) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = terracotta)
        }
        // Same banner as the list, with retry wired to refresh.
        ScheduleNotice(
            error = state.error,
            message = state.message,
            onRetry = actions.onRefresh,
            onDismiss = actions.onMessageDismissed,
            modifier = Modifier.align(Alignment.TopCenter),
        )
    }
    // AlertDialog opens in its own window, so composing it after the background still places it
    // above the page. Confirming hides the dialog first and then calls onDelete.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteDialog = false
                        actions.onDelete()
                    },
                ) { Text("삭제") }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text("취소") }
            },
            title = { Text("일정 삭제") },
            text = { Text("이 일정을 삭제할까요? 삭제한 일정은 되돌릴 수 없습니다.") },
        )
    }
    // onComplete receives the set of stop ids the user left checked in the dialog.
    if (showCompleteDialog) {
        CompleteTripDialog(
            itinerary = itinerary,
            onDismiss = { showCompleteDialog = false },
            onComplete = { activityIds ->
                showCompleteDialog = false
                actions.onComplete(activityIds)
            },
        )
    }
}

// The selected day: its heading, then its stops on the timeline.
@Composable
private fun ScheduleSelectedDayItem(day: UiItineraryDay, selectedDayIndex: Int) {
    Column {
        ScheduleDetailDayHeading(dayIndex = selectedDayIndex, day = day)
        // A day with no stops shows the same empty text as a missing day, but under its own
        // heading.
        if (day.stops.isEmpty()) ScheduleEmptyDayItem() else ScheduleTimeline(day.stops)
    }
}

@Composable
private fun ScheduleEmptyDayItem() {
    // Text used both when no day is selected and when the selected day has no stops.
    Text("아직 등록된 장소가 없어요.", color = taupe, fontSize = ScheduleEditorDetailTokens.timelineDescription)
}

@Composable
private fun ScheduleDetailSecondaryGap() {
    // Extra space that separates the day's timeline from the notes and trip actions.
    Spacer(modifier = Modifier.height(ScheduleEditorDetailTokens.detailSecondaryGap))
}

@Composable
private fun ScheduleNotesItem(notes: String) {
    // Notes reuse the lodging card's radius and padding tokens, so the two cards match in the
    // timeline.
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(ScheduleEditorDetailTokens.lodgingCardRadius), color = paper) {
        Column(
            modifier = Modifier.padding(
                horizontal = ScheduleEditorDetailTokens.lodgingHorizontal,
                vertical = ScheduleEditorDetailTokens.lodgingVertical,
            ),
            verticalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.timelineTextGap),
        ) {
            Text("메모", color = ink, fontSize = ScheduleEditorDetailTokens.sectionTitle, fontWeight = FontWeight.ExtraBold)
            Text(notes, color = bark, fontSize = ScheduleEditorDetailTokens.timelineDescription)
        }
    }
}

// Opens the dialog that turns the visited stops into a trip; locked while a request runs.
@Composable
private fun ScheduleCompleteTripItem(state: ScheduleUiState, onClick: () -> Unit) {
    // Disabled while a save runs, so the completion dialog cannot be reopened in the middle of a
    // request.
    Button(
        onClick = onClick,
        enabled = !state.isSaving,
        modifier = Modifier
            .fillMaxWidth()
            .height(ScheduleEditorDetailTokens.actionHeight),
        shape = RoundedCornerShape(ScheduleEditorDetailTokens.actionRadius),
        colors = ButtonDefaults.buttonColors(containerColor = terracotta),
    ) {
        Text(stringResource(R.string.complete_trip_title), color = paper, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun ScheduleDeleteTripItem(state: ScheduleUiState, onClick: () -> Unit) {
    // Also locked while saving; shown as a full-width text button in the warning colour rather
    // than a filled button.
    TextButton(onClick = onClick, enabled = !state.isSaving, modifier = Modifier.fillMaxWidth()) {
        Icon(LineIcons.trash, contentDescription = null, tint = flameDeep, modifier = Modifier.size(ScheduleEditorDetailTokens.actionIcon))
        Spacer(Modifier.width(ScheduleEditorDetailTokens.actionInternalGap))
        Text("일정 삭제", color = flameDeep, fontWeight = FontWeight.Bold)
    }
}

/**
 * Back icon, the title with a region, date and duration line beneath it, and an optional AI icon.
 * The top padding adds referenceStatusBarCompensation() to the header token.
 */
@Composable
internal fun ScheduleDetailHeader(
    itinerary: UiItinerary,
    onBack: () -> Unit,
    onAskAi: ((UiItinerary) -> Unit)?
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = ScheduleEditorDetailTokens.headerHorizontal,
                top = ScheduleEditorDetailTokens.headerTop + referenceStatusBarCompensation(),
                end = ScheduleEditorDetailTokens.headerHorizontal,
                bottom = ScheduleEditorDetailTokens.headerBottom,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The icon itself is the click target, sized by the header icon token, and runs onBack.
        Icon(
            imageVector = LineIcons.back,
            contentDescription = "일정 목록으로",
            tint = bark,
            modifier = Modifier
                .size(ScheduleEditorDetailTokens.headerIcon)
                .clickable(onClick = onBack),
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = ScheduleEditorDetailTokens.detailHeaderGap),
            verticalArrangement = Arrangement.spacedBy(FamilyMapSpacing.xxs),
        ) {
            Text(
                text = displayScheduleTitle(itinerary),
                color = ink,
                fontSize = ScheduleEditorDetailTokens.detailTitle,
                letterSpacing = ScheduleEditorDetailTokens.headerTracking,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Allowed two lines, unlike the one-line title, so a long region and date range can
            // wrap before the ellipsis.
            Text(
                text = "${displayScheduleRegion(itinerary.region)} · " +
                    "${formatScheduleDateRange(itinerary.startDate, itinerary.endDate)} · " +
                    tripDurationLabel(itinerary.startDate, itinerary.endDate),
                color = taupe,
                fontSize = FamilyMapType.metaLarge,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The AI icon appears only when a handler is given, and it passes the itinerary being
        // shown to that handler.
        if (onAskAi != null) {
            Icon(
                imageVector = LineIcons.sparkles,
                contentDescription = "AI에게 이 일정 묻기",
                tint = aiGold,
                modifier = Modifier
                    .size(ScheduleEditorDetailTokens.headerIcon)
                    .clickable { onAskAi(itinerary) },
            )
        }
    }
}

/**
 * Action row under the header. Each button takes weight(1f), so one visible button fills the full width.
 * When both are hidden, the row is empty but still reserves its bottom padding.
 */
@Composable
internal fun ScheduleDetailActions(
    itinerary: UiItinerary,
    onMapRequested: ((UiItinerary) -> Unit)?,
    onEditRequested: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = ScheduleEditorDetailTokens.screenHorizontal,
                end = ScheduleEditorDetailTokens.screenHorizontal,
                bottom = ScheduleEditorDetailTokens.contentGap,
            ),
        horizontalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.actionGap),
        verticalAlignment = Alignment.Top,
    ) {
        // Present only with a map handler. Its shadow comes from the modifier, using the shadow
        // token's Y offset as elevation, while the Surface's own tonal and shadow elevations are
        // zero so just that one shadow is drawn.
        if (onMapRequested != null) {
            val actionShape = RoundedCornerShape(ScheduleEditorDetailTokens.actionRadius)
            Surface(
                onClick = { onMapRequested(itinerary) },
                modifier = Modifier
                    .weight(1f)
                    .height(ScheduleEditorDetailTokens.actionHeight)
                    .shadow(
                        elevation = ScheduleEditorDetailTokens.actionShadow.offsetY,
                        shape = actionShape,
                        ambientColor = ScheduleEditorDetailTokens.actionShadow.color,
                        spotColor = ScheduleEditorDetailTokens.actionShadow.color,
                    ),
                shape = actionShape,
                color = terracotta,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
                border = null,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Icon(
                        imageVector = LineIcons.map,
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(ScheduleEditorDetailTokens.actionIcon),
                    )
                    Text(
                        text = "지도에서 보기",
                        modifier = Modifier.padding(start = ScheduleEditorDetailTokens.actionIconGap),
                        color = Color.White,
                        fontSize = FamilyMapType.body,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        // This button, labelled as adding a place, opens the editor through onEditRequested; it is
        // hidden for completed itineraries.
        if (!itinerary.isCompleted) {
            Surface(
                onClick = onEditRequested,
                modifier = Modifier
                    .weight(1f)
                    .height(ScheduleEditorDetailTokens.actionHeight),
                shape = RoundedCornerShape(ScheduleEditorDetailTokens.actionRadius),
                color = paper,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
                border = BorderStroke(ScheduleEditorDetailTokens.divider, cardBorder),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Icon(
                        imageVector = LineIcons.plus,
                        contentDescription = null,
                        tint = bark,
                        modifier = Modifier.size(ScheduleEditorDetailTokens.actionIcon),
                    )
                    Text(
                        text = "장소 추가",
                        modifier = Modifier.padding(start = ScheduleEditorDetailTokens.actionIconGap),
                        color = bark,
                        fontSize = FamilyMapType.body,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

// Horizontal row of "N일차" day chips; the editor variant uses its own gap and chip style.
@Composable
private fun ScheduleDayTabs(
    days: List<UiItineraryDay>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    editor: Boolean,
    itemColor: Color,
    modifier: Modifier = Modifier,
    fillMaxWidth: Boolean = true,
) {
    // When fillMaxWidth is false the row's width is left entirely to the given modifier.
    val rowModifier = if (fillMaxWidth) modifier.fillMaxWidth() else modifier
    LazyRow(
        modifier = rowModifier,
        horizontalArrangement =
            Arrangement.spacedBy(if (editor) ScheduleEditorDetailTokens.editorTabGap else ScheduleEditorDetailTokens.detailTabGap),
    ) {
        // Keys use the day id, or else the date plus the index, so two days without ids that share
        // a date still get distinct keys.
        itemsIndexed(days, key = { index, day -> day.id ?: "${day.date}-$index" }) { index, day ->
            val active = index == selectedIndex
            // The selected semantics let accessibility services announce the active chip; the
            // click reports the chip's index, not the day object.
            val chipModifier =
                Modifier
                    .semantics { selected = active }
                    .clickable { onSelect(index) }
            // Editor and detail chips share the label and the click modifier and differ only in
            // their look.
            if (editor) {
                ScheduleEditorTabChip(
                    label = "${index + 1}일차",
                    active = active,
                    color = itemColor,
                    modifier = chipModifier,
                )
            } else {
                ScheduleDetailTabChip(
                    label = "${index + 1}일차",
                    active = active,
                    color = itemColor,
                    modifier = chipModifier,
                )
            }
        }
    }
}

// Editor day chip: filled with color when active, parchment otherwise.
@Composable
private fun ScheduleEditorTabChip(label: String, active: Boolean, color: Color, modifier: Modifier = Modifier) {
    // The inactive editor chip has no border, relying on the parchment fill to stand apart from
    // the page.
    Surface(modifier = modifier, shape = RoundedCornerShape(ScheduleEditorDetailTokens.editorTabRadius), color = if (active) color else parchment) {
        Text(
            text = label,
            modifier = Modifier.padding(
                horizontal = ScheduleEditorDetailTokens.editorTabHorizontal,
                vertical = ScheduleEditorDetailTokens.editorTabVertical,
            ),
            color = if (active) paper else taupe,
            fontSize = ScheduleEditorDetailTokens.editorTabText,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}

// Detail day chip: filled with color when active, outlined otherwise.
@Composable
private fun ScheduleDetailTabChip(label: String, active: Boolean, color: Color, modifier: Modifier = Modifier) {
    // The active detail chip drops its border, since its fill already marks it.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(ScheduleEditorDetailTokens.detailTabRadius),
        color = if (active) color else paper,
        border = if (active) null else BorderStroke(ScheduleEditorDetailTokens.divider, cardBorder),
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(
                horizontal = ScheduleEditorDetailTokens.detailTabHorizontal,
                vertical = ScheduleEditorDetailTokens.detailTabVertical,
            ),
            color = if (active) paper else bark,
            fontSize = ScheduleEditorDetailTokens.detailTabText,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}

@Composable
private fun ScheduleDetailDayHeading(
    dayIndex: Int,
    day: UiItineraryDay,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(bottom = ScheduleEditorDetailTokens.dayHeadingBottom),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.dayHeadingGap),
    ) {
        // Days are numbered from one, so index 0 reads "1일차".
        Text(
            text = "${dayIndex + 1}일차",
            color = ink,
            fontSize = ScheduleEditorDetailTokens.sectionTitle,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
        )
        // Falls back to the formatted date when the summary is missing or blank after cleanup.
        Text(
            text = day.summary?.withoutInternalReferences()?.takeIf(String::isNotBlank) ?: formatScheduleDate(day.date),
            modifier = Modifier.weight(1f),
            color = taupe,
            fontSize = ScheduleEditorDetailTokens.timelineDescription,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun ScheduleTimeline(stops: List<UiItineraryStop>) {
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The first and last flags let each item start the connector lower on the first stop and
        // drop the bottom gap after the last one.
        stops.forEachIndexed { index, stop ->
            ScheduleTimelineItem(
                stop = stop,
                isFirst = index == 0,
                isLast = index == stops.lastIndex,
            )
        }
    }
}

// One stop on the schedule timeline: the connector line and dot, followed by the stop's content.
@Composable
private fun ScheduleTimelineItem(
    stop: UiItineraryStop,
    isFirst: Boolean,
    isLast: Boolean,
) {
    // Lodging stops use their own dot size token, and the lodging glyph is drawn inside that dot.
    val dotSize = if (stop.isLodging) {
        ScheduleEditorDetailTokens.timelineLodgingDot
    } else {
        ScheduleEditorDetailTokens.timelineDot
    }

    // drawBehind comes before padding in the chain, so the drawn area includes the bottom padding
    // and the connector runs through the gap into the next item; the last item has no bottom
    // padding, so its line ends at its content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                // The line sits at a fixed x inside the left inset column, converted to pixels for
                // the current density.
                val lineX = ScheduleEditorDetailTokens.timelineLineX.toPx()

                // The first item's line starts below the top edge instead of at it.
                drawLine(
                    color = cardBorder,
                    start = Offset(
                        x = lineX,
                        y = if (isFirst) ScheduleEditorDetailTokens.timelineLineTop.toPx() else 0f
                    ),
                    end = Offset(lineX, size.height),
                    strokeWidth = ScheduleEditorDetailTokens.timelineLineWidth.toPx()
                )
            }
            .padding(
                bottom = if (isLast) FamilyMapSpacing.none
                else ScheduleEditorDetailTokens.timelineItemBottom
            ),
        verticalAlignment = Alignment.Top
    ) {
        // Fixed-width left column holding the dot; the stop's content takes the rest of the row.
        Box(
            modifier = Modifier.width(ScheduleEditorDetailTokens.timelineInset),
            contentAlignment = Alignment.TopStart
        ) {
            // Lodging dots are filled with the lodging category colour and ringed in paper, while
            // regular dots are filled with paper and ringed in the stop's category colour.
            Box(
                modifier = Modifier
                    .padding(
                        top = if (stop.isLodging) {
                            // Lodging dots sit flush with the top of the row; regular dots are
                            // pushed down by the dot-top token.
                            FamilyMapSpacing.none
                        } else {
                            ScheduleEditorDetailTokens.timelineDotTop
                        }
                    )
                    .size(dotSize)
                    .background(
                        color = if (stop.isLodging)
                            categoryColor("LODGING") else paper,
                        shape = CircleShape
                    )
                    .border(
                        width = ScheduleEditorDetailTokens.timelineDotBorder,
                        color = if (stop.isLodging)
                            paper else categoryColor(stop.category),
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Only lodging dots carry a glyph; regular dots stay empty.
                if (stop.isLodging) {
                    Icon(
                        imageVector = LineIcons.lodging,
                        contentDescription = null,
                        modifier = Modifier.size(
                            ScheduleEditorDetailTokens.lodgingGlyph
                        ),
                        tint = paper
                    )
                }
            }
        }

        // Whichever content is chosen takes all the width left after the dot column.
        if (stop.isLodging) {
            ScheduleLodgingTimelineCard(stop, Modifier.weight(1f))
        } else {
            ScheduleRegularTimelineContent(stop, Modifier.weight(1f))
        }
    }
}

// Timeline row for a regular schedule stop: a title, a description, and a planned time
// with an optional stay duration.
@Composable
private fun ScheduleRegularTimelineContent(stop: UiItineraryStop, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.timelineRightGap),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.timelineTextGap),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = displayScheduleStopName(stop),
                color = ink,
                fontSize = ScheduleEditorDetailTokens.timelineTitle,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = scheduleStopDescription(stop),
                color = taupe,
                fontSize = ScheduleEditorDetailTokens.timelineDescription,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The time column appears only for a non-blank planned time, and take(5) keeps the HH:mm
        // part, so "09:30:00" shows as "09:30". Stay minutes are drawn only under a time, so a
        // stop with a stay but no time shows no duration here.
        stop.plannedTime?.takeIf { it.isNotBlank() }?.let { time ->
            Column(horizontalAlignment = Alignment.End) {
                // The "tnum" font feature asks for tabular digits, so times line up from row to
                // row.
                Text(
                    text = time.take(5),
                    color = ink,
                    fontSize = ScheduleEditorDetailTokens.timelineTime,
                    fontWeight = FontWeight.Bold,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                )
                stop.stayMinutes?.let { minutes ->
                    Text(
                        text = formatStayDuration(minutes),
                        color = mist,
                        fontSize = ScheduleEditorDetailTokens.timelineDuration,
                        style = TextStyle(fontFeatureSettings = "tnum"),
                    )
                }
            }
        }
    }
}

/**
 * Raised card for a lodging stop: the name with a small lodging badge beside it, and up to three
 * lines of description where regular stops get two.
 */
@Composable
private fun ScheduleLodgingTimelineCard(
    stop: UiItineraryStop,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(ScheduleEditorDetailTokens.lodgingCardRadius)
    Surface(
        modifier = modifier.shadow(
            elevation = FamilyMapShadows.card.offsetY,
            shape = shape,
            ambientColor = FamilyMapShadows.card.color,
            spotColor = FamilyMapShadows.card.color
        ),
        shape = shape,
        color = paper
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = ScheduleEditorDetailTokens.lodgingHorizontal,
                vertical = ScheduleEditorDetailTokens.lodgingVertical
            ),
            verticalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.lodgingGap),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = displayScheduleStopName(stop),
                    modifier = Modifier.weight(1f),
                    color = ink,
                    fontSize = ScheduleEditorDetailTokens.timelineTitle,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // The badge holds the hand-drawn LodgingIcon on a soft lodging-coloured
                // background.
                Surface(
                    shape = RoundedCornerShape(ScheduleEditorDetailTokens.lodgingBadgeRadius),
                    color = ScheduleEditorDetailTokens.lodgingSoft
                ) {
                    LodgingIcon(modifier = Modifier.padding(ScheduleEditorDetailTokens.lodgingBadgePadding))
                }
            }
            Text(
                text = scheduleStopDescription(stop),
                color = taupe,
                fontSize = ScheduleEditorDetailTokens.timelineDescription,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

// Non-lodging stops prefer their memo; otherwise the road address, then the plain
// address, and finally the category label.
private fun scheduleStopDescription(stop: UiItineraryStop): String {
    // The road address wins over the plain address; each passes through withoutInternalReferences
    // and counts only if something non-blank remains.
    val realAddress = stop.roadAddress.withoutInternalReferences()
        .takeIf(String::isNotBlank)
        ?: stop.address.withoutInternalReferences()
            .takeIf(String::isNotBlank)
    // Lodging stops skip the memo, so their description is an address or, failing that, the
    // category label.
    return if (stop.isLodging) {
        realAddress ?: categoryLabel(stop.category)
    } else {
        stop.memo?.withoutInternalReferences()
            ?.takeIf(String::isNotBlank)
            ?: realAddress
            ?: categoryLabel(stop.category)
    }
}

/**
 * Draws a 14dp lodging symbol from six round-capped lines in the accent colour: a base line, two
 * short legs below it, and on the left an upright with a short top edge that drops back to the
 * base. Every coordinate is a fraction of the canvas size, so the shape scales with it.
 */
@Composable
private fun LodgingIcon(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.size(14.dp)) {
        // Stroke width in pixels; the legs and the left upright are inset by one stroke width from
        // the ends of the base line.
        val stroke = 1.6.dp.toPx()
        val base = size.height * 0.70f
        val top = size.height * 0.42f
        val left = size.width * 0.10f
        val right = size.width * 0.90f
        drawLine(
            color = accent,
            start = Offset(left, base),
            end = Offset(right, base),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        drawLine(
            color = accent,
            start = Offset(left + stroke, base),
            end = Offset(left + stroke, size.height * 0.86f),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        drawLine(
            color = accent,
            start = Offset(right - stroke, base),
            end = Offset(right - stroke, size.height * 0.86f),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        drawLine(
            color = accent,
            start = Offset(left + stroke, base),
            end = Offset(left + stroke, top),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        drawLine(
            color = accent,
            start = Offset(left + stroke, top),
            end = Offset(size.width * 0.32f, top),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        drawLine(
            color = accent,
            start = Offset(size.width * 0.32f, top),
            end = Offset(size.width * 0.32f, base),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
    }
}

/**
 * Back icon, a title that reads new or edit according to isNew, and a save pill. While saving,
 * both the back icon and the pill ignore taps, and the pill shows a spinner instead of its label.
 */
@Composable
private fun ScheduleEditorHeader(
    isNew: Boolean,
    isSaving: Boolean,
    onBack: () -> Unit,
    onSave: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = ScheduleEditorDetailTokens.headerHorizontal,
                top = ScheduleEditorDetailTokens.headerTop + referenceStatusBarCompensation(),
                end = ScheduleEditorDetailTokens.headerHorizontal,
                bottom = ScheduleEditorDetailTokens.headerBottom,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.headerGap),
    ) {
        Icon(
            imageVector = LineIcons.back,
            contentDescription = "편집 취소",
            modifier = Modifier
                .size(ScheduleEditorDetailTokens.headerIcon)
                .clickable(enabled = !isSaving, onClick = onBack),
            tint = bark,
        )
        Text(
            text = if (isNew) "새 일정" else "일정 수정",
            modifier = Modifier.weight(1f),
            color = ink,
            fontSize = ScheduleEditorDetailTokens.editorTitle,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = ScheduleEditorDetailTokens.headerTracking,
        )
        val shape = RoundedCornerShape(ScheduleEditorDetailTokens.saveRadius)
        Surface(
            modifier = Modifier
                .shadow(
                    elevation = ScheduleEditorDetailTokens.saveShadow.offsetY,
                    shape = shape,
                    ambientColor = ScheduleEditorDetailTokens.saveShadow.color,
                    spotColor = ScheduleEditorDetailTokens.saveShadow.color,
                )
                .clickable(enabled = !isSaving, onClick = onSave),
            shape = shape,
            color = terracotta,
        ) {
            Box(
                modifier = Modifier.padding(
                    horizontal = ScheduleEditorDetailTokens.saveHorizontal,
                    vertical = ScheduleEditorDetailTokens.saveVertical,
                ),
                contentAlignment = Alignment.Center,
            ) {
                if (isSaving) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(ScheduleEditorDetailTokens.searchIcon),
                        color = paper,
                        strokeWidth = MemoryStroke.progress,
                    )
                } else {
                    Text(
                        text = "저장",
                        color = paper,
                        fontSize = ScheduleEditorDetailTokens.saveText,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/**
 * Dark card that starts the assistant; with a null onClick it draws the same but is not clickable.
 */
@Composable
internal fun ScheduleEditorAiCard(onClick: (() -> Unit)?) {
    val shape = RoundedCornerShape(ScheduleEditorDetailTokens.aiCardRadius)
    // Remembered per onClick. The trailing Unit gives the lambda the type () -> Unit, since
    // onClick?.invoke() alone has the type Unit?.
    val clickHandler = remember(onClick) { { onClick?.invoke(); Unit } }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = ScheduleEditorDetailTokens.aiCardShadow.offsetY,
                shape = shape,
                ambientColor = ScheduleEditorDetailTokens.aiCardShadow.color,
                spotColor = ScheduleEditorDetailTokens.aiCardShadow.color,
            )
            .clickable(
                enabled = onClick != null,
                onClick = clickHandler,
            ),
        shape = shape,
        color = ink,
    ) {
        Row(
            modifier = Modifier
                .padding(
                    horizontal = ScheduleEditorDetailTokens.aiCardHorizontal,
                    vertical = ScheduleEditorDetailTokens.aiCardVertical,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.aiCardGap),
        ) {
            Row(
                modifier = Modifier
                    .size(
                        width = ScheduleEditorDetailTokens.aiBadgeWidth,
                        height = ScheduleEditorDetailTokens.aiBadgeHeight,
                    )
                    .clip(RoundedCornerShape(ScheduleEditorDetailTokens.aiBadgeRadius))
                    .background(terracotta),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.aiBadgeGap),
            ) {
                Text(
                    text = "AI",
                    color = paper,
                    fontSize = ScheduleEditorDetailTokens.aiText,
                    fontWeight = FontWeight.Bold,
                )
                Icon(
                    imageVector = LineIcons.sparkle,
                    contentDescription = null,
                    modifier = Modifier.size(ScheduleEditorDetailTokens.aiIcon),
                    tint = paper,
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "AI가 일정을 채워줄까요?",
                    color = paper,
                    fontSize = ScheduleEditorDetailTokens.aiTitle,
                    fontWeight = FontWeight.Bold,
                )
                // The subtitle is paper at reduced alpha so it reads as secondary to the title
                // above it.
                Text(
                    text = "\"어제 병원 9시 반에 갔어\" 라고 말해도, 제목·시간·날짜를 알아서 채워드려요",
                    color = paper.copy(alpha = ScheduleEditorDetailTokens.aiSubtitleAlpha),
                    fontSize = ScheduleEditorDetailTokens.aiSubtitle,
                )
            }
            // The mic icon has no click of its own; a tap anywhere on the card runs the same
            // handler.
            Icon(
                imageVector = LineIcons.mic,
                contentDescription = "AI 음성 입력",
                modifier = Modifier.size(ScheduleEditorDetailTokens.aiMicIcon),
                tint = paper.copy(alpha = ScheduleEditorDetailTokens.aiMicAlpha),
            )
        }
    }
}

// The editor's info card: a surface with title, region, date range and optional notes rows.
// Placeholder names for title and region are shown as empty fields.
@Composable
fun ScheduleEditorInfoCard(
    draft: ItineraryEditorDraft,
    onDraftChanged: (ItineraryEditorDraft) -> Unit,
    onDatesChanged: (startDate: String, endDate: String) -> Unit,
) {
    val cardShape = RoundedCornerShape(ScheduleEditorDetailTokens.infoCardRadius)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = FamilyMapShadows.card.offsetY,
                shape = cardShape,
                ambientColor = FamilyMapShadows.card.color,
                spotColor = FamilyMapShadows.card.color,
            ),
        shape = cardShape,
        color = paper,
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = ScheduleEditorDetailTokens.infoCardHorizontal,
                vertical = ScheduleEditorDetailTokens.infoCardVertical,
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A placeholder title shows as an empty field with its hint, but the draft keeps the
            // placeholder until the user types; the first keystroke then replaces it completely,
            // because the new value is built from the empty field.
            ScheduleEditorTextRow(
                icon = LineIcons.edit,
                value = draft.title.takeUnless(::isPlaceholderName).orEmpty(),
                placeholder = "일정 이름",
                onValueChange = { onDraftChanged(draft.copy(title = it)) },
            )
            ScheduleInfoDivider()
            // Region works the same way: a placeholder region displays as empty and is replaced on
            // the first edit.
            ScheduleEditorTextRow(
                icon = LineIcons.pin,
                value = draft.region.takeUnless(::isPlaceholderName).orEmpty(),
                placeholder = "여행 지역",
                onValueChange = { onDraftChanged(draft.copy(region = it)) },
            )
            ScheduleInfoDivider()
            // Date changes go to onDatesChanged with both values together instead of through a
            // copied draft.
            ScheduleDateRangeRow(
                startDate = draft.startDate,
                endDate = draft.endDate,
                onRangeChange = onDatesChanged,
            )
            // The notes row shows only for non-blank notes, so clearing its text removes the row
            // on the next composition.
            if (draft.notes.isNotBlank()) {
                ScheduleInfoDivider()
                ScheduleEditorTextRow(
                    icon = LineIcons.edit,
                    value = draft.notes,
                    placeholder = "메모 (선택)",
                    onValueChange = { onDraftChanged(draft.copy(notes = it)) },
                    singleLine = false,
                )
            }
        }
    }
}

/**
 * Borderless text input beside a muted icon, single-line by default; the field takes all the width
 * left after the icon.
 */
@Composable
private fun ScheduleEditorTextRow(
    icon: ImageVector,
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
    singleLine: Boolean = true
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = ScheduleEditorDetailTokens.infoRowVertical),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(
            ScheduleEditorDetailTokens.infoRowGap
        )
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(ScheduleEditorDetailTokens.infoIcon),
            tint = mist
        )

        // Shows the placeholder under the input while the value is blank
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            textStyle = TextStyle(
                color = ink,
                fontSize = ScheduleEditorDetailTokens.infoText,
                fontWeight = FontWeight.SemiBold
            ),
            singleLine = singleLine,
            decorationBox = { innerTextField ->
                Box(contentAlignment = Alignment.TopStart) {
                    if (value.isBlank()) {
                        Text(
                            text = placeholder,
                            color = mist,
                            fontSize = ScheduleEditorDetailTokens.infoText
                        )
                    }
                    // The inner field is drawn after the placeholder, so typed text and the cursor
                    // lie above it; a decorationBox is required to call innerTextField exactly
                    // once.
                    innerTextField()
                }
            }
        )
    }
}

/**
 * Shows the start and end dates as tappable text that opens the platform date picker, followed by
 * a duration chip. Each picker reports its new ISO date to onRangeChange together with the other
 * date.
 */
@Composable
private fun ScheduleDateRangeRow(
    startDate: String,
    endDate: String,
    onRangeChange: (String, String) -> Unit
) {
    // The Android context is needed to build the DatePickerDialog.
    val context = LocalContext.current
    // Parsed on each composition to bound the end picker; null when the start is missing or
    // malformed.
    val startLocalDate = toLocalDateOrNull(startDate)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = ScheduleEditorDetailTokens.infoRowVertical),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.infoRowGap)
    ) {
        Icon(LineIcons.calendar, null, Modifier.size(ScheduleEditorDetailTokens.infoIcon), tint = mist)
        Text(
            formatEditorDate(startDate),
            modifier = Modifier.clickable {
                openScheduleDatePicker(context, startDate) { nextStart ->
                    // Move the end date along when the new start falls after it
                    val parsedEnd = toLocalDateOrNull(endDate)
                    val parsedNext = toLocalDateOrNull(nextStart)
                    // For example, with the end on day 3 and a new start on day 5, both become day
                    // 5; if either date fails to parse, the end is left as it was.
                    val nextEnd = if (parsedEnd != null && parsedNext != null && parsedEnd.isBefore(parsedNext)) {
                        nextStart
                    } else {
                        endDate
                    }
                    onRangeChange(nextStart, nextEnd)
                }
            },
            color = ink,
            fontSize = ScheduleEditorDetailTokens.dateText,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = TextStyle(fontFeatureSettings = "tnum")
        )
        Text("–", color = mist, fontSize = ScheduleEditorDetailTokens.dateText)
        Text(
            formatEditorDate(endDate),
            modifier = Modifier
                .weight(1f)
                .clickable {
                    // The end picker only allows dates from the start up to 30 days after it; with
                    // an unparseable start both bounds are null and any date can be chosen.
                    openScheduleDatePicker(context, endDate, startLocalDate, startLocalDate?.plusDays(30)) { picked ->
                        onRangeChange(startDate, picked)
                    }
                },
            color = ink,
            fontSize = ScheduleEditorDetailTokens.dateText,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = TextStyle(fontFeatureSettings = "tnum")
        )
        // The chip is recomputed from the same strings, so it updates as soon as either date
        // changes in the draft.
        Surface(shape = RoundedCornerShape(ScheduleEditorDetailTokens.durationRadius), color = parchment) {
            Text(
                tripDurationLabel(startDate, endDate),
                modifier = Modifier.padding(
                    horizontal = ScheduleEditorDetailTokens.durationHorizontal,
                    vertical = ScheduleEditorDetailTokens.durationVertical
                ),
                color = taupe,
                fontSize = ScheduleEditorDetailTokens.durationText,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
    }
}

@Composable
private fun ScheduleInfoDivider() {
    HorizontalDivider(thickness = ScheduleEditorDetailTokens.divider, color = parchment)
}

// The toggle that opens and closes the place-search control, drawn with a dashed rounded border.
@Composable
private fun ScheduleSearchToggle(open: Boolean, onClick: () -> Unit) {
    // The corner radius is converted with LocalDensity during composition; the dash sizes are
    // converted inside the draw block, which has its own density.
    val radiusPx = with(LocalDensity.current) {
        ScheduleEditorDetailTokens.searchRadius.toPx()
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(ScheduleEditorDetailTokens.searchHeight)
            .drawBehind {
                // Dashed outline in the search border colour; the interval array alternates one
                // dash length and one gap length.
                drawRoundRect(
                    color = ScheduleEditorDetailTokens.searchBorder,
                    cornerRadius = CornerRadius(radiusPx, radiusPx),
                    style = Stroke(
                        width = ScheduleEditorDetailTokens.searchDashWidth.toPx(),
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(
                                ScheduleEditorDetailTokens.searchDash.toPx(),
                                ScheduleEditorDetailTokens.searchDashGap.toPx()
                            )
                        )
                    )
                )
            }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Row(Modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.actionInternalGap)) {
            // Icon and label flip with open, switching between a close action and an add action.
            Icon(if (open) LineIcons.close else LineIcons.plus, null, Modifier.size(ScheduleEditorDetailTokens.searchIcon), tint = taupe)
            Text(if (open) "장소 검색 닫기" else "네이버 검색으로 장소 추가", color = taupe, fontSize = ScheduleEditorDetailTokens.searchText, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** 장소 후보를 끌어올 네이버 지역 검색 입력 행. */
@Composable
private fun ScheduleSearchPanel(
    query: String,
    isSearching: Boolean,
    onQueryChange: (String) -> Unit,
    onSearchClick: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.sm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.weight(1f),
            label = { Text("예: 한라수목원 산책로") },
            singleLine = true,
            shape = RoundedCornerShape(ScheduleEditorDetailTokens.searchRadius)
        )
        // Disabled while a search runs, and the search icon gives way to a small spinner.
        FilledTonalButton(
            onClick = onSearchClick,
            modifier = Modifier.heightIn(min = FamilyMapSize.touch),
            enabled = !isSearching,
            shape = RoundedCornerShape(ScheduleEditorDetailTokens.searchRadius),
            contentPadding = PaddingValues(
                horizontal = ScheduleEditorDetailTokens.stopsCardHorizontal,
                vertical = ScheduleEditorDetailTokens.stopRowVertical
            )
        ) {
            if (isSearching) {
                CircularProgressIndicator(
                    Modifier.size(ScheduleEditorDetailTokens.searchIcon),
                    strokeWidth = MemoryStroke.progress
                )
            } else {
                Icon(LineIcons.search, contentDescription = "장소 검색", modifier = Modifier.size(ScheduleEditorDetailTokens.searchIcon))
            }
        }
    }
}

/**
 * Builds and shows an Android DatePickerDialog and reports the picked day as an ISO string of the
 * form toLocalDateOrNull reads back.
 */
private fun openScheduleDatePicker(
    context: Context,
    value: String,
    minDate: LocalDate? = null,
    maxDate: LocalDate? = null,
    onValueChange: (String) -> Unit,
) {
    // Starting day: the current value clamped into the optional bounds, else the lower bound, else
    // today in SCHEDULE_ZONE; LocalDate.MIN and MAX stand in for absent bounds. A value 40 days
    // after minDate, with maxDate set 30 days after it, opens on maxDate.
    val selectedDate = toLocalDateOrNull(value)
        ?.coerceAtLeast(minDate ?: LocalDate.MIN)
        ?.coerceAtMost(maxDate ?: LocalDate.MAX)
        ?: minDate
        ?: LocalDate.now(SCHEDULE_ZONE)

    // The platform picker counts months from 0, so the callback adds one and the initial month
    // subtracts one.
    val dialog = DatePickerDialog(
        context,
        { _, year, month, dayOfMonth ->
            onValueChange(LocalDate.of(year, month + 1, dayOfMonth).toString())
        },
        selectedDate.year,
        selectedDate.monthValue - 1,
        selectedDate.dayOfMonth,
    )
    // Bounds are set as the epoch milliseconds of each day's start in SCHEDULE_ZONE.
    minDate?.let {
        dialog.datePicker.minDate = it.atStartOfDay(SCHEDULE_ZONE).toInstant().toEpochMilli()
    }
    maxDate?.let {
        dialog.datePicker.maxDate = it.atStartOfDay(SCHEDULE_ZONE).toInstant().toEpochMilli()
    }
    dialog.show()
}

/**
 * Month and day only, without leading zeros; input that does not parse shows the prompt to choose
 * a date.
 */
private fun formatEditorDate(value: String): String {
    val date = toLocalDateOrNull(value)
    return if (date == null) "날짜 선택" else "${date.monthValue}월 ${date.dayOfMonth}일"
}

/**
 * One-line meta for an editor row: an optional HH:mm time joined by " · " with the memo if there
 * is one, else the road address, address or category label. Unlike scheduleStopDescription,
 * lodging stops also show their memo. Time "09:30" with memo "Lunch" gives "09:30 · Lunch".
 */
private fun editorStopMeta(stop: UiItineraryStop): String {
    val time = stop.plannedTime?.takeIf { it.isNotBlank() }?.take(5)
    // The return inside let leaves the function early with the memo version, so no address is
    // looked up.
    stop.memo
        ?.withoutInternalReferences()
        ?.takeIf { it.isNotBlank() }
        ?.let { return listOfNotNull(time, it).joinToString(" · ") }

    val detail = stop.roadAddress.withoutInternalReferences().takeIf { it.isNotBlank() }
        ?: stop.address.withoutInternalReferences().takeIf { it.isNotBlank() }
        ?: categoryLabel(stop.category)
    return listOfNotNull(time, detail).joinToString(" · ")
}

/**
 * Removes each reservation-complete phrase, optionally led by the lodging word, with any trailing
 * dots, exclamation marks, middle dots or spaces, then collapses runs of whitespace and trims. "숙소
 * 예약 완료. 조식 포함" becomes "조식 포함".
 */
fun String.withoutReservationStatus(): String =
    replace(Regex("""(?:숙소\s*)?예약\s*완료[.!·\s]*"""), " ")
        .replace(Regex("""\s{2,}"""), " ")
        .trim()

// Draws one editable itinerary stop; tapping the header row expands its details section.
@Composable
private fun EditorStopRow(
    stopNumber: Int,
    stop: UiItineraryStop,
    upEnabled: Boolean,
    downEnabled: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onChange: (UiItineraryStop) -> Unit,
    onRemove: () -> Unit,
) {
    // Each row keeps its own open flag, reset to collapsed whenever the stop's id, name or
    // position changes; edits to time, stay or memo keep it open.
    var expanded by remember(stop.id, stop.name, stop.position) { mutableStateOf(false) }
    Column {
        // The whole header row toggles the detail section.
        Row(
            Modifier.fillMaxWidth().clickable { expanded = !expanded }.padding(vertical = ScheduleEditorDetailTokens.stopRowVertical),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.stopRowGap),
        ) {
            Box(
                Modifier.size(ScheduleEditorDetailTokens.stopNumber).background(ink, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    stopNumber.toString(),
                    color = paper,
                    fontSize = ScheduleEditorDetailTokens.stopNumberText,
                    fontWeight = FontWeight.Bold,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                )
            }
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.timelineTextGap),
            ) {
                Text(
                    displayScheduleStopName(stop),
                    color = ink,
                    fontSize = ScheduleEditorDetailTokens.editorStopTitle,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    editorStopMeta(stop),
                    color = taupe,
                    fontSize = ScheduleEditorDetailTokens.editorStopMeta,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Icon(
                LineIcons.moreVertical,
                contentDescription = if (expanded) "세부 정보 접기" else "세부 정보 편집",
                tint = mist,
                modifier = Modifier.size(ScheduleEditorDetailTokens.moreIcon),
            )
        }
        if (expanded) {
            HorizontalDivider(thickness = ScheduleEditorDetailTokens.divider, color = parchment)
            Column(
                Modifier.padding(horizontal = ScheduleDesignTokens.denseInset, vertical = FamilyMapSpacing.md),
                verticalArrangement = Arrangement.spacedBy(ScheduleDesignTokens.fieldGap),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.sm), verticalAlignment = Alignment.Top) {
                    // Blank input is stored as null rather than an empty string; the text is not
                    // checked against HH:mm here.
                    OutlinedTextField(
                        value = stop.plannedTime.orEmpty(),
                        onValueChange = { value -> onChange(stop.copy(plannedTime = value.ifBlank { null })) },
                        label = { Text("예정 시간") },
                        placeholder = { Text("HH:mm") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(ScheduleDesignTokens.fieldRadius),
                    )
                    // Text that is not a number, or does not fit in an Int, is stored as null and
                    // shows as an empty field, so typing a letter after "9" clears the field.
                    OutlinedTextField(
                        value = stop.stayMinutes?.toString().orEmpty(),
                        onValueChange = { value -> onChange(stop.copy(stayMinutes = value.toIntOrNull())) },
                        label = { Text("체류 시간 (분)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(ScheduleDesignTokens.fieldRadius),
                    )
                }
                // A blank memo is stored as null, matching how the readers above skip missing
                // memos.
                OutlinedTextField(
                    value = stop.memo.orEmpty(),
                    onValueChange = { value -> onChange(stop.copy(memo = value.ifBlank { null })) },
                    label = { Text("메모") },
                    minLines = 2,
                    maxLines = 4,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(ScheduleDesignTokens.fieldRadius),
                )
                // The whole row toggles lodging, not just the checkbox.
                Row(
                    Modifier.fillMaxWidth().clickable {
                        // Flips the current flag; the checkbox below sets the flag directly from
                        // its own checked value.
                        onChange(
                            if (stop.isLodging) {
                                stop.copy(isLodging = false)
                            } else {
                                stop.copy(isLodging = true)
                            },
                        )
                    }.heightIn(min = FamilyMapSize.touch).padding(vertical = FamilyMapSpacing.xxs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(
                        checked = stop.isLodging,
                        onCheckedChange = { value ->
                            onChange(stop.copy(isLodging = value))
                        },
                    )
                    Column(Modifier.weight(1f).padding(start = FamilyMapSpacing.xxs)) {
                        Text("숙소로 표시", fontWeight = FontWeight.Bold)
                        Text("지도와 일정에서 숙소 마커로 구분합니다.", color = taupe, fontSize = MemoryTypography.caption)
                    }
                }
                // Up and down take their enabled flags from ScheduleEditorStops, which turns them
                // off on the first and last rows.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onMoveUp, enabled = upEnabled) { Icon(LineIcons.chevronUp, contentDescription = "위로", tint = ink) }
                    IconButton(onMoveDown, enabled = downEnabled) { Icon(LineIcons.chevronDown, contentDescription = "아래로", tint = ink) }
                    TextButton(onRemove, modifier = Modifier.heightIn(min = FamilyMapSize.touch)) {
                        Icon(LineIcons.delete, contentDescription = null, tint = flameDeep, modifier = Modifier.size(ScheduleDesignTokens.eventIcon))
                        Spacer(Modifier.width(FamilyMapSpacing.xs))
                        Text("삭제", color = flameDeep, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * Card for one search result: name, category label and road address, falling back to the plain
 * address when the road address is blank. The add button only calls onAdd.
 */
@Composable
fun SearchResultRow(result: UiNaverPlace, onAdd: () -> Unit) {
    Card(
        shape = RoundedCornerShape(ScheduleDesignTokens.cardRadius),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(ScheduleDesignTokens.searchResultElevation),
    ) {
        Row(modifier = Modifier.padding(ScheduleDesignTokens.denseInset), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(ScheduleDesignTokens.microGap)) {
                Text(result.name, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(categoryLabel(result.category), fontSize = MemoryTypography.caption, color = terracotta)
                Text(
                    text = result.roadAddress.ifBlank { result.address },
                    fontSize = MemoryTypography.label,
                    color = taupe,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            OutlinedButton(onClick = onAdd, modifier = Modifier.heightIn(min = FamilyMapSize.touch), shape = RoundedCornerShape(ScheduleDesignTokens.timelineInset)) { Text("추가") }
        }
    }
}

/**
 * Lets the user uncheck stops they did not visit before completing the trip, then reports the ids
 * that are still checked.
 */
@Composable
private fun CompleteTripDialog(
    itinerary: UiItinerary,
    onDismiss: () -> Unit,
    onComplete: (Set<String>) -> Unit,
) {
    // Stops without an id are left out, since both the selection and the list keys use ids;
    // recomputed only when the itinerary id or version changes.
    val allStops = remember(itinerary.id, itinerary.version) {
        itinerary.days.flatMap { it.stops }.filter { it.id != null }
    }
    // All stops start out marked as visited.
    var visitedIds by remember(itinerary.id, itinerary.version) {
        mutableStateOf(allStops.mapNotNull { it.id }.toSet())
    }
    // The confirm button is disabled while no stop is checked, so with no stops carrying an id it
    // stays disabled; once enabled it passes the current set to onComplete.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.complete_trip_title)) },
        text = {
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(ScheduleDesignTokens.microGap),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The empty text is shown on its own when no stops qualify; the items call below
                // then adds nothing.
                if (allStops.isEmpty()) {
                    item {
                        Text(stringResource(R.string.complete_trip_empty))
                    }
                }
                // The requireNotNull key and the !! below cannot fail, because allStops keeps only
                // stops with an id.
                items(
                    allStops,
                    key = { requireNotNull(it.id) },
                ) { stop ->
                    val context = LocalContext.current
                    val stopId = stop.id!!
                    val checked = stopId in visitedIds
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // Toggles using the checked value read during composition: the id is
                        // removed if it was checked and added otherwise.
                        Checkbox(
                            checked = checked,
                            onCheckedChange = {
                                visitedIds = if (checked) visitedIds - stopId else visitedIds + stopId
                            },
                        )
                        // mergeDescendants makes the name and the badge one accessibility node,
                        // whose description is built from string resources with the stop's name
                        // and its visited or unvisited status.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .semantics(mergeDescendants = true) {
                                    contentDescription = context.getString(
                                        R.string.complete_trip_stop_cd,
                                        displayScheduleStopName(stop),
                                        if (checked) context.getString(R.string.visit_status_visited)
                                            else context.getString(R.string.complete_trip_unvisited),
                                    )
                                },
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    displayScheduleStopName(stop),
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                Spacer(Modifier.width(ScheduleDesignTokens.microGap))
                                VisitStatusBadge(
                                    visited = checked,
                                    compact = true,
                                )
                            }
                            // Null parts and blank ones are skipped, so there are no empty
                            // separators. For example, address "Main St", stay 30 and a blank
                            // memo give "Main St · 30분".
                            val subtitle = listOfNotNull(
                                stop.address.takeIf { it.isNotBlank() },
                                stop.stayMinutes?.let(::formatStayDuration),
                                stop.memo?.takeIf { it.isNotBlank() },
                            ).joinToString(" · ")
                            // The subtitle line is omitted when none of its parts remain.
                            if (subtitle.isNotBlank()) {
                                Text(
                                    subtitle,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onComplete(visitedIds) },
                enabled = visitedIds.isNotEmpty(),
            ) {
                Text(stringResource(R.string.complete_trip_action))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.cancel))
            }
        },
    )
}

// Visited or not, as a small pill; compact trims its padding for use inside a row.
@Composable
private fun VisitStatusBadge(visited: Boolean, compact: Boolean) {
    Surface(color = if (visited) successSoft else parchment, shape = RoundedCornerShape(FamilyMapRadius.numberBadge)) {
        Text(
            text = stringResource(if (visited) R.string.visit_status_visited else R.string.complete_trip_unvisited),
            modifier = Modifier.padding(
                horizontal = if (compact) ScheduleDesignTokens.inlineGap else FamilyMapSpacing.sm,
                vertical = if (compact) FamilyMapSpacing.none else ScheduleDesignTokens.microGap,
            ),
            color = if (visited) success else taupe,
            fontSize = MemoryTypography.caption,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Banner for either an error or a success message. An error wins when both are set and uses the
 * error colours; with neither set, nothing is composed. Retry appears only for errors with a
 * handler, and dismiss appears in both cases.
 */
@Composable
internal fun ScheduleNotice(
    error: String?,
    message: String?,
    onRetry: (() -> Unit)?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The elvis chain with return leaves the composable early when both values are null.
    val text = error ?: message ?: return
    val isError = error != null
    Surface(
        color = if (isError) {
            MaterialTheme.colorScheme.errorContainer
        } else {
            successSoft
        },
        shape = RoundedCornerShape(ScheduleDesignTokens.cardRadius),
        shadowElevation = ScheduleDesignTokens.noticeElevation,
        modifier = modifier
            .fillMaxWidth()
            .padding(FamilyMapSpacing.md),
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(start = ScheduleDesignTokens.denseInset, end = ScheduleDesignTokens.inlineGap),
        ) {
            Text(text, color = if (isError) MaterialTheme.colorScheme.onErrorContainer else success, modifier = Modifier.weight(1f))
            if (isError && onRetry != null) {
                TextButton(onClick = onRetry) {
                    Text(stringResource(R.string.retry))
                }
            }
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.dismiss))
            }
        }
    }
}

// Suggestion card shown when the schedule is empty: tapping it reopens the past
// itinerary if there is one, otherwise starts a new trip.
@Composable
private fun EmptyScheduleSuggestions(
    pastItinerary: UiItinerary?,
    onPastItineraryClick: (UiItinerary) -> Unit,
    onNewTripClick: () -> Unit,
    recentTrip: UiTrip?,
    onRecentTripClick: (() -> Unit)?,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(ScheduleScreenV2Tokens.suggestionGap),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "이런 여행은 어때요?",
            modifier = Modifier.padding(start = FamilyMapSpacing.xxs),
            color = ink,
            fontSize = FamilyMapType.section,
            fontWeight = FontWeight.ExtraBold,
        )
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = FamilyMapElevation.card,
                    shape = RoundedCornerShape(FamilyMapRadius.smallCard),
                    clip = false,
                    ambientColor = FamilyMapShadows.card.color,
                    spotColor = FamilyMapShadows.card.color,
                )
                .clickable {
                    // A tap opens the past itinerary when one was passed, otherwise starts a new
                    // trip.
                    if (pastItinerary == null) onNewTripClick() else onPastItineraryClick(pastItinerary)
                },
            shape = RoundedCornerShape(FamilyMapRadius.smallCard),
            color = paper,
        ) {
            Row(
                modifier = Modifier.padding(
                    horizontal = ScheduleScreenV2Tokens.suggestionHorizontal,
                    vertical = ScheduleScreenV2Tokens.suggestionVertical,
                ),
                horizontalArrangement = Arrangement.spacedBy(ScheduleScreenV2Tokens.suggestionInternalGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(ScheduleScreenV2Tokens.suggestionThumb)
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    ScheduleScreenV2Tokens.suggestionStart,
                                    ScheduleScreenV2Tokens.suggestionEnd,
                                ),
                            ),
                            shape = RoundedCornerShape(FamilyMapRadius.thumbnailMedium),
                        )
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(ScheduleScreenV2Tokens.suggestionTextGap),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // For a past trip starting in month 7 with two nights this reads "지난 여름 · 2박
                    // 3일"; an unparseable start leaves both the season and the duration empty.
                    Text(
                        text = when (pastItinerary) {
                            null -> "새로운 가족 여행"
                            else -> "지난 ${seasonLabel(pastItinerary.startDate)} · ${tripDurationLabel(pastItinerary.startDate, pastItinerary.endDate)}"
                        },
                        color = taupe,
                        fontSize = FamilyMapType.meta,
                        maxLines = 1,
                    )
                    // A placeholder region counts as missing, and a missing or blank region
                    // switches the headline to the first-trip prompt.
                    val region = pastItinerary?.region?.takeUnless(::isPlaceholderName)
                    Text(
                        text = if (region.isNullOrBlank()) "첫 여행을 계획해 볼까요?" else "${region}, 다시 가볼까요?",
                        color = ink,
                        fontSize = FamilyMapType.section,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Text(
                    text = "계획 →",
                    color = terracotta,
                    fontSize = FamilyMapType.metaLarge,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
        }
        // The archive link needs both a recent trip and a handler.
        if (recentTrip != null && onRecentTripClick != null) {
            Spacer(modifier = Modifier.height(FamilyMapSpacing.xxl))
            TextButton(onClick = onRecentTripClick) {
                Text(
                    text = "${displayScheduleTripTitle(recentTrip)} 기록 정리하기",
                    color = terracotta,
                    fontSize = FamilyMapType.metaLarge,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Editor page for state.editor: a header with save, then a list of the AI card, info card, day
 * tabs, the selected day's stops, and a place search that can be opened and closed. Every edit
 * goes to actions; only whether the search section is open is kept here.
 */
@Composable
private fun ScheduleEditor(
    state: ScheduleUiState,
    actions: ScheduleScreenActions,
    onCancelRequested: () -> Unit,
    onAssistantRequested: () -> Unit
) {
    // Only reached from ScheduleScreen's editor branch, where state.editor is non-null; a null
    // editor here throws.
    val editor = requireNotNull(state.editor)
    // An out-of-range selected day gives null, and the stops item is then left out of the list.
    val selectedDay = editor.days.getOrNull(state.selectedEditorDay)
    // The search section starts open when a query or results already exist.
    var showSearch by rememberSaveable(editor.id) {
        // Saved across configuration changes and reset when the draft id changes; every new draft
        // shares the null id as its key.
        mutableStateOf(state.searchQuery.isNotBlank() || state.searchResults.isNotEmpty())
    }

    FamilyMapPaperBackground {
        Column(Modifier.fillMaxSize()) {
            // A null editor id marks a new itinerary, which picks the header title.
            ScheduleEditorHeader(
                editor.id == null,
                state.isSaving,
                onCancelRequested,
                actions.onSave
            )
            // imePadding pads the list by the keyboard's height so fields lower down stay
            // reachable while typing.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .imePadding(),
                contentPadding = PaddingValues(
                    start = ScheduleEditorDetailTokens.screenHorizontal,
                    top = FamilyMapSpacing.none,
                    end = ScheduleEditorDetailTokens.screenHorizontal,
                    bottom = SharedScreenTokens.floatingContentBottom
                ),
                verticalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.contentGap)
            ) {
                // Fixed string keys keep each editor section's item identity stable as sections
                // appear and disappear.
                item(key = "editor-ai") {
                    ScheduleEditorAiCard(onAssistantRequested)
                }
                // The info card gets the draft plus only the draft and date change callbacks.
                item(key = "editor-info") {
                    ScheduleEditorInfoCard(
                        draft = editor,
                        onDraftChanged = actions.onDraftChanged,
                        onDatesChanged = actions.onDatesChanged,
                    )
                }
                item(key = "editor-day-tabs") {
                    ScheduleDayTabs(
                        days = editor.days,
                        selectedIndex = state.selectedEditorDay,
                        onSelect = actions.onDaySelected,
                        editor = true,
                        itemColor = terracotta,
                    )
                }
                // The stops item is keyed by day id or date, so choosing another day builds a new
                // item.
                selectedDay?.let { day ->
                    item(key = "editor-stops-${day.id ?: day.date}") {
                        ScheduleEditorStops(day, actions, state)
                    }
                }
                item(key = "editor-search-toggle") {
                    ScheduleSearchToggle(
                        open = showSearch,
                        onClick = { showSearch = !showSearch }
                    )
                }
                if (showSearch) {
                    item(key = "editor-search-field") {
                        ScheduleSearchPanel(
                            query = state.searchQuery,
                            isSearching = state.isSearching,
                            onQueryChange = actions.onSearchQueryChanged,
                            onSearchClick = actions.onSearch,
                        )
                    }
                    // Results are keyed by place id, and each result's add button passes that
                    // place to onPlaceAdded.
                    items(items = state.searchResults, key = { it.id }) { place ->
                        SearchResultRow(place) { actions.onPlaceAdded(place) }
                    }
                }
            }
        }
        // The retry argument is null, so the editor's banner offers only dismiss.
        ScheduleNotice(
            state.error,
            state.message,
            null,
            actions.onMessageDismissed,
            Modifier.align(Alignment.TopCenter)
        )
    }
}

// The selected editor day's stops in one card; each row moves, edits or removes its stop.
@Composable
private fun ScheduleEditorStops(day: UiItineraryDay, actions: ScheduleScreenActions, state: ScheduleUiState) {
    // The day index comes from state, so every callback below addresses the day the tabs have
    // selected.
    val dayIndex = state.selectedEditorDay
    Column(verticalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.sectionGap)) {
        Text(
            text = "${dayIndex + 1}일차 장소 ${day.stops.size}곳",
            modifier = Modifier.padding(horizontal = ScheduleEditorDetailTokens.sectionHeaderHorizontal),
            color = ink,
            fontSize = ScheduleEditorDetailTokens.sectionTitle,
            fontWeight = FontWeight.ExtraBold,
        )
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(ScheduleEditorDetailTokens.stopsCardRadius), color = paper) {
            Column(modifier = Modifier.padding(horizontal = ScheduleEditorDetailTokens.stopsCardHorizontal)) {
                if (day.stops.isEmpty()) {
                    Text(
                        "아래 검색으로 장소를 추가해 보세요.",
                        modifier = Modifier.padding(vertical = ScheduleEditorDetailTokens.stopRowVertical),
                        color = mist,
                        fontSize = ScheduleEditorDetailTokens.editorStopMeta,
                    )
                }
                // A divider goes before every row but the first. Each row's callbacks pass the day
                // index and the row index, and moves use -1 for up and 1 for down.
                day.stops.forEachIndexed { index, stop ->
                    if (index > 0) ScheduleInfoDivider()
                    EditorStopRow(
                        stopNumber = index + 1,
                        stop = stop,
                        upEnabled = index > 0,
                        downEnabled = index < day.stops.lastIndex,
                        onMoveUp = { actions.onStopMoved(dayIndex, index, -1) },
                        onMoveDown = { actions.onStopMoved(dayIndex, index, 1) },
                        onChange = { actions.onStopChanged(dayIndex, index, it) },
                        onRemove = { actions.onStopRemoved(dayIndex, index) },
                    )
                }
            }
        }
    }
}

/**
 * Short form when the year and month match: month 7 day 1 to day 3 gives "7월 1일 – 3일", while a
 * range across months shows both full dates.
 */
private fun formatScheduleDateRange(start: String, end: String): String {
    // Identical strings are a one-day trip and show a single date.
    if (start == end) return formatScheduleDate(start)
    val startParts = start.split('-')
    val endParts = end.split('-')
    // Requires both strings to split into three parts with equal year and month; the end day then
    // loses any leading zero through toIntOrNull.
    return if (startParts.size == 3 && endParts.size == 3 && startParts[0] == endParts[0] && startParts[1] == endParts[1]) {
        "${formatScheduleDate(start)} – ${endParts[2].toIntOrNull() ?: endParts[2]}일"
    } else {
        "${formatScheduleDate(start)} – ${formatScheduleDate(end)}"
    }
}

/**
 * Splits on '-' and shows month and day without leading zeros, so parts "07" and "03" give "7월
 * 3일"; a string that does not split into three parts is returned unchanged, and non-numeric parts
 * are kept as text.
 */
private fun formatScheduleDate(value: String): String {
    val parts = value.split('-')
    return if (parts.size == 3) "${parts[1].toIntOrNull() ?: parts[1]}월 ${parts[2].toIntOrNull() ?: parts[2]}일" else value
}

/**
 * Whole days from today in SCHEDULE_ZONE to the start: 3 days ahead gives "D-3", the same day
 * "D-DAY", and 2 days past gives days = -2 and "D+2". An unparseable start returns an empty
 * string.
 */
internal fun dDayLabel(startDate: String): String {
    val start = toLocalDateOrNull(startDate) ?: return ""
    val today = LocalDate.now(SCHEDULE_ZONE)
    val days = ChronoUnit.DAYS.between(today, start)
    return when {
        days > 0L -> "D-$days"
        days == 0L -> "D-DAY"
        else -> "D+${-days}"
    }
}

/**
 * Nights are the days between start and end, clamped at zero: dates two days apart give "2박 3일",
 * and an end before the start gives "0박 1일". Either date failing to parse gives an empty string.
 */
fun tripDurationLabel(startDate: String, endDate: String): String {
    val start = toLocalDateOrNull(startDate) ?: return ""
    val end = toLocalDateOrNull(endDate) ?: return ""
    val nights = ChronoUnit.DAYS.between(start, end).coerceAtLeast(0L)
    return "${nights}박 ${nights + 1}일"
}

/**
 * Only the nights part of the duration, with the same clamping and the same empty result for dates
 * that cannot be parsed.
 */
internal fun lodgingNightLabel(startDate: String, endDate: String): String {
    val start = toLocalDateOrNull(startDate) ?: return ""
    val end = toLocalDateOrNull(endDate) ?: return ""
    return "${ChronoUnit.DAYS.between(start, end).coerceAtLeast(0L)}박"
}

/**
 * Season from the start month, with months 12, 1 and 2 counted as winter; an unparseable start
 * gives an empty string.
 */
private fun seasonLabel(startDate: String): String =
    when (toLocalDateOrNull(startDate)?.monthValue) {
        3, 4, 5 -> "봄"
        6, 7, 8 -> "여름"
        9, 10, 11 -> "가을"
        12, 1, 2 -> "겨울"
        else -> ""
    }

/**
 * Under an hour shows minutes only; otherwise hours, plus any leftover minutes: 45 gives "45분",
 * 120 gives "2시간" and 135 gives "2시간 15분".
 */
private fun formatStayDuration(minutes: Int): String {
    if (minutes < 60) return "${minutes}분"
    val hours = minutes / 60
    val remainingMinutes = minutes % 60
    return if (remainingMinutes == 0) "${hours}시간" else "${hours}시간 ${remainingMinutes}분"
}

/**
 * Accepts only the ISO form LocalDate.parse reads; any parse exception is swallowed and becomes
 * null, which every caller here treats as a missing date.
 */
private fun toLocalDateOrNull(value: String): LocalDate? =
    runCatching { LocalDate.parse(value) }.getOrNull()

/**
 * Falls back only when the title is a placeholder: then the region, if non-blank, and finally a
 * fixed family-trip title. A title that is not a placeholder is used after withoutSampleMarker.
 */
private fun displayScheduleTitle(itinerary: UiItinerary): String =
    itinerary.title
        .takeUnless { isPlaceholderName(it) }
        ?.withoutSampleMarker()
        ?: displayScheduleRegion(itinerary.region).takeIf { it.isNotBlank() }
        ?: "우리 가족여행"

/**
 * A placeholder stop name gives way to the stop's category label.
 */
internal fun displayScheduleStopName(stop: UiItineraryStop): String =
    stop.name
        .takeUnless { isPlaceholderName(it) }
        ?.withoutSampleMarker()
        ?: categoryLabel(stop.category)

/**
 * Same fallback chain as displayScheduleTitle, applied to a trip's title and region.
 */
private fun displayScheduleTripTitle(trip: UiTrip): String =
    trip.title
        .takeUnless { isPlaceholderName(it) }
        ?.withoutSampleMarker()
        ?: displayScheduleRegion(trip.region).takeIf { it.isNotBlank() }
        ?: "우리 가족여행"

/**
 * Returns an empty string for a placeholder region or for one that is blank after
 * withoutSampleMarker.
 */
private fun displayScheduleRegion(region: String): String =
    region
        .takeUnless { isPlaceholderName(it) }
        ?.withoutSampleMarker()
        ?.takeIf { it.isNotBlank() }
        .orEmpty()

/**
 * Checks the trimmed value: a prefix matched without regard to case, or a whole string of the
 * place word, whitespace and digits. "장소 12" matches, while "장소12" lacks the whitespace and "장소
 * 12번" has trailing text, so neither does.
 */
private fun isPlaceholderName(value: String): Boolean {
    val trimmed = value.trim()
    return trimmed.startsWith("FMQA-", ignoreCase = true) || Regex("""장소\s+\d+""").matches(trimmed)
}

/**
 * Writes the text into the given state holder, so composables reading it recompose.
 */
private fun setScreenText(state: MutableState<String>, text: String) {
    state.value = text
}

/**
 * Writes the int into the given state holder through intValue, which avoids boxing.
 */
internal fun setDetailIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * Replaces the whole selection set held in the given state.
 */
internal fun setTripSelection(state: MutableState<Set<String>>, selection: Set<String>) {
    state.value = selection
}
