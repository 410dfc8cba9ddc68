package com.zalvatra.familymap

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The app as the host starts it: MainActivity joining every screen, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: FamilyMapApplication get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startHost() {
        TestHost.start()
    }

    /** Lets the app's clock run (frames, effects) until the text shows. */
    private fun awaitText(text: String) = awaitMain {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun wrongPasscodeShowsItsErrorThenThePasscodeOpensTheMap() {
        ActivityScenario.launch(MainActivity::class.java).use {
            awaitText("시작하기")
            compose.onNodeWithText("6자리 패스코드").performTextInput("0000")
            compose.onNodeWithText("시작하기").performClick()
            awaitText("패스코드를 확인해 주세요.")

            compose.onNodeWithText("6자리 패스코드").performTextReplacement(TestHost.PASSCODE)
            compose.onNodeWithText("시작하기").performClick()
            awaitMain { compose.onAllNodes(hasContentDescription("장소와 여행 검색")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("장소와 여행 검색").assertExists()
        }
    }

    @Test
    fun storedCookieSkipsLoginAndTheBottomBarSwitchesTabs() {
        app.dataContainer.repository.login(TestHost.PASSCODE)
        ActivityScenario.launch(MainActivity::class.java).use {
            awaitText("통계")
            compose.onNodeWithText("시작하기").assertDoesNotExist()
            for ((tab, title) in listOf("일정" to "다가오는 여행", "갤러리" to "갤러리", "통계" to "우리의 발자취")) {
                compose.onNodeWithText(tab).performClick()
                awaitText(title)
            }
            compose.onNodeWithText("지도").performClick()
            awaitMain { compose.onAllNodes(hasContentDescription("장소와 여행 검색")).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun unauthorizedAssistantAnswerReturnsToLoginWithTheExpiryMessage() {
        app.dataContainer.repository.login(TestHost.PASSCODE)
        ActivityScenario.launch(MainActivity::class.java).use {
            awaitText("일정")
            compose.onNodeWithText("일정").performClick()
            awaitText("AI 여행 도우미")
            compose.onNodeWithText("AI 여행 도우미").performClick()
            // The server no longer knows the session the stored cookie names.
            val url = BuildConfig.API_BASE_URL.toHttpUrl()
            app.dataContainer.cookieJar.saveFromResponse(url, listOf(Cookie.parse(url, "fm_auth=forgotten; Path=/")!!))
            compose.onNode(hasSetTextAction()).performTextInput("부산 1박 2일")
            compose.onNodeWithContentDescription("보내기").performClick()
            awaitMain {
                it.onActivity { }
                compose.onAllNodes(hasText("로그인이 만료되었습니다. 패스코드를 다시 입력해 주세요.")).fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithText("시작하기").assertExists()
        }
    }
}
