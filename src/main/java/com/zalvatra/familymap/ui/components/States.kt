/*
 * Provides the two whole-screen placeholders shown while loading or after a failure; both centre a
 * padded column on the paper background.
 */
package com.zalvatra.familymap.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.terracotta

// Whole-screen spinner on the paper background, with an optional line below it.
@Composable
fun FullScreenLoading(message: String? = null) {
    // Modifier.align with a two-dimensional Alignment only compiles inside a BoxScope, so the
    // background's content lambda is one, letting the column sit in the middle of the screen.
    FamilyMapPaperBackground {
        Column(
            modifier = Modifier.align(Alignment.Center).padding(FamilyMapSpacing.xxl),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(FamilyMapSpacing.md),
        ) {
            CircularProgressIndicator(color = terracotta)
            // With a null message only the spinner shows.
            message?.let { Text(it, color = taupe, fontSize = FamilyMapType.body, textAlign = TextAlign.Center) }
        }
    }
}

// Whole-screen error message with a retry button.
@Composable
fun ErrorState(message: String, onRetry: () -> Unit) {
    // The message and button are spaced by lg, wider than the md gap in the loading column.
    FamilyMapPaperBackground {
        Column(
            modifier = Modifier.align(Alignment.Center).padding(FamilyMapSpacing.xxl),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(FamilyMapSpacing.lg),
        ) {
            // The message is shown as given, centred and with no line limit, so a long error
            // wraps.
            Text(message, color = ink, fontSize = FamilyMapType.bodyLarge, textAlign = TextAlign.Center)
            // Retry button content: refresh icon followed by the label.
            Button(onClick = onRetry) {
                // The icon has no content description because the label beside it already names
                // the action.
                Icon(Icons.Rounded.Refresh, contentDescription = null)
                // Start padding keeps the label off the icon.
                Text("다시 불러오기", modifier = Modifier.padding(start = FamilyMapSpacing.sm))
            }
        }
    }
}
