/*
 * Runs Robolectric tests that drive the whole app through MainActivity. They find nodes by text or
 * content description and use the stub server's controls to seed data, fail endpoints or reset
 * state. Each test signs in in one of three ways: through the login UI, through the repository
 * before launch, or through launchSignedIn. They then wait with awaitText or awaitMain, because
 * screen loads finish asynchronously on the main looper.
 */
package com.zalvatra.familymap

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.naver.maps.map.shownMarkers
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app as the host starts it: MainActivity joining every screen, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * An empty compose rule attaches to whichever activity ActivityScenario launches rather than
     * hosting content itself.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: FamilyMapApplication get() = testApp

    @Before
    fun startHost() {
        // Resetting before each test keeps data seeded by one test out of the next.
        TestHost.resetServerData()
    }

    private fun awaitText(text: String) = compose.awaitText(text)

    @Test
    fun blankThenWrongPasscodeShowsItsErrorThenThePasscodeOpensTheMap() {
        ActivityScenario.launch(MainActivity::class.java).use {
            awaitText("시작하기")
            // A blank passcode cannot be sent, by the button or the keyboard's action.
            compose.onNodeWithText("6자리 패스코드").performTextInput("   ")
            compose.onNodeWithText("시작하기").assertIsNotEnabled()
            compose.onNodeWithText("6자리 패스코드").performImeAction()
            compose.waitForIdle()
            // Nothing was sent: the button still reads 시작하기 (a sign-in under way empties it).
            compose.onNodeWithText("시작하기").assertExists()

            // Replacement clears the spaces so the field holds only the wrong code.
            compose.onNodeWithText("6자리 패스코드").performTextReplacement("0000")
            compose.onNodeWithText("시작하기").performClick()
            awaitText("패스코드를 확인해 주세요.")

            compose.onNodeWithText("6자리 패스코드").performTextReplacement(TestHost.PASSCODE)
            compose.onNodeWithText("시작하기").performClick()
            // The map tab is recognised by its search control's content description; awaitText
            // matches only text, so this waits with awaitMain directly.
            awaitMain { compose.onAllNodes(hasContentDescription("장소와 여행 검색")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("장소와 여행 검색").assertExists()
        }
    }

    @Test
    fun aLoadErrorOffersARetryThatLoadsTripsPlacesAndPhotos() {
        launchSignedIn {
            seedTrip("제주 바다 여행", "제주", "2024-05-01", SeedPlace("성산일출봉", 33.46, 126.94, "NATURE", photos = 1))
            // Failing only the photo list is enough to raise the load error, so the retry must
            // fetch photos again along with trips and places.
            TestHost.unavailable += "GET api/photos"
        }.use { scenario ->
            awaitText("여행 기록을 불러오지 못했습니다.")
            TestHost.unavailable.clear()
            compose.onNodeWithText("다시 불러오기").performClick()
            awaitText("갤러리")
            val map = compose.mapView(scenario)
            // The single seeded place should give exactly one marker once frames have drawn.
            compose.awaitFrames { map.shownMarkers().size == 1 }
            compose.onNodeWithText("갤러리").performClick()
            // The summary line reflects the one uploaded photo and the May 2024 trip date.
            awaitText("1장 · 2024.5")
            compose.onNodeWithText("제주 바다 여행").assertExists()
            compose.onAllNodesWithContentDescription("성산일출봉").onFirst().assertExists()
        }
    }

    @Test
    fun storedCookieSkipsLoginAndTheBottomBarSwitchesTabs() {
        // Logging in before launch stores the cookie, so the app opens past the login screen.
        app.dataContainer.repository.login(TestHost.PASSCODE)
        ActivityScenario.launch(MainActivity::class.java).use {
            awaitText("통계")
            compose.onNodeWithText("시작하기").assertDoesNotExist()
            // Each pair maps a bottom-bar label to the heading its screen shows once loaded.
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
            // Overwriting fm_auth with an unknown value makes the next request unauthorized
            // without changing any server state.
            app.dataContainer.cookieJar.saveFromResponse(url, listOf(Cookie.parse(url, "fm_auth=forgotten; Path=/")!!))
            compose.onNode(hasSetTextAction()).performTextInput("부산 1박 2일")
            compose.onNodeWithContentDescription("보내기").performClick()
            awaitMain {
                it.onActivity { }
                compose.onAllNodes(hasText("로그인이 만료되었습니다. 패스코드를 다시 입력해 주세요.")).fetchSemanticsNodes().isNotEmpty()
            }
            // The expiry message appears on the login screen itself.
            compose.onNodeWithText("시작하기").assertExists()
        }
    }

    @Test
    fun unauthorizedReloadReturnsToLoginWithTheExpiryMessageAndForgetsTheCookie() {
        // Failing the trips request at launch brings up the retry button, which then triggers the
        // unauthorized reload.
        launchSignedIn { TestHost.unavailable += "GET api/trips" }.use {
            awaitText("여행 기록을 불러오지 못했습니다.")
            TestHost.unavailable.clear()
            // The server no longer knows the session the stored cookie names.
            val url = BuildConfig.API_BASE_URL.toHttpUrl()
            app.dataContainer.cookieJar.saveFromResponse(url, listOf(Cookie.parse(url, "fm_auth=forgotten; Path=/")!!))
            compose.onNodeWithText("다시 불러오기").performClick()
            awaitText("로그인이 만료되었습니다. 패스코드를 다시 입력해 주세요.")
            compose.onNodeWithText("시작하기").assertExists()
            // The app must also drop the rejected cookie, not only return to login.
            assertFalse(app.dataContainer.cookieJar.hasAuthCookie(BuildConfig.API_BASE_URL))
        }
    }
}
