/*
 * Shows a passcode entry form and passes the typed passcode to a callback that the caller
 * supplies. The passcode is kept only in local remembered state. Loading and error status come in
 * from the caller, so the screen itself never decides whether login succeeded. The keyboard Done
 * action and the button both go through one shared submit lambda. That lambda checks the same
 * non-blank and not-loading rule that sets the button's enabled flag.
 */
package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import com.zalvatra.familymap.ui.theme.AppSurfaceSize
import com.zalvatra.familymap.ui.theme.AppSurfaceSpacing
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.terracotta
import com.zalvatra.familymap.ui.theme.terracottaSoft
import com.zalvatra.familymap.ui.theme.LineIcons

@Composable
fun LoginScreen(
    isLoading: Boolean,
    error: String?,
    onLogin: (String) -> Unit,
) {
    // Held with remember, so it survives recomposition but resets when the screen leaves
    // composition. Nothing here clears it after a failed attempt, so the user can edit and retry.
    var passcode by remember { mutableStateOf("") }
    val focusManager = LocalFocusManager.current
    // The guard repeats the button's enabled rule because the keyboard Done action is not blocked
    // by a disabled button. For example, pressing Done with "   " typed, or while isLoading is
    // true, does nothing.
    val submit = {
        if (passcode.isNotBlank() && !isLoading) {
            // Focus is cleared before the callback runs, so the keyboard is dismissed as soon as a
            // login starts.
            focusManager.clearFocus()
            onLogin(passcode)
        }
    }
    // The inset and keyboard padding come after verticalScroll, so they are part of the scrolled
    // content. This lets the form scroll clear of system bars and the open keyboard on short
    // screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .safeDrawingPadding()
            .imePadding()
            .padding(FamilyMapSpacing.xxl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // A decorative pin badge. Its null contentDescription keeps it out of accessibility
        // announcements.
        Box(
            modifier = Modifier
                .background(terracottaSoft, RoundedCornerShape(FamilyMapRadius.card))
                .padding(FamilyMapSpacing.xl),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                LineIcons.pin,
                contentDescription = null,
                tint = terracotta,
            )
        }
        Spacer(Modifier.height(FamilyMapSpacing.xl))
        Text("가족 여행지도", style = MaterialTheme.typography.displaySmall)
        Text(
            "함께 걷고, 웃고, 오래 기억할 장면들",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = FamilyMapSpacing.sm, bottom = AppSurfaceSpacing.extendedInset),
        )
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(FamilyMapRadius.sheet),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        ) {
            Column(
                modifier = Modifier.padding(AppSurfaceSpacing.denseCardInset),
                verticalArrangement = Arrangement.spacedBy(AppSurfaceSpacing.compactInset),
                horizontalAlignment = Alignment.Start,
            ) {
                Text("가족만의 공간", style = MaterialTheme.typography.titleLarge)
                // supportingText is null when error is null, so no helper row is shown. isError
                // follows the same null check, so the error message and the red outline appear and
                // disappear together. Input is masked and the keyboard shows Done, but the length
                // and characters of the passcode are not checked here.
                OutlinedTextField(
                    value = passcode,
                    onValueChange = { passcode = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("6자리 패스코드") },
                    leadingIcon = { Icon(LineIcons.pin, contentDescription = null) },
                    supportingText = error?.let { { Text(it) } },
                    isError = error != null,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(onDone = { submit() }),
                    singleLine = true,
                )
                // Passing submit rather than calling onLogin directly keeps the button and the
                // keyboard on the same path.
                Button(
                    onClick = submit,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(AppSurfaceSize.loginSubmitButton),
                    enabled = passcode.isNotBlank() && !isLoading,
                    colors = ButtonDefaults.buttonColors(containerColor = terracotta),
                ) {
                    // While loading, the label is an empty string and the button is disabled by
                    // the enabled condition above. The fixed height keeps the layout from
                    // shifting.
                    Text(if (isLoading) "" else "시작하기")
                }
            }
        }
    }
}
