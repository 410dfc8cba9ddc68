package com.zalvatra.familymap.ui.assistant

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class AiAssistantScreenChatFollow(private val messageListState: LazyListState, private val isAutoScrolling: MutableState<Boolean>, private val followLatest: MutableState<Boolean>) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
            // Keep following the newest message only while the last item is visible.
            if (!isAutoScrolling.value) {
                val layoutInfo = messageListState.layoutInfo
                // An empty list counts as following. For example, with 10 items, index 9 must be
                // the last visible one.
                followLatest.value =
                    layoutInfo.totalItemsCount == 0 || layoutInfo.visibleItemsInfo.lastOrNull()?.index == layoutInfo.totalItemsCount - 1
            }
        }
}
