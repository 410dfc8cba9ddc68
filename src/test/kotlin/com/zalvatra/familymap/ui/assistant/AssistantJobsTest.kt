/*
 * Drives the assistant overlay through MainActivity against TestHost. It is opened by the map
 * tab's pill and from an itinerary's detail screen. The tests cover a failed send and its retry,
 * stopping a streamed reply, previewing and saving a drafted itinerary, and a conversation stored
 * encrypted in shared preferences across a relaunch. openByPill, send and assertInChat open the
 * assistant, type into its message field and scroll the chat to texts that may be off screen.
 * TestHost.unavailable is a shared set of failing endpoints; the first test adds the chat endpoint
 * before one send and removes it before the retry.
 */
package com.zalvatra.familymap.ui.assistant

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasImeAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.input.ImeAction
import androidx.test.core.app.ActivityScenario
import com.naver.maps.map.shownMarkers
import com.zalvatra.familymap.MainActivity
import com.zalvatra.familymap.TestHost
import com.zalvatra.familymap.awaitMain
import com.zalvatra.familymap.awaitFrames
import com.zalvatra.familymap.awaitText
import com.zalvatra.familymap.data.model.ItineraryStopWriteDto
import com.zalvatra.familymap.launchSignedIn
import com.zalvatra.familymap.mapView
import com.zalvatra.familymap.seedItinerary
import com.zalvatra.familymap.seedTrip
import com.zalvatra.familymap.testApp
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The assistant as MainActivity shows it over the app: jobs 22-24 of PROJECT.md. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AssistantJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The error message that is also the retry control.
     */
    private val retryText = "연결이 잠시 불안정했어요. 다시 시도를 눌러 주세요."

    /** The pill of the map tab, where the app starts. */
    private fun openByPill() {
        // Waiting for the greeting makes sure the assistant is open before a test types into it.
        compose.awaitText("AI 여행 도우미")
        compose.onNodeWithText("AI 여행 도우미").performClick()
        compose.awaitText("우리 가족의 기록을 알고 있어요")
    }

    /**
     * A text field that sends on its IME action, which tells the message field apart from other
     * text fields on screen.
     */
    private val messageField = hasSetTextAction() and hasImeAction(ImeAction.Send)

    private fun send(text: String) {
        compose.onNode(messageField).performTextInput(text)
        compose.onNodeWithContentDescription("보내기").performClick()
    }

    /** Scrolls the chat list (the last vertical list: the assistant is drawn over the app) to the text; fails when no item holds it. */
    private fun assertInChat(text: String) {
        // performScrollToNode matches by substring and fails the test when no item in the list
        // holds the text.
        compose.onAllNodes(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .onLast().performScrollToNode(hasText(text, substring = true))
    }

    @Test
    fun pillOpensTheAssistantWhoseReplyStreamsWithStatusAndSourcesCanBeStoppedAndRetried() {
        launchSignedIn {
            // The family's trips to Jeju: a reply names each, word by word, so it streams for over a second.
            for (n in 1..40) seedTrip("제주 바다 여행 $n 우리 가족 봄", "제주", LocalDate.of(2024, 1, 1).plusDays(n.toLong()).toString())
        }.use {
            openByPill()
            // An empty message cannot be sent.
            compose.onNodeWithContentDescription("보내기").assertIsNotEnabled()

            // The server fails the chat: the error offers a retry, which sends the message once more.
            TestHost.unavailable += "POST api/ai/chat"
            send("제주 맛집 알려줘")
            compose.awaitText(retryText)
            // The endpoint works again before the retry is clicked, so the retry reaches the
            // server.
            TestHost.unavailable -= "POST api/ai/chat"
            compose.onNodeWithText(retryText).performClick()
            compose.awaitText("우리 가족 여행 · 제주 바다 여행 40 우리 가족 봄", substring = true)
            compose.onNodeWithText(retryText).assertDoesNotExist()
            assertInChat("제주에서 가 볼 만한 곳을 골라 봤어요.")
            // One copy of the question shows that the retry resent the message rather than adding
            // a second one.
            compose.onAllNodesWithText("제주 맛집 알려줘").assertCountEquals(1)

            // While the next reply streams (its status shown), it is stopped: the rest of it never comes.
            compose.onNode(messageField).performTextInput("제주 2박 3일 일정 짜줘")
            // The text is typed while the clock still advances by itself; only the send that
            // follows runs under manual frames.
            compose.waitForIdle()
            // Frames only by hand from here, so that waiting for idle does not wait for the whole reply.
            compose.mainClock.autoAdvance = false
            compose.onNodeWithContentDescription("보내기").performClick()
            // Each poll advances one frame, until the streaming status text appears.
            awaitMain {
                compose.mainClock.advanceTimeByFrame()
                compose.onAllNodes(hasText("제주 장소를 찾고 있어요")).fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithContentDescription("답변 중지").performClick()
            compose.mainClock.autoAdvance = true
            // After stopping, the send button returns and the status text is gone.
            compose.onNodeWithContentDescription("보내기").assertExists()
            compose.onNodeWithText("제주 장소를 찾고 있어요").assertDoesNotExist()
            // The draft, the reply's last event, would have come within the two seconds the whole reply takes.
            val until = System.currentTimeMillis() + 3_000
            // Waits on the main loop in real time, so any events left in the stopped stream would
            // have arrived.
            awaitMain { System.currentTimeMillis() > until }
            // No save button shows that the draft event never arrived.
            compose.onNodeWithText("일정으로 저장").assertDoesNotExist()
        }
    }

    @Test
    fun anItinerarysDetailOpensTheAssistantAboutThatItinerary() {
        launchSignedIn {
            val stop = ItineraryStopWriteDto(name = "해운대해수욕장", lat = 35.16, lng = 129.16, category = "NATURE", sourceType = "NAVER_LOCAL", position = 0)
            // One stop, ten days ahead, so the itinerary is upcoming.
            seedItinerary("부산 가족여행", "부산", LocalDate.now().plusDays(10), listOf(stop))
        }.use {
            compose.awaitText("일정")
            compose.onNodeWithText("일정").performClick()
            compose.awaitText("부산 가족여행")
            compose.onNodeWithText("부산 가족여행").performClick()
            // Polled because the ask-AI button appears only once the detail screen has loaded.
            awaitMain { compose.onAllNodes(hasContentDescription("AI에게 이 일정 묻기")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("AI에게 이 일정 묻기").performClick()
            compose.awaitText("부산 가족여행 일정을 함께 보고 있어요")

            send("가 볼 만한 곳 알려줘")
            // The reply's source line names the itinerary it was asked about.
            compose.awaitText("내 일정 · 부산 가족여행", substring = true)
            assertInChat("「부산 가족여행」 일정을 참고했어요. 부산에서 가 볼 만한 곳을 골라 봤어요.")
        }
    }

    @Test
    fun theDraftSavesAsAnItineraryAndPreviewsOnTheMap() {
        // No seed, so the only itinerary the server will hold is the one saved from the draft.
        launchSignedIn().use { scenario ->
            openByPill()
            send("제주 2박 3일 일정 짜줘")
            compose.awaitText("일정으로 저장")
            compose.onNodeWithText("제주 2박 3일 여행").assertExists()

            // The preview closes the assistant and shows the draft on the map, day by day.
            compose.onNodeWithText("지도에서 보기").performClick()
            compose.awaitText("3일차")
            compose.onNodeWithText("제주 2박 3일 여행").assertExists()
            compose.onNodeWithText("1일차").assertExists()
            val map = compose.mapView(scenario)
            // Only the first day's stops are drawn, in order, checked by their captions.
            compose.awaitFrames { map.shownMarkers().map { it.captionText } == listOf("성산일출봉", "중문 리조트 호텔") }

            // Back in the assistant (by the schedule tab's pill), the draft is saved: the server holds it
            // and the schedule lists it.
            compose.onNodeWithText("일정").performClick()
            compose.awaitText("다가오는 여행")
            compose.onNodeWithText("AI 여행 도우미").performClick()
            compose.awaitText("일정으로 저장")
            compose.onNodeWithText("일정으로 저장").performClick()
            compose.awaitText("일정에 저장했어요")
            // single fails unless saving created exactly one itinerary on the server.
            val saved = testApp.dataContainer.repository.itineraries().single()
            assertEquals("제주 2박 3일 여행", saved.title)
            assertEquals(listOf("성산일출봉", "중문 리조트 호텔"), saved.days.first().stops.map { it.name })

            compose.onNodeWithContentDescription("닫기").performClick()
            // Closing the assistant shows the saved itinerary in the schedule list.
            compose.awaitText("제주 2박 3일 여행")
        }
    }

    @Test
    fun theConversationIsKeptEncryptedAcrossRestartsAndNewConversationStartsEmpty() {
        val question = "경주 가볼 만한 곳 알려줘"
        // A lambda, so each call reads the stored value again; it is null until the conversation
        // is written.
        val history = { testApp.getSharedPreferences("familymap_ai_history", Context.MODE_PRIVATE).getString("conversations", null) }
        launchSignedIn().use {
            openByPill()
            send(question)
            compose.awaitText("경주에서 가 볼 만한 곳을 골라 봤어요.", substring = true)
            // Waits for the write, so the file check below has something to find.
            awaitMain { history() != null }
        }
        // What is stored on disk is not the plain text.
        val onDisk = File(testApp.applicationInfo.dataDir, "shared_prefs").walk().filter { it.isFile }.joinToString { it.readText() }
        assertTrue(onDisk.contains(history()!!))
        // The stored value is on disk, yet the city's name is not, so what is written is not the
        // plain conversation.
        assertFalse(onDisk.contains("경주"))

        // The app started again (new view models) shows the conversation in the assistant.
        ActivityScenario.launch(MainActivity::class.java).use {
            openByPill()
            assertInChat(question)
            assertInChat("경주에서 가 볼 만한 곳을 골라 봤어요.")

            compose.onNodeWithContentDescription("새 대화").performClick()
            compose.awaitText("가족 일정을 대신 정리해드릴게요.", substring = true)
            // A new conversation shows the welcome text and drops the earlier question.
            compose.onNodeWithText(question).assertDoesNotExist()
        }
    }
}
