package com.zalvatra.familymap.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.mapTone
import com.zalvatra.familymap.ui.theme.terracotta

// Map status overlay: a centred card that shows the loading indicator,
// the status message and an optional retry button.

@Composable
private fun MapStatusOverlay(
  status: MapSurfaceStatus,
  onRetry: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // A null copy means this status has no overlay: the early return draws nothing at all, not even
  // the tinted background box.
  val copy = mapSurfaceCopy(status) ?: return
  // The mapTone background fills whatever area the caller's modifier gives.
  Box(
    modifier = modifier.background(mapTone),
    contentAlignment = Alignment.Center,
  ) {
    Surface(
      modifier =
        Modifier
          .fillMaxWidth()
          .padding(horizontal = FamilyMapSpacing.xxxl),
      shape = RoundedCornerShape(FamilyMapRadius.card),
      color = MaterialTheme.colorScheme.surface,
      shadowElevation = FamilyMapElevation.card,
    ) {
      Column(
        modifier = Modifier.padding(FamilyMapSpacing.xl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(FamilyMapSpacing.md),
      ) {
        // The spinner shows only while loading; every other status shows just the message and the
        // optional button.
        if (status == MapSurfaceStatus.Loading) {
          CircularProgressIndicator(
            modifier = Modifier.size(FamilyMapSize.iconLarge),
            color = terracotta,
            strokeWidth = FamilyMapSpacing.xxs,
          )
        }
        Text(
          text = copy.message,
          color = ink,
          style = MaterialTheme.typography.bodyLarge,
        )
        // The retry button appears only when the copy carries an action label, so whether a status
        // is retryable depends on mapSurfaceCopy, not on this function.
        copy.actionLabel?.let { label ->
          Button(
            onClick = onRetry,
            shape = RoundedCornerShape(FamilyMapRadius.button),
          ) {
            Text(label, style = MaterialTheme.typography.labelLarge)
          }
        }
      }
    }
  }
}
