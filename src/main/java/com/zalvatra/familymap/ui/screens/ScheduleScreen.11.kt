package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.MemoryStroke
import com.zalvatra.familymap.ui.theme.ScheduleEditorDetailTokens
import com.zalvatra.familymap.ui.theme.bark
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.referenceStatusBarCompensation
import com.zalvatra.familymap.ui.theme.terracotta

/**
 * Editor top bar with back, title and save. isNew picks the title text, and isSaving locks both
 * actions.
 */
@Composable
private fun ScheduleEditorHeader(
    isNew: Boolean,
    isSaving: Boolean,
    onBack: () -> Unit,
    onSave: () -> Unit,
) {
    // The top padding adds referenceStatusBarCompensation() to the header token so the row sits
    // below the status bar.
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
        // Back is also disabled during a save, so the editor can't be left mid-save through this
        // icon.
        Icon(
            imageVector = LineIcons.back,
            contentDescription = "편집 취소",
            modifier = Modifier
                .size(ScheduleEditorDetailTokens.headerIcon)
                .clickable(enabled = !isSaving, onClick = onBack),
            tint = bark,
        )
        // weight(1f) makes the title take the leftover width, which pushes the save button to the
        // end of the row.
        Text(
            text = if (isNew) "새 일정" else "일정 수정",
            modifier = Modifier.weight(1f),
            color = ink,
            fontSize = ScheduleEditorDetailTokens.editorTitle,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = ScheduleEditorDetailTokens.headerTracking,
        )
        val shape = RoundedCornerShape(ScheduleEditorDetailTokens.saveRadius)
        // Taps are disabled while isSaving so a save in progress can't be started again. The
        // shadow token's offsetY is used as the elevation value.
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
                // While saving, the label is swapped for a spinner sized by the searchIcon token.
                // Box centering keeps it in the middle of the padded button.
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
 * Dark prompt card offering AI fill-in of the schedule. Pass null to show it without making it
 * tappable.
 */
@Composable
internal fun ScheduleEditorAiCard(onClick: (() -> Unit)?) {
    val shape = RoundedCornerShape(ScheduleEditorDetailTokens.aiCardRadius)
    // clickable needs a non-null handler, so the nullable callback is wrapped here. Keying
    // remember on onClick builds a new wrapper only when the callback changes. When onClick is
    // null the card is disabled below, so the wrapper never runs.
    val clickHandler = remember(onClick) { { onClick?.invoke(); Unit } }
    // The whole card is the single tap target and is inert when onClick is null. The mic icon
    // inside has no click handler of its own.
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
            // The badge has a fixed width and height, so "AI" and the sparkle must fit inside
            // aiBadgeWidth.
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
                // The sparkle is decorative next to the "AI" text, so it has no content
                // description.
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
                Text(
                    text = "\"어제 병원 9시 반에 갔어\" 라고 말해도, 제목·시간·날짜를 알아서 채워드려요",
                    color = paper.copy(alpha = ScheduleEditorDetailTokens.aiSubtitleAlpha),
                    fontSize = ScheduleEditorDetailTokens.aiSubtitle,
                )
            }
            Icon(
                imageVector = LineIcons.mic,
                contentDescription = "AI 음성 입력",
                modifier = Modifier.size(ScheduleEditorDetailTokens.aiMicIcon),
                tint = paper.copy(alpha = ScheduleEditorDetailTokens.aiMicAlpha),
            )
        }
    }
}
