/*
 * Drives the assistant chat screen. It sends user messages to the AI repository as a streamed
 * chat, folds stream events into one AssistantUiState flow, and saves a returned itinerary draft
 * through the main repository. Conversations are persisted locally after each chat ends and then
 * reloaded into the recent list. A failed chat or save is recorded in an AssistantRetryCoordinator
 * so retryLastFailure can repeat that exact operation, and AssistantSaveGate stops draft saves
 * from overlapping. Every state change goes through MutableStateFlow.update, whose atomic
 * compare-and-set keeps concurrent writes from the stream callback, IO coroutines and UI calls
 * from overwriting each other.
 */
package com.zalvatra.familymap

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvatra.familymap.data.ai.AiChatMessageDto
import com.zalvatra.familymap.data.ai.AiChatRequest
import com.zalvatra.familymap.data.ai.AiDraftDayDto
import com.zalvatra.familymap.data.ai.AiDraftStopDto
import com.zalvatra.familymap.data.ai.AiItineraryDraftDto
import com.zalvatra.familymap.data.ai.AiStreamEvent
import com.zalvatra.familymap.data.ai.LocalAiConversation
import com.zalvatra.familymap.data.ai.LocalAiMessage
import com.zalvatra.familymap.data.ai.LocalAiRole
import com.zalvatra.familymap.data.model.ApiHttpException
import com.zalvatra.familymap.data.model.CreateItineraryRequest
import com.zalvatra.familymap.data.model.ItineraryDayWriteDto
import com.zalvatra.familymap.data.model.ItineraryStopWriteDto
import com.zalvatra.familymap.ui.model.UiItinerary
import java.net.URI
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Converts the local role into the lowercase string the chat API expects for each history entry.
 */
private fun LocalAiRole.apiValue(): String = when (this) {
    LocalAiRole.USER -> "user"
    LocalAiRole.ASSISTANT -> "assistant"
}

/**
 * Copies the draft field by field into a create request. Only bookingUrl is changed: an invalid
 * URL becomes null, and its stop is still saved.
 */
private fun AiItineraryDraftDto.toCreateRequest(): CreateItineraryRequest =
    CreateItineraryRequest(
        clientRequestId = clientRequestId,
        title = title,
        region = region,
        startDate = startDate,
        endDate = endDate,
        notes = notes,
        days = days.map { day: AiDraftDayDto ->
            ItineraryDayWriteDto(
                date = day.date,
                position = day.position,
                summary = day.summary,
                stops = day.stops.map { stop: AiDraftStopDto ->
                    ItineraryStopWriteDto(
                        name = stop.name,
                        address = stop.address,
                        roadAddress = stop.roadAddress,
                        lat = stop.lat,
                        lng = stop.lng,
                        category = stop.category,
                        sourceType = stop.sourceType,
                        sourceRef = stop.sourceRef,
                        position = stop.position,
                        plannedTime = stop.plannedTime,
                        stayMinutes = stop.stayMinutes,
                        memo = stop.memo,
                        bookingUrl = stop.bookingUrl?.let(::sanitizeAiBookingUrl),
                        isLodging = stop.isLodging,
                    )
                },
            )
        },
    )

internal fun sanitizeAiBookingUrl(value: String): String? {
    val candidate = value.trim()
    // Blank input and input over 2048 characters are rejected before parsing is attempted.
    if (candidate.isEmpty() || candidate.length > 2048) return null
    // runCatching turns a URISyntaxException from malformed input into null instead of an error.
    return runCatching {
        val uri = URI(candidate)
        val hasHttpScheme = uri.scheme.equals("http", ignoreCase = true) || uri.scheme.equals("https", ignoreCase = true)
        if (hasHttpScheme && !uri.host.isNullOrBlank()) candidate else null
    }.getOrNull()
}

class AssistantViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Assumes the app's Application is FamilyMapApplication. Any other type makes this cast throw
     * at construction.
     */
    private val container = (application as FamilyMapApplication).dataContainer

    /**
     * Loaded once when the view model is created. Later updates to the recent list come from
     * saveCurrentConversation.
     */
    private val conversations = container.aiConversationStore.load()
    /**
     * Continues the first loaded conversation if one exists, so new messages are saved under its
     * id. Otherwise a fresh id is used.
     */
    private var conversationId = conversations.firstOrNull()?.id ?: UUID.randomUUID().toString()
    private val retryCoordinator = AssistantRetryCoordinator()
    private val saveGate = AssistantSaveGate()

    private val _state = MutableStateFlow(
        AssistantUiState(
            messages = conversations.firstOrNull()?.messages ?: emptyList(),
            recentConversations = conversations,
        ),
    )
    val state: StateFlow<AssistantUiState> = _state.asStateFlow()

    /**
     * Resets the saved-draft and unauthorized flags and selects the given itinerary. A null
     * itinerary clears the selection. Messages are left untouched.
     */
    fun openFor(itinerary: UiItinerary?) {
        _state.update {
            it.copy(
                savedItineraryId = null,
                isUnauthorized = false,
                selectedItineraryId = itinerary?.id,
                selectedItineraryTitle = itinerary?.title,
            )
        }
    }

    /**
     * Ignores blank input and any send while a response is streaming. An explicit
     * selectedItineraryId takes priority over the one chosen through openFor.
     */
    fun send(message: String, mode: String = "auto", selectedItineraryId: String? = null) {
        val trimmed = message.trim()
        if (trimmed.isEmpty() || _state.value.isStreaming) return

        sendAttempt(
            request = AssistantRetryRequest(
                message = trimmed,
                mode = mode,
                selectedItineraryId = selectedItineraryId ?: _state.value.selectedItineraryId,
            ),
            appendUserMessage = true,
        )
    }

    /**
     * Repeats whatever failed last. A SaveDraft retry runs only if the current draft still has the
     * same clientRequestId. A stale entry is dropped and the retry button hidden, so the retry
     * never saves a different draft.
     */
    fun retryLastFailure() {
        val action = retryCoordinator.current()
        when (action) {
            is AssistantRetryAction.Chat -> sendAttempt(action.request, appendUserMessage = false)
            is AssistantRetryAction.SaveDraft -> {
                if (_state.value.itineraryDraft?.clientRequestId == action.clientRequestId) {
                    saveDraft()
                } else {
                    retryCoordinator.clear()
                    _state.update { it.copy(showRetry = false) }
                }
            }
            null -> _state.update { it.copy(showRetry = false) }
        }
    }

    private fun sendAttempt(
        request: AssistantRetryRequest,
        appendUserMessage: Boolean,
    ) {
        // Checked again here because retryLastFailure reaches this method without going through
        // send's guard.
        if (_state.value.isStreaming) return

        val userMessage = LocalAiMessage(
            id = UUID.randomUUID().toString(),
            role = LocalAiRole.USER,
            content = request.message,
            createdEpochMillis = System.currentTimeMillis(),
        )
        val assistantMessage = LocalAiMessage(
            id = UUID.randomUUID().toString(),
            role = LocalAiRole.ASSISTANT,
            content = "",
            createdEpochMillis = System.currentTimeMillis(),
        )
        // After a failed chat, the empty assistant placeholder has already been removed, so the
        // last message is the earlier user message. For example, on a retry of "A" with messages
        // [user "A"], the list is kept as is, so "A" is not duplicated.
        val baseMessages = _state.value.messages
        val lastMessage = baseMessages.lastOrNull()
        // On retry, the user message is only re-added if it is not already the last message.
        val messagesWithUser = if (
            appendUserMessage ||
            lastMessage == null ||
            lastMessage.role != LocalAiRole.USER ||
            lastMessage.content != request.message
        ) {
            baseMessages + userMessage
        } else {
            baseMessages
        }
        // Only the last 12 messages are sent, each cut to 4000 characters. With 15 messages, the
        // first 3 are left out of the request. The empty assistant placeholder is added
        // afterwards, so it is never sent.
        val requestMessages = messagesWithUser
            .takeLast(MAX_REQUEST_MESSAGES)
            .map { AiChatMessageDto(it.role.apiValue(), it.content.take(MAX_MESSAGE_CHARS)) }

        // Any earlier failure is forgotten once a new attempt starts. A failure in this attempt
        // records itself again.
        retryCoordinator.clear()
        // The draft and sources are cleared so they can only come from this response. The
        // placeholder assistant message receives text deltas by id.
        _state.update {
            it.copy(
                isStreaming = true,
                streamStatus = "가족 여행 기록과 네이버 장소를 살펴보는 중",
                errorMessage = null,
                messages = messagesWithUser + assistantMessage,
                itineraryDraft = null,
                sources = emptyList(),
                savedItineraryId = null,
                showRetry = false,
            )
        }

        // handleStreamEvent runs for each event before streamChat returns. An Error event can
        // arrive and the call can still return normally, which is why errorMessage is checked
        // afterwards.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                container.aiRepository.streamChat(
                    request = AiChatRequest(
                        messages = requestMessages,
                        mode = request.mode,
                        selectedItineraryId = request.selectedItineraryId,
                    ),
                ) { event -> handleStreamEvent(event, assistantMessage.id, request) }
                // errorMessage was reset to null when this attempt started, so a non-null value
                // here means the stream reported an Error event.
                if (_state.value.errorMessage == null) {
                    retryCoordinator.clear()
                    _state.update { it.copy(isStreaming = false, streamStatus = null, showRetry = false) }
                } else {
                    // The retry entry and showRetry set by the Error event are kept, so the user
                    // can still retry.
                    _state.update { it.copy(isStreaming = false, streamStatus = null) }
                }
                saveCurrentConversation()
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (throwable: Throwable) {
                retryCoordinator.remember(AssistantRetryAction.Chat(request))
                _state.update {
                    it.copy(
                        isStreaming = false,
                        streamStatus = null,
                        errorMessage = FRIENDLY_ASSISTANT_ERROR_MESSAGE,
                        messages = it.messages.filter { msg -> msg.id != assistantMessage.id },
                        isUnauthorized = throwable.isUnauthorized(),
                        showRetry = true,
                    )
                }
                saveCurrentConversation()
            }
        }
    }

    /**
     * Stops the repository's chat and clears the streaming flags. Partial assistant text stays in
     * the message list and the retry state is not touched.
     */
    fun cancelResponse() {
        container.aiRepository.cancelChat()
        _state.update {
            it.copy(
                isStreaming = false,
                streamStatus = null,
            )
        }
    }

    fun saveDraft() {
        // No draft means nothing to save. If tryStart fails, a save is already running, so a
        // second tap does nothing.
        val draft = _state.value.itineraryDraft ?: return
        if (!saveGate.tryStart()) return
        retryCoordinator.clear()
        _state.update {
            it.copy(
                isSavingDraft = true,
                streamStatus = "일정에 저장하는 중",
                errorMessage = null,
                showRetry = false,
            )
        }
        // Runs on the view model scope and switches to IO only for the network call, so state
        // updates happen back on the launching context.
        viewModelScope.launch {
            try {
                val saved = withContext(Dispatchers.IO) {
                    // On a retry the same draft, and therefore the same clientRequestId, is sent
                    // again.
                    container.repository.createItinerary(draft.toCreateRequest())
                }
                _state.update {
                    it.copy(
                        isSavingDraft = false,
                        streamStatus = null,
                        itineraryDraft = null,
                        savedItineraryId = saved.id,
                        showRetry = false,
                    )
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (throwable: Throwable) {
                // Stores only the clientRequestId, so retryLastFailure can check that the draft on
                // screen is still the one that failed.
                retryCoordinator.remember(AssistantRetryAction.SaveDraft(draft.clientRequestId))
                _state.update {
                    it.copy(
                        isSavingDraft = false,
                        streamStatus = null,
                        errorMessage = FRIENDLY_ASSISTANT_ERROR_MESSAGE,
                        isUnauthorized = throwable.isUnauthorized(),
                        showRetry = true,
                    )
                }
            } finally {
                // Always releases the gate, even on cancellation, so later saves are not blocked
                // for good.
                saveGate.finish()
                // Clears the saving state if neither the success nor the failure path did.
                _state.update {
                    if (it.isSavingDraft) {
                        it.copy(
                            isSavingDraft = false,
                            streamStatus = null,
                        )
                    } else {
                        it
                    }
                }
            }
        }
    }

    /**
     * Ignored while streaming, so an in-flight response is never cut off from its conversation.
     * The current conversation is saved before a new id is issued.
     */
    fun newConversation() {
        if (_state.value.isStreaming) return
        saveCurrentConversation()
        conversationId = UUID.randomUUID().toString()
        retryCoordinator.clear()
        _state.update {
            it.copy(
                errorMessage = null,
                messages = emptyList(),
                itineraryDraft = null,
                sources = emptyList(),
                savedItineraryId = null,
                selectedItineraryId = null,
                selectedItineraryTitle = null,
                showRetry = false,
            )
        }
    }

    /**
     * Deletes every stored conversation and starts a new id. Only messages and the recent list are
     * reset in state; the draft, sources, selection and retry state stay as they are.
     */
    fun clearLocalHistory() {
        container.aiConversationStore.clear()
        conversationId = UUID.randomUUID().toString()
        _state.update {
            it.copy(
                messages = emptyList(),
                recentConversations = emptyList(),
            )
        }
    }

    /**
     * Applies one stream event to state. assistantMessageId picks the placeholder to fill, and
     * retryRequest is recorded if the stream reports an error.
     */
    private fun handleStreamEvent(
        event: AiStreamEvent,
        assistantMessageId: String,
        retryRequest: AssistantRetryRequest,
    ) {
        when (event) {
            is AiStreamEvent.Status -> _state.update { it.copy(streamStatus = event.message) }
            is AiStreamEvent.TextDelta -> _state.update { state ->
                state.copy(
                    messages = state.messages.map {
                        // Appends the delta to the placeholder only. If the placeholder has
                        // already been removed, the delta is ignored.
                        if (it.id == assistantMessageId) it.copy(content = it.content + event.delta) else it
                    },
                )
            }
            is AiStreamEvent.Itinerary -> _state.update { it.copy(itineraryDraft = event.draft) }
            is AiStreamEvent.Sources -> _state.update { it.copy(sources = event.sources) }
            is AiStreamEvent.Done -> _state.update { it.copy(isStreaming = false, streamStatus = null) }
            is AiStreamEvent.Error -> {
                // Records the request so a retry resends the same message, mode and selected
                // itinerary.
                retryCoordinator.remember(AssistantRetryAction.Chat(retryRequest))
                _state.update {
                    it.copy(
                        isStreaming = false,
                        streamStatus = null,
                        errorMessage = FRIENDLY_ASSISTANT_ERROR_MESSAGE,
                        messages = it.messages.filter { msg -> msg.id != assistantMessageId },
                        showRetry = true,
                    )
                }
            }
        }
    }

    /**
     * Persists the current messages under conversationId and refreshes the recent list. Blank
     * messages, such as an unfilled assistant placeholder, are left out. If nothing remains,
     * nothing is saved.
     */
    private fun saveCurrentConversation() {
        val messages = _state.value.messages.filter { it.content.isNotBlank() }
        if (messages.isEmpty()) return

        val now = System.currentTimeMillis()
        val conversation = LocalAiConversation(
            id = conversationId,
            title = messages.firstOrNull { it.role == LocalAiRole.USER }?.content?.take(28)
                ?: "가족 여행 대화",
            updatedAtEpochMs = now,
            messages = messages,
        )
        // A failed save is swallowed, and the recent list is still reloaded from the store
        // afterwards.
        runCatching { container.aiConversationStore.save(conversation) }
        val conversations = container.aiConversationStore.load(now)
        _state.update { it.copy(recentConversations = conversations) }
    }

    /**
     * Cancels any running chat so streaming does not outlive the view model.
     */
    override fun onCleared() {
        container.aiRepository.cancelChat()
        super.onCleared()
    }

    private fun Throwable.isUnauthorized(): Boolean =
        this is ApiHttpException && statusCode == 401

    private companion object {
        const val MAX_MESSAGE_CHARS = 4_000
        const val MAX_REQUEST_MESSAGES = 12
    }
}
