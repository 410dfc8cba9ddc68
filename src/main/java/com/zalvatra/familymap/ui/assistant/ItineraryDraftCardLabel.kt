package com.zalvatra.familymap.ui.assistant

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.zalvatra.familymap.ui.theme.FamilyMapType

internal class ItineraryDraftCardLabel(
    private val isSaving: Boolean,
) : @Composable (RowScope) -> Unit {
    /**
     * Shows the saving text while isSaving is true, otherwise the save text. maxLines = 1 keeps
     * either text on one line.
     */
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = if (isSaving) {
                "저장 중"
            } else {
                "일정으로 저장"
            },
            fontSize = FamilyMapType.metaLarge,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}
