package com.zalvatra.familymap.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing

/**
 * One shared lambda instance that callers reuse. The numeric key identifies it to
 * composableLambdaInstance, and false marks it untracked.
 */
@Suppress("ktlint:standard:property-naming", "UNCHECKED_CAST")
object ComposableSingletonsStates {
    // Retry button content: refresh icon followed by the label.
    internal val `lambda-1`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(
        -1956175061,
        false,
        @Composable { _: RowScope ->
            Icon(Icons.Rounded.Refresh, contentDescription = null)
            // Start padding keeps the label off the icon.
            Text("다시 불러오기", modifier = Modifier.padding(start = FamilyMapSpacing.sm))
        },
    ) as @Composable (RowScope.() -> Unit)
}
