package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.zalvatra.familymap.ui.theme.ScheduleEditorDetailTokens
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.mist

/**
 * Holds no state of its own: the caller must pass each onValueChange result back in as value, or
 * typed text never appears.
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
        // A null contentDescription marks the icon as decorative, so screen readers skip it.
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
                    // isBlank means a value of only spaces still shows the placeholder.
                    if (value.isBlank()) {
                        Text(
                            text = placeholder,
                            color = mist,
                            fontSize = ScheduleEditorDetailTokens.infoText
                        )
                    }
                    // Called on every path, after the placeholder, so the editable text draws
                    // above it in the Box; without this call the field shows nothing and takes no
                    // input.
                    innerTextField()
                }
            }
        )
    }
}
