package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.R
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.ScheduleDesignTokens
import com.zalvatra.familymap.ui.theme.success
import com.zalvatra.familymap.ui.theme.successSoft

/**
 * Dialog for finishing a trip. The user unticks stops they skipped, and onComplete receives the
 * ids still ticked. Stops without an id are never listed or reported.
 */
@Composable
private fun CompleteTripDialog(
    itinerary: UiItinerary,
    onDismiss: () -> Unit,
    onComplete: (Set<String>) -> Unit,
) {
    // Keyed on id and version, so a changed itinerary rebuilds this list and resets the ticks.
    // Stops with a null id are dropped because they can't be list keys or set members.
    val allStops = remember(itinerary.id, itinerary.version) {
        itinerary.days.flatMap { it.stops }.filter { it.id != null }
    }
    // All stops start out marked as visited.
    var visitedIds by remember(itinerary.id, itinerary.version) {
        mutableStateOf(allStops.mapNotNull { it.id }.toSet())
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.complete_trip_title)) },
        text = {
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(ScheduleDesignTokens.microGap),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // With no stops, this message is the only row, and the confirm button stays
                // disabled because the set is empty.
                if (allStops.isEmpty()) {
                    item {
                        Text(stringResource(R.string.complete_trip_empty))
                    }
                }
                items(
                    allStops,
                    key = { requireNotNull(it.id) },
                ) { stop ->
                    val context = LocalContext.current
                    // Safe because allStops holds only stops with non-null ids.
                    val stopId = stop.id!!
                    // The toggle below flips from this value, not from the Checkbox's argument.
                    val checked = stopId in visitedIds
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Checkbox(
                            checked = checked,
                            onCheckedChange = {
                                visitedIds = if (checked) visitedIds - stopId else visitedIds + stopId
                            },
                        )
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .semantics(mergeDescendants = true) {
                                    // The semantics block isn't composable, so stringResource
                                    // can't be used here. The merged description reads the title
                                    // plus ticked or unticked in one announcement.
                                    contentDescription = context.getString(
                                        R.string.complete_trip_stop_cd,
                                        stop.title,
                                        if (checked) context.getString(R.string.visit_status_visited)
                                            else context.getString(R.string.complete_trip_unvisited),
                                    )
                                },
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    stop.title,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                Spacer(Modifier.width(ScheduleDesignTokens.microGap))
                                VisitStatusBadge(
                                    visitedAt = stop.visitedAt,
                                    actualDurationMinutes = stop.actualDurationMinutes,
                                    compact = true,
                                )
                            }
                            // Null parts and blank notes are skipped, so there are no empty
                            // separators. For example, address "Main St", duration "30 min" and
                            // blank notes give "Main St · 30 min".
                            val subtitle = listOfNotNull(
                                stop.address,
                                stop.estimatedDuration,
                                stop.notes?.takeIf { it.isNotBlank() },
                            ).joinToString(" · ")
                            // Hides the line when every part is missing.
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

/**
 * Banner for one error or one message, with the error winning when both are set.
 */
@Composable
internal fun ScheduleNotice(
    error: String?,
    message: String?,
    onRetry: (() -> Unit)?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Renders nothing when both are null.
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
            // weight(1f) lets long text wrap while keeping the buttons at the end.
            Text(text, color = if (isError) MaterialTheme.colorScheme.onErrorContainer else success, modifier = Modifier.weight(1f))
            // Retry appears only for errors and only when a callback is given. Messages just get
            // dismiss.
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
