package com.zalvatra.familymap

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.theme.FamilyMapTheme

class MainActivity : ComponentActivity() {
    /**
     * Activity-scoped, so both survive rotation, unlike remembered composition state.
     */
    private val viewModel: MainViewModel by viewModels()
    private val assistantViewModel: AssistantViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent bars with dark icons; content draws behind both of them.
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT), navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT))
        
        // The contrast setter exists only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Stops the system scrim that would cover the transparent navigation bar.
            window.isNavigationBarContrastEnforced = false
        }
        setContent {
            val state by viewModel.state.collectAsStateWithLifecycle()
            val assistantState by assistantViewModel.state.collectAsStateWithLifecycle()
            // Survives recreation; the itinerary being edited resets to null instead.
            var assistantVisible by rememberSaveable { mutableStateOf(false) }
            var edittingItinerary by remember { mutableStateOf<UiItinerary?>(null) }
            // Restarts only when isLoggedIn changes; assistantVisible is not a key.
            LaunchedEffect(state.isLoggedIn) {
                onCreateAuthEffect(state, assistantVisible)
            }
            LaunchedEffect(assistantState.isUnauthorized) { // 可能过期
                onCreateSessionEffect(this@MainActivity, assistantState, assistantVisible)
            }
            FamilyMapTheme { onCreateContent(this@MainActivity, assistantVisible, assistantState, state, edittingItinerary) }
        }
    }
}
