package com.zalvatra.familymap.ui.screens

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.zalvatra.familymap.FamilyMapApplication
import com.zalvatra.familymap.MainViewModel
import com.zalvatra.familymap.TestHost
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** LoginScreen as FamilyMapApp wires it to MainViewModel.login; signing in is MainActivityTest's. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun blankPasscodeSendsNothing() {
        TestHost.start()
        val app: FamilyMapApplication = ApplicationProvider.getApplicationContext()
        val viewModel = MainViewModel(app)
        compose.setContent {
            val state by viewModel.state.collectAsState()
            LoginScreen(state.isLoading, state.authMessage, viewModel::login)
        }

        compose.onNodeWithText("6자리 패스코드").performTextInput("   ")
        compose.onNodeWithText("시작하기").assertIsNotEnabled()
        compose.onNodeWithText("6자리 패스코드").performImeAction()
        compose.waitForIdle()
        assertFalse(viewModel.state.value.isLoading)
        assertNull(viewModel.state.value.authMessage)
    }
}
