package com.zalvatra.familymap.ui.assistant

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.zalvatra.familymap.AssistantViewModel
import com.zalvatra.familymap.BuildConfig
import com.zalvatra.familymap.FamilyMapApplication
import com.zalvatra.familymap.TestHost
import com.zalvatra.familymap.awaitMain
import com.zalvatra.familymap.data.ai.AiItineraryDraftDto
import com.zalvatra.familymap.ui.theme.FamilyMapTheme
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AiAssistantScreenTest {
    @get:Rule
    val composeRule = createComposeRule()
    private val app: FamilyMapApplication get() = ApplicationProvider.getApplicationContext()
    private var previewed: AiItineraryDraftDto? = null

    @Before
    fun signIn() {
        TestHost.resetServerData()
        app.dataContainer.repository.login(TestHost.PASSCODE)
    }

    /** The screen on the view model's state and methods, as MainActivity composes it. */
    private fun show(viewModel: AssistantViewModel) = composeRule.setContent {
        val state by viewModel.state.collectAsState()
        FamilyMapTheme {
            AiAssistantScreen(
                state = state,
                onBack = {},
                onSend = viewModel::send,
                onCancelResponse = viewModel::cancelResponse,
                onSaveDraft = viewModel::saveDraft,
                onRetryFailure = viewModel::retryLastFailure,
                onPreviewMap = { previewed = it },
                onNewConversation = viewModel::newConversation,
            )
        }
    }

    private fun send(text: String) {
        composeRule.onNode(hasSetTextAction()).performTextInput(text)
        composeRule.onNodeWithContentDescription("보내기").performClick()
    }

    /** Scrolls the chat list to the text; fails when no item holds it. */
    private fun assertInChat(text: String) {
        composeRule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text, substring = true))
    }

    private fun await(condition: () -> Boolean) {
        awaitMain(condition)
        composeRule.waitForIdle()
    }

    @Test
    fun replyStreamsInWithDraftThatPreviewsAndSavesAsItinerary() {
        val viewModel = AssistantViewModel(app)
        show(viewModel)
        // An empty message cannot be sent.
        composeRule.onNodeWithContentDescription("보내기").assertIsNotEnabled()

        send("제주 2박 3일 일정 짜줘")
        await { viewModel.state.value.itineraryDraft != null && !viewModel.state.value.isStreaming }
        val draft = viewModel.state.value.itineraryDraft!!

        composeRule.onNodeWithText("지도에서 보기").performClick()
        assertEquals(draft, previewed)

        composeRule.onNodeWithText("일정으로 저장").performClick()
        await { viewModel.state.value.savedItineraryId != null }
        composeRule.onNodeWithText("일정에 저장했어요").assertExists()
        val saved = app.dataContainer.repository.itineraries().single()
        assertEquals(viewModel.state.value.savedItineraryId, saved.id)
        assertEquals(draft.title, saved.title)
        assertInChat("제주 2박 3일 여행 일정을 만들어 봤어요.")
    }

    @Test
    fun serverErrorShowsMessageAndRetrySucceeds() {
        // The server no longer knows the session the stored cookie names, so the chat is refused.
        val url = BuildConfig.API_BASE_URL.toHttpUrl()
        app.dataContainer.cookieJar.saveFromResponse(url, listOf(Cookie.parse(url, "fm_auth=forgotten; Path=/")!!))
        val viewModel = AssistantViewModel(app)
        show(viewModel)

        send("부산 맛집 알려줘")
        await { viewModel.state.value.errorMessage != null }
        val error = composeRule.onNodeWithText("연결이 잠시 불안정했어요. 다시 시도를 눌러 주세요.")

        app.dataContainer.repository.login(TestHost.PASSCODE)
        error.performClick()
        await { !viewModel.state.value.isStreaming && viewModel.state.value.sources.isNotEmpty() }
        error.assertDoesNotExist()
        assertInChat("부산에서 가 볼 만한 곳을 골라 봤어요.")
        // The user's message is not repeated by the retry.
        assertEquals(2, viewModel.state.value.messages.size)
    }

    @Test
    fun newViewModelRestoresLastConversationAndNewChatStartsEmpty() {
        val earlier = AssistantViewModel(app)
        earlier.send("경주 가볼 만한 곳 알려줘")
        awaitMain { earlier.state.value.recentConversations.isNotEmpty() }

        val viewModel = AssistantViewModel(app)
        show(viewModel)
        assertInChat("경주 가볼 만한 곳 알려줘")
        assertEquals(earlier.state.value.messages, viewModel.state.value.messages)

        composeRule.onNodeWithContentDescription("새 대화").performClick()
        composeRule.waitForIdle()
        composeRule.onNodeWithText("경주 가볼 만한 곳 알려줘").assertDoesNotExist()
        assertTrue(viewModel.state.value.messages.isEmpty())
    }
}
