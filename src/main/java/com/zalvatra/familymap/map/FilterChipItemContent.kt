package com.zalvatra.familymap.map

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zalvatra.familymap.ui.model.categoryLabel
import com.zalvatra.familymap.ui.theme.categoryColor

class FilterChipItemContent(
    private val items: List<String>,
    private val selectedCategoryDelegateInlined: MutableState<String?>,
) {
    @Composable
    fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val category = items.get(index)
        val label = categoryLabel(category)
        val color = categoryColor(category)
        // Compared by string equality against the shared filter state.
        val isSelected = selectedCategoryDelegateInlined.value == category
        // Tapping a chip that is already selected writes the same value again, so it stays
        // selected and never toggles off here.
        val onClick: () -> Unit = { selectedCategoryDelegateInlined.value = category }
        MapFilterChip(label, color, isSelected, onClick)
    }
}
