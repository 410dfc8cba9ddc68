package com.zalvatra.familymap.map

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.zalvatra.familymap.ui.theme.MapDesignSpacing
import com.zalvatra.familymap.ui.theme.bark

/**
 * Holds the same MutableState objects it is given, so writing to them here also changes the query
 * and filter held by the caller.
 */
internal class EmptySearchResultContent(
    private val query: MutableState<String>,
    private val selectedCategory: MutableState<String?>,
) {
    @Composable
    fun invoke(
        cardScope: ColumnScope,
    ) {
        Row(
            modifier =
                Modifier.padding(
                    MapDesignSpacing.searchEmptyStart,
                    MapDesignSpacing.searchEmptyVertical,
                    MapDesignSpacing.searchEmptyEnd,
                    MapDesignSpacing.searchEmptyVertical,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the message fill the leftover row width, which keeps the reset
            // button at the end.
            Text(
                text = "조건에 맞는 장소가 없어요",
                modifier = Modifier.weight(1f),
                color = bark,
            )
            // Clears both the search text and the category filter.
            TextButton(
                onClick = {
                    query.value = ""
                    selectedCategory.value = null
                },
            ) {
                Text(text = "초기화")
            }
        }
    }
}
